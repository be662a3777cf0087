/*
 * Describes one backup file, keeping its size, backup time and data version as plain strings
 * rather than numbers or dates.
 */
package com.tc.recordanything.migration.model

data class BackupFileInfo(
    val fileName: String,
    val filePath: String,
    val fileSize: String,
    val backupTime: String,
    val dataVersion: String
)
