/*
 * Rebuilds a temp file name from its part before the last dot plus the extension that FileUtils
 * reports.
 */
package com.tc.recordanything.migration

import com.tc.recordanything.util.FileUtils

fun normalizeFileName(tempFileName: String): String {
    val extension = FileUtils.getFileExtension(tempFileName)
    val baseName = tempFileName.substringBeforeLast('.')
    // With an empty reported extension, the dot is dropped, and a name with no dot comes back
    // whole.
    return if (extension.isNotEmpty()) "$baseName.$extension" else baseName
}
