/*
 * Builds backup managers. Each call assembles a new CommonBackupManager from the shared database,
 * Android file operations bound to the application instance, and a migrator from
 * MigrationManagerFactory. The auto variant wraps one such manager together with the caller's
 * coroutine scope.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.AndroidFileOperations
import com.tc.recordanything.migration.MigrationManagerFactory
import com.tc.recordanything.view.ReminderApplication
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope

/**
 * 备份管理器工厂
 * 提供不同类型的备份管理器实例
 */
object BackupManagerFactory {

    /**
     * 创建常规备份管理器
     */
    fun createCommonBackupManager(): BackupRunner {
        val database = DatabaseProvider.getDatabase()
        val fileOperations = AndroidFileOperations(ReminderApplication.getInstance())
        val dataMigrator = MigrationManagerFactory.INSTANCE.createManager(null)

        return CommonBackupManager(
            database = database,
            fileOperations = fileOperations,
            dataMigrator = dataMigrator
        )
    }

    /**
     * 创建自动备份管理器
     */
    fun createAutoBackupManager(coroutineScope: CoroutineScope): AutoBackupManager {
        // Each auto manager gets its own new common manager, so no manager is shared between
        // calls.
        val commonBackupManager = createCommonBackupManager()

        return AutoBackupManager(
            backupManager = commonBackupManager,
            coroutineScope = coroutineScope
        )
    }
}
