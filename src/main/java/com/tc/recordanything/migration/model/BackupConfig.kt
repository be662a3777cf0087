package com.tc.recordanything.migration.model

/**
 * 备份V2版本数据库配置类
 * @param includeImages 是否包含本地图片
 * @param includeUsageRecords 是否包含物品使用记录
 * @param enableCompression 是否启用压缩
 * @param maxAutoBackupFiles 最多保留多少个自动备份文件
 * @param backupFilePrefix 备份文件名前缀
 */
data class BackupConfig(
    val includeImages: Boolean = true,
    val includeUsageRecords: Boolean = true,
    val enableCompression: Boolean = true,
    val maxAutoBackupFiles: Int = 3,
    val backupFilePrefix: String = "V2_BACKUP"
)
