/*
 * Renders the backup (export) tab: a scrollable body with an auto-backup switch card, a
 * description card and, after a backup finishes, an inline result card, with a fixed start button
 * below it. Pressing the button passes three option flags, read from the view model's flow state,
 * into performBackup. Its callback stores the outcome in a local state holder, and that holder
 * drives the result card, a trailing spacer and an auto-scroll effect. While the view model's
 * uiState reports a backup in progress, a dialog that cannot be dismissed shows step text, a
 * progress bar and item counts, and the button is disabled and shows a spinner. Two separate
 * view-model states feed the screen: uiStateFlow supplies the backup options, and uiState supplies
 * progress, errors and auto-backup settings.
 */
package com.tc.recordanything.ui.component.dataimport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.tc.recordanything.migration.backup.BackupProgress
import com.tc.recordanything.migration.backup.BackupResult2
import com.tc.recordanything.presenter.viewmodel.BackupViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.LayerCard

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.resources.Res
import app.resources.checkCircleIcon
import app.resources.errorCircleIcon
import app.resources.errorMsgIcon

import org.jetbrains.compose.resources.painterResource

// 主要导出内容区域
@Composable
fun ExportTabContent(
    backupViewModel: BackupViewModel
) {
    // Collected from the view model's flow. It supplies the includeImages, includeUsageRecords and
    // enableCompression flags, which are read when the button is clicked rather than when the
    // screen is composed.
    val backupUiState by backupViewModel.uiStateFlow.collectAsState()
    // A delegated read of a Compose State, so any change to isBackingUp, backupProgress,
    // errorMessage or the auto-backup fields recomposes this function.
    val uiState by backupViewModel.uiState
    val coroutineScope = rememberCoroutineScope()
    // Holds the outcome delivered by performBackup's callback. Each new result replaces the
    // previous one and restarts the scroll effect below. The holder is remembered only for this
    // composition, so the screen starts again without a result card when it is composed anew.
    val backupResult = remember { mutableStateOf<BackupResult2?>(null) }
    var isMiniMode by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    // 当获得新的备份结果时，自动滚动到底部
    LaunchedEffect(backupResult.value) {
        // The effect restarts whenever a different result object is stored, but only a successful
        // result scrolls. After a failure the scroll position is left unchanged, and a null result
        // does nothing.
        if (backupResult.value?.isSuccess == true) {
            // 等待布局更新后再滚动
            withFrameNanos {
                // The withFrameNanos block is not a suspending lambda, so delay cannot be called
                // inside it. Launching in the composition's scope gives a coroutine that runs
                // after one frame has passed, so the new result card is composed, and then waits
                // 50 ms more before it scrolls.
                coroutineScope.launch {
                    // 延迟一小段时间确保内容已完全布局
                    delay(50)
                    // maxValue is read only after both waits so that it includes the height of the
                    // newly added result card and spacer. A value read before layout would stop
                    // the scroll short of the new bottom.
                    scrollState.scrollTo(scrollState.maxValue)
                }
            }
        }
    }

    LaunchedEffect(backupUiState.exportResult) {
        // 可以在这里添加额外的状态监听逻辑
    }

    // 显示备份进度对话框
    when {
        // The overlay is a Dialog, which draws in its own window, so emitting it before the Column
        // does not shift the layout. It leaves the composition, and closes, as soon as isBackingUp
        // turns false.
        uiState.isBackingUp -> {
            BackupProgressOverlay(
                isBackingUp = uiState.isBackingUp,
                progress = uiState.backupProgress
            )
        }
    }

    // The outer column splits the screen. The scrollable body uses weight(1f) to take whatever
    // height remains, and the button area below it keeps its own height and stays pinned at the
    // bottom.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 可滚动内容区域
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (uiState.errorMessage != null) {
                // 失败状态，不显示任何内容
            }

            // The switch is controlled by uiState. Toggling it only calls toggleAutoBackup, and
            // the switch flips visually once the view model publishes a new autoBackupEnabled
            // value.
            AutoBackupSettingCard(
                checked = uiState.autoBackupEnabled,
                lastAutoBackupTime = uiState.lastAutoBackupTime,
                onToggle = { enabled -> backupViewModel.toggleAutoBackup(enabled) }
            )

            ExportInfoCard()

            // The result card appears only after a backup in this composition has returned a
            // result. It shows success details or the failure message, plus any warnings.
            backupResult.value?.let { result ->
                BackupResultView(result)
            }

            backupResult.value?.let { result ->
                if (result.isSuccess) {
                    // 添加底部间距，确保内容不被按钮遮挡
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
        }

        // 底部固定按钮区域
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.instance.swatch16)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 主按钮
            Button(
                onClick = {
                    isMiniMode = false
                    backupViewModel.performBackup(
                        includeImages = backupUiState.includeImages,
                        includeUsageRecords = backupUiState.includeUsageRecords,
                        enableCompression = backupUiState.enableCompression
                    ) { result ->
                        backupResult.value = result
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = !uiState.isBackingUp,
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppColors.instance.swatch1
                ),
                shape = MaterialTheme.shapes.medium
            ) {
                // The same isBackingUp flag also sets enabled to false, so while this spinner is
                // shown a click cannot start a second backup.
                if (uiState.isBackingUp) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // A 20 dp spinner with a thin stroke, the same size as the 20 dp icon in
                        // the idle branch, so the button content keeps roughly the same footprint
                        // when it swaps.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                        Text(
                            "备份中...",
                            color = Color.White,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                } else {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Icon(
                            painter = painterResource(Res.drawable.errorMsgIcon),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                        Text(
                            "开始备份",
                            color = Color.White,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }
}

// 自动备份设置卡片
@Composable
private fun AutoBackupSettingCard(
    checked: Boolean,
    lastAutoBackupTime: Long,
    onToggle: (Boolean) -> Unit
) {
    // A stateless card: it shows the checked value it is given and forwards each switch change to
    // onToggle without storing anything itself.
    LayerCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部行：标题 + 状态开关
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all the width the switch does not use, so the
                // long description wraps rather than pushing the switch out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "自动备份",
                        color = AppColors.instance.swatch32,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Fixed explanatory text about the automatic backup rules. The hour and
                    // file-count figures are only displayed here and are not checked by this code.
                    Text(
                        "启动APP时若超过8小时未备份，将自动创建备份并保留最新3个文件\n\n" +
                        "请注意：应用卸载会导致文件被删除\n\n" +
                        "请定期在导入备份页面里选择备份文件进行导出到手机系统其他目录存放",
                        color = AppColors.instance.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // onCheckedChange is passed straight through, so the new desired value goes to the
                // caller unchanged.
                Switch(
                    checked = checked,
                    onCheckedChange = onToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = AppColors.instance.swatch1,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = AppColors.instance.swatch36
                    )
                )
            }

        }
    }
}

@Composable
private fun ExportInfoCard() {
    // Wraps the description content produced by
    // ExportTabContentComposables.exportDescriptionLambda in a full-width card of the same style
    // as the other cards.
    LayerCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        ExportTabContentComposables.exportDescriptionLambda()
    }
}

// 备份进行中的遮罩对话框
@Composable
private fun BackupProgressOverlay(
    isBackingUp: Boolean,
    progress: BackupProgress?
) {
    // onDismissRequest is empty and both dismiss flags are off, so neither the back button nor a
    // tap outside closes the dialog. Only the caller removing it, when isBackingUp becomes false,
    // takes it away.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            LayerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp)
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The spinner and the two texts are always shown. The detailed block below
                        // needs a non-null progress value.
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = AppColors.instance.swatch1,
                            strokeWidth = 3.dp
                        )
                        Text(
                            "数据备份中",
                            color = AppColors.instance.swatch32,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(
                            "请耐心等待，不要退出应用",
                            color = AppColors.instance.textSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    // When progress is null, the step text, the bar, the percentage and the item
                    // counter are all omitted, and only the spinner and the fixed texts appear.
                    progress?.let { current ->
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                current.currentStep,
                                modifier = Modifier.fillMaxWidth(),
                                color = AppColors.instance.swatch32,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // The lambda form lets the bar read the current fraction when it
                            // draws. An empty drawStopIndicator draws no marker at the end of the
                            // track.
                            LinearProgressIndicator(
                                progress = { current.progress },
                                modifier = Modifier.fillMaxWidth(),
                                color = AppColors.instance.swatch1,
                                trackColor = AppColors.instance.swatch36.copy(alpha = 0.3f),
                                drawStopIndicator = {}
                            )
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    "进度",
                                    color = AppColors.instance.textSecondary,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // The fraction is turned into a whole percent by truncation: 0.456
                                // becomes 45.6 and then "45%", and 0.999 shows "99%", so "100%"
                                // appears only when progress reaches 1.0.
                                Text(
                                    "${(current.progress * 100).toInt()}%",
                                    color = AppColors.instance.swatch1,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            // The counter row is hidden when totalItems is zero or negative. For
                            // example, currentItem 3 with totalItems 10 shows "3/10".
                            if (current.totalItems > 0) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(
                                        "处理项目",
                                        color = AppColors.instance.textSecondary,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    Text(
                                        "${current.currentItem}/${current.totalItems}",
                                        color = AppColors.instance.swatch36,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// 内联备份结果视图
@Composable
private fun BackupResultView(result: BackupResult2) {
    // Every visual choice on this card follows result.isSuccess: the container color, the icon and
    // its tint, the title text and the title color.
    LayerCard(
        colors = CardDefaults.cardColors(
            containerColor = if (result.isSuccess) Color(0xFFE8F5E8) else Color(0xFFFFEBEE)
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(
                    painter = painterResource(if (result.isSuccess) Res.drawable.checkCircleIcon else Res.drawable.errorCircleIcon),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = if (result.isSuccess) Color(0xFF4CAF50) else Color(0xFFF44336)
                )
                Text(
                    text = if (result.isSuccess) "备份成功" else "备份失败",
                    color = if (result.isSuccess) Color(0xFF2E7D32) else Color(0xFFC62828),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }

            if (result.isSuccess) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null filePath or fileSize skips its row. substringAfterLast('/') keeps
                    // only the last path segment, so "/a/b/backup.zip" shows as "backup.zip", and
                    // a path with no '/' is shown whole.
                    result.filePath?.let {
                        InfoRow("备份文件:", it.substringAfterLast('/'))
                    }
                    result.fileSize?.let {
                        InfoRow("文件大小:", it)
                    }
                    // The statistics block appears only when items or categories were counted. The
                    // usage-record and image rows sit inside it, so if both the item and category
                    // counts are zero those rows stay hidden even when their own counts are
                    // positive. Each row is also hidden when its own count is zero.
                    if (result.itemCount > 0 || result.categoryCount > 0) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            "备份数据统计:",
                            color = AppColors.instance.swatch32,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        if (result.itemCount > 0) {
                            InfoRow("物品数量:", "${result.itemCount} 个")
                        }
                        if (result.categoryCount > 0) {
                            InfoRow("分类数量:", "${result.categoryCount} 个")
                        }
                        if (result.usageRecordCount > 0) {
                            InfoRow("使用记录:", "${result.usageRecordCount} 条")
                        }
                        if (result.imageCount > 0) {
                            InfoRow("图片文件:", "${result.imageCount} 个")
                        }
                    }
                }
            } else {
                // Failed results show only this message, falling back to "未知错误" when errorMessage
                // is null.
                Text(
                    text = result.errorMessage ?: "未知错误",
                    color = AppColors.instance.swatch32,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Warnings are shown for both successful and failed results, below either branch
            // above.
            if (result.warnings.isNotEmpty()) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "⚠️ 备份警告 (${result.warnings.size}个)",
                        color = Color(0xFFF57C00),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // At most three warnings are listed. For example, 5 warnings give the header
                    // "(5个)", three bullet lines, then "... 还有2个警告". With exactly 3 warnings, no
                    // extra line is added.
                    result.warnings.take(3).forEach { warning ->
                        Text(
                            "• $warning",
                            color = Color(0xFFF57C00),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    if (result.warnings.size > 3) {
                        Text(
                            "... 还有${result.warnings.size - 3}个警告",
                            color = Color(0xFFF57C00),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

// 标签与数值两端对齐的信息行
@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween puts the label at the start edge and the value at the end edge of the
    // full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            label,
            color = AppColors.instance.textSecondary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            value,
            color = AppColors.instance.swatch32,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
