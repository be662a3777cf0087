package com.tc.recordanything.migration

/**
 * Validates and imports backup / V1 ZIP files. Both members suspend, so callers must run inside a
 * coroutine.
 */
interface DataMigrator {
    suspend fun validateZipFile(
        zipFilePath: String,
        expectedVersion: DataMigrationContract.DataVersion
    ): Boolean

    suspend fun migrateFromZip(zipFilePath: String, config: MigrationConfig): MigrationResult
}
