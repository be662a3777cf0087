package com.tc.recordanything.migration

/**
 * Platform file and ZIP operations used by backup and import (Android: AndroidFileOperations).
 */
interface FileOperations {
    suspend fun listZipEntries(zipFilePath: String): List<String>

    suspend fun pack(
        sourceDir: String,
        targetZipPath: String,
        progressListener: ((current: Int, total: Int) -> Unit)?
    ): Boolean

    suspend fun validateZipFile(zipFilePath: String): Boolean

    suspend fun extractZipFile(
        zipFilePath: String,
        targetDir: String,
        onProgress: (current: Int, total: Int, fileName: String) -> Unit
    ): ExtractedData

    suspend fun createDirectory(path: String): Boolean
}
