/*
 * Builds the data-import tab, where the user picks a V2 backup zip and restores it, or runs the V1
 * legacy migration. Progress is shown in a blocking dialog while either runs. A document from the
 * system picker is first copied into the cache directory, so the restore works from a plain file
 * path; history entries already have one. Both migrations report through one listener into
 * ImportViewModel. A LaunchedEffect turns each MigrationResult into a toast, refreshes categories
 * on success and resets the view model. Local states for the chosen file, the busy flag, the
 * history list and the pending deletion decide which dialogs appear.
 */
package com.tc.recordanything.ui.component.dataimport

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.share.ShareUtil
import com.tc.recordanything.migration.LegacyMigrationOptions
import com.tc.recordanything.migration.MigrationListener
import com.tc.recordanything.migration.MigrationManagerFactory
import com.tc.recordanything.migration.MigrationProgress
import com.tc.recordanything.migration.MigrationResult
import com.tc.recordanything.migration.OrmLiteMigrationManager
import com.tc.recordanything.migration.backup.deleteBackupFile
import com.tc.recordanything.migration.model.BackupFileInfo
import com.tc.recordanything.presenter.viewmodel.BackupViewModel
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import com.tc.recordanything.presenter.viewmodel.ImportViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.ToastState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 数据导入 tab: restore a V2 backup zip (picked from the device or from the backup history, where
 * files can also be shared or deleted) and import the old V1 database with its images. The
 * outcome is shown as a toast.
 */
@Composable
fun ImportTabContent(
    backupViewModel: BackupViewModel,
    importViewModel: ImportViewModel,
    toastState: ToastState,
) {
    // Gives copyToCache its content resolver and cache directory.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected as Compose state, so new step text and results recompose the progress dialog and
    // the result effect.
    val importState by importViewModel.uiState.collectAsState()
    // Read by delegation, so uiState here is a Compose State, not a flow.
    val backupState by backupViewModel.uiState
    // Path the V2 restore reads; while it is null the start button stays disabled.
    val selectedFilePath = remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState object rather than delegated, because the state object itself is
    // handed to migrateSelectedFile.
    val migrationInProgress = remember { mutableStateOf(false) }
    // Set only when the path came from the history list, and its file name is then shown in place
    // of the path's last segment.
    val selectedBackupFile = remember { mutableStateOf<BackupFileInfo?>(null) }
    // While true, a dialog that cannot be dismissed covers the screen during the copy.
    var copying by remember { mutableStateOf(false) }
    var showHistory by remember { mutableStateOf(false) }
    // A non-null value opens the delete confirmation for that file.
    var deletingFile by remember { mutableStateOf<BackupFileInfo?>(null) }
    // Remembered once, so every migration run reports into the same ImportViewModel. Table
    // progress becomes step text of the table name followed by its count in full-width brackets.
    val listener = remember {
        object : MigrationListener {
            override fun onMigrationStarted(name: String) = importViewModel.setStep(name)
            override fun onTableProgress(name: String, progress: Int) = importViewModel.setStep("$name（$progress）")
            override fun onMigrationFinished(migrationProgress: MigrationProgress) = importViewModel.updateProgress(migrationProgress)
        }
    }
    // OpenDocument gives null when the user cancels, and then nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            // The flag brackets the copy so the copying dialog covers it; copyToCache does the
            // work on the IO dispatcher.
            copying = true
            val path = copyToCache(context, uri)
            copying = false
            // On failure the path is set to null too, which clears any earlier choice and disables
            // the start button.
            if (path == null) toastState.show("文件读取失败", ToastState.ToastType.ERROR)
            // Clearing the history entry makes the shown name come from the new path.
            selectedBackupFile.value = null
            selectedFilePath.value = path
        }
    }

    // Loads the backup history once, when the tab enters composition.
    LaunchedEffect(Unit) { backupViewModel.loadBackupHistory() }
    // Runs whenever migrationResult changes; a null result does nothing, and reset() follows every
    // non-null one.
    LaunchedEffect(importState.migrationResult) {
        val result = importState.migrationResult ?: return@LaunchedEffect
        if (result.success) {
            // Refreshes CategoryDataManager after a successful import, before the success toast.
            CategoryDataManager.instance.refresh()
            toastState.show(
                "导入成功：物品${result.migratedItems}个，分类${result.migratedCategories}个，菜品${result.migratedDishes}个，使用记录${result.migratedUsageRecords}条",
                ToastState.ToastType.SUCCESS, 3000L
            )
        } else {
            // Falls back to a generic failure text when the result carries no message.
            toastState.show(result.errorMessage ?: "导入失败", ToastState.ToastType.ERROR, 3000L)
        }
        importViewModel.reset()
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        LayerCard(Modifier.fillMaxWidth()) { ImportTabContentSingletons.dataImportDescriptionContent() }

        LayerCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("从备份文件恢复（V2）", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = AppColors.swatch32)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The history entry's name wins; otherwise it is the text after the last slash
                    // of the cached path, which is the copied file's name.
                    val name = selectedBackupFile.value?.fileName ?: selectedFilePath.value?.substringAfterLast('/')
                    Text(name ?: "未选择文件", Modifier.weight(1f), color = AppColors.swatch34, style = MaterialTheme.typography.bodySmall)
                    if (name != null) {
                        TextButton(
                            onClick = { selectedFilePath.value = null; selectedBackupFile.value = null },
                            content = ImportTabContentSingletons.clearButtonLabelContent
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The picker accepts any MIME type.
                    OutlinedButton(onClick = { picker.launch(arrayOf("*/*")) }, Modifier.weight(1f)) { Text("选择文件") }
                    OutlinedButton(onClick = { showHistory = true }, Modifier.weight(1f)) { Text("备份历史") }
                }
                // The flag is set before launching, so the button is disabled and the progress
                // dialog shows at once; migrateSelectedFile receives the states it is to update.
                Button(
                    onClick = {
                        migrationInProgress.value = true
                        scope.launch {
                            // A new manager is created for each run, wired to the shared listener.
                            migrateSelectedFile(
                                MigrationManagerFactory.INSTANCE.createManager(listener),
                                importViewModel, selectedFilePath, migrationInProgress, selectedBackupFile
                            )
                        }
                    },
                    enabled = selectedFilePath.value != null && !migrationInProgress.value,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.swatch1),
                ) { Text("开始导入") }
            }
        }

        LayerCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("旧版本数据（V1）", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = AppColors.swatch32)
                OutlinedButton(
                    onClick = {
                        migrationInProgress.value = true
                        scope.launch {
                            // A skipped run only toasts its message. Every other run goes through
                            // setMigrationResult, so the result effect above shows its outcome,
                            // with the error text falling back to the message.
                            val r = OrmLiteMigrationManager(listener)
                                .migrateFromLegacy(LegacyMigrationOptions(true, true, true))
                            // nothing imported (no old database, or an empty one): say why
                            if (r.skipped) toastState.show(r.message ?: "", ToastState.ToastType.INFO, 3000L)
                            else importViewModel.setMigrationResult(
                                MigrationResult(
                                    success = r.success, migratedCategories = r.categories, migratedItems = r.items,
                                    migratedDishes = r.dishes, migratedUsageRecords = r.records, migratedAttributes = r.attributes,
                                    errorMessage = r.error ?: r.message, warnings = r.warnings
                                )
                            )
                            // Cleared after either branch, which hides the progress dialog.
                            migrationInProgress.value = false
                        }
                    },
                    enabled = !migrationInProgress.value,
                    modifier = Modifier.fillMaxWidth(),
                    content = ImportTabContentSingletons.importOldDataLabelContent
                )
            }
        }
    }

    // An empty dismiss handler keeps the dialog up until the copy ends.
    if (copying) Dialog(onDismissRequest = {}) { ImportTabContentSingletons.copyingProgressContent() }

    // Also cannot be dismissed and has no buttons; it shows the listener's latest step, or a wait
    // text while none is set.
    if (migrationInProgress.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            title = { Text("正在导入") },
            text = { Text(importState.currentStep.ifEmpty { "请稍候..." }) },
        )
    }

    if (showHistory) {
        // Only BackupFileInfo entries are listed; elements of other types in backupFiles are
        // dropped.
        val files = backupState.backupFiles.filterIsInstance<BackupFileInfo>()
        AlertDialog(
            onDismissRequest = { showHistory = false },
            title = { Text("备份历史") },
            text = {
                if (files.isEmpty()) {
                    // While the list is empty, the text tells loading apart from having no
                    // backups.
                    Text(if (backupState.isLoadingBackupHistory) "加载中..." else "暂无备份文件", color = AppColors.swatch34)
                }
                LazyColumn(Modifier.heightIn(max = 400.dp)) {
                    // Keyed by file path, which must therefore be unique per entry.
                    items(files, key = { it.filePath }) { file ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                            Text(file.fileName, fontWeight = FontWeight.Medium, color = AppColors.swatch32)
                            Text("${file.backupTime} · ${file.fileSize}", style = MaterialTheme.typography.bodySmall, color = AppColors.swatch34)
                            Row {
                                // Choosing an entry sets both selection states and closes the
                                // dialog, ready for the start button.
                                TextButton(onClick = {
                                    selectedBackupFile.value = file
                                    selectedFilePath.value = file.filePath
                                    showHistory = false
                                }, content = BackupFileItemComposables.iconButtonLambda)
                                // Shares the file through ShareUtil as application/zip.
                                TextButton(
                                    onClick = { ShareUtil.shareFile(file.filePath, "application/zip", "分享备份文件") },
                                    content = BackupFileItemComposables.shareButtonLambda
                                )
                                // Opens the delete confirmation, while the history dialog stays
                                // open beneath it.
                                TextButton(onClick = { deletingFile = file }, content = BackupFileItemComposables.textButtonIconLambda)
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showHistory = false }, content = BackupHistoryDialogComposables.closeButtonLambda) },
        )
    }

    deletingFile?.let { file ->
        AlertDialog(
            onDismissRequest = { deletingFile = null },
            title = { Text("删除备份") },
            text = { Text("确定删除 ${file.fileName} 吗？") },
            confirmButton = {
                Button(
                    onClick = {
                        deletingFile = null
                        scope.launch {
                            // The delete's Boolean result picks the success or the failure toast.
                            if (deleteBackupFile(file.filePath)) toastState.show("已删除", ToastState.ToastType.SUCCESS)
                            else toastState.show("删除失败", ToastState.ToastType.ERROR)
                            // If the deleted file was the chosen one, the choice is cleared so the
                            // restore cannot start on a missing file.
                            if (selectedFilePath.value == file.filePath) {
                                selectedFilePath.value = null
                                selectedBackupFile.value = null
                            }
                            // Reloads the history whether or not the delete succeeded.
                            backupViewModel.loadBackupHistory()
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.errorRed),
                    content = BackupFileItemComposables.confirmDeleteButtonLambda
                )
            },
            dismissButton = { OutlinedButton(onClick = { deletingFile = null }, content = BackupFileItemComposables.outlinedButtonLambda) },
        )
    }
}

/** Copies a picked document into the cache directory under its display name; null when it cannot be read. */
private suspend fun copyToCache(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    // Any exception during lookup or copy makes the result null.
    runCatching {
        // Takes the provider's display name and keeps only the text after its last slash. Empty,
        // "." and ".." are rejected so the file lands directly in cacheDir, and import.zip is used
        // instead.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "import.zip"
        // An existing cache file of the same name is overwritten, since outputStream truncates it.
        val target = File(context.cacheDir, name)
        // openInputStream may return null; the !! turns that into an exception, which runCatching
        // turns into a null result.
        context.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
        target.absolutePath
    }.getOrNull()
}
