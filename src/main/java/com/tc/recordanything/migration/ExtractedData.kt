/*
 * Holds two string-to-string maps, one of JSON file contents and one of image paths.
 */
package com.tc.recordanything.migration

data class ExtractedData(
    val jsonFiles: Map<String, String>,
    val imagePaths: Map<String, String>
)
