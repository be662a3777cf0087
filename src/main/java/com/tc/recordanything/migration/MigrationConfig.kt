package com.tc.recordanything.migration

/**
 * Migration configuration data class.
 */
data class MigrationConfig(
    val version: DataMigrationContract.DataVersion = DataMigrationContract.DataVersion.UNKNOWN,
    val shouldMigrateImages: Boolean = true,
    val shouldMigrateChatMessages: Boolean = false,
    val targetItemType: DataMigrationContract.ItemTypeMapping = DataMigrationContract.ItemTypeMapping.DEFAULT
)
