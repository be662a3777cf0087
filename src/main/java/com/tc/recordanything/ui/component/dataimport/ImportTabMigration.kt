/*
 * Imports a zip file through `DataMigrator` and then updates the Compose state that the caller
 * passes in. The path is read from `selectedFilePath`, the migration result is handed to
 * `ImportViewModel`, and then `migrationInProgress` is set to false. The success path and the
 * exception path both end with a result in the view model and the flag cleared. The file and
 * backup selections are cleared only when the result reports success.
 */
package com.tc.recordanything.ui.component.dataimport

import androidx.compose.runtime.MutableState
import com.tc.recordanything.migration.DataMigrationContract.DataVersion
import com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping
import com.tc.recordanything.migration.DataMigrator
import com.tc.recordanything.migration.MigrationConfig
import com.tc.recordanything.migration.MigrationResult
import com.tc.recordanything.migration.model.BackupFileInfo
import com.tc.recordanything.util.log.LogUtil

/**
 * This expects `selectedFilePath.value` to be non-null. If it is null, the `!!` throws
 * `NullPointerException` inside the try block. The catch below then turns it into a failed result.
 */
suspend fun migrateSelectedFile(
    migrationManager: DataMigrator,
    importViewModel: com.tc.recordanything.presenter.viewmodel.ImportViewModel,
    selectedFilePath: androidx.compose.runtime.MutableState<String?>,
    migrationInProgress: androidx.compose.runtime.MutableState<Boolean>,
    selectedBackupFile: MutableState<BackupFileInfo?>
) {
    try {
        // Every call uses this same config, and nothing from `selectedBackupFile` influences the
        // version or item type.
        val config = MigrationConfig(
            version = DataVersion.UNKNOWN,
            targetItemType = ItemTypeMapping.DEFAULT
        )
        
        val result = migrationManager.migrateFromZip(
            zipFilePath = selectedFilePath.value!!,
            config = config
        )
        importViewModel.setMigrationResult(result)
        // A result with `success` false leaves both selections in place, so the same file stays
        // selected.
        migrationInProgress.value = false
        // 【成功】执行后续处理
        if (result.success) {
            // 【文件路径】清空已选文件路径。
            selectedFilePath.value = null
            // 【备份信息】更新备份信息状态。
            selectedBackupFile.value = null
        }
    } catch (e: Exception) {
        // 【迁移】记录迁移相关日志。
        LogUtil.error("DataMigration", "迁移过程异常", e)
        // Only `success` and `errorMessage` are set here, and the exception text is embedded after
        // the "迁移异常: " prefix.
        val errorResult = MigrationResult(
            success = false,
            errorMessage = "迁移异常: ${e.message}"
        )
        importViewModel.setMigrationResult(errorResult)
        migrationInProgress.value = false
    }
}
