package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份清单 manifest.json：备份版本、时间、数据摘要和每张表的记录数
 */
@Serializable
data class BackupManifest(
    val dataVersion: String = "V2",
    val backupTime: Long,
    val dataSummary: DataSummary,
    val tables: List<TableInfo> = emptyList()
)
