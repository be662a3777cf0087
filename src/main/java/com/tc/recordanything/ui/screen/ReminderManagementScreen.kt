/*
 * Shows reminder settings either for one item, when an itemId is given and that item loads, or for
 * all items otherwise. Content first loads the calendar permission, the auto-reminder preference
 * and the item inside a one-time effect, and sets isInitialized so the body appears only after
 * that load. User actions run on coroutines and report back through operationResult plus an
 * incremented operationKey, which re-triggers a toast effect that picks success, error or info
 * from the message text. Destructive actions only raise a flag; the matching confirmation
 * composable, rendered after the scaffold, performs the deletion and then reports through the same
 * callbacks.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.manager.ReminderManager
import com.tc.recordanything.presenter.viewmodel.AppPreferences
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import calendar.CalendarEventService
import com.tc.recordanything.platform.KmpCalendarManager
import database.DatabaseProvider
import kotlinx.coroutines.launch
import product.Item

/**
 * 统一的提醒管理页面 - 整合所有提醒管理功能
 */
data class ReminderManagementScreen(
    private val itemId: String? = null
) : Screen {
    /**
     * Returns the nullable id given at construction; null selects the global layout in Content.
     */
    fun getItemId() = this.itemId
    @Composable
    override fun Content() {
        // currentOrThrow fails immediately if no Voyager navigator is provided to this
        // composition, so the screen must be shown inside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // The repository, manager and calendar service are built on every recomposition, not
        // remembered. Each lambda below uses the instances from the composition pass that created
        // it.
        val repository = ItemRepository()
        val reminderManager = ReminderManager(repository)
        val calendarEventService = CalendarEventService()
        // Coroutines launched from this scope are cancelled when Content leaves composition, so
        // pending toggles or deletions stop if the user navigates away.
        val coroutineScope = rememberCoroutineScope()

        // 状态管理
        var hasCalendarPermission by remember { mutableStateOf(false) }
        // Mirrors AppPreferences; it is read once at start and then changed only by the global
        // switch.
        var autoReminderEnabled by remember { mutableStateOf(false) }
        var currentItem by remember { mutableStateOf<Item?>(null) }
        // operationResult holds the message, and operationKey is what the toast effect watches.
        // Bumping the key shows the toast again even when the same text repeats, for example two
        // identical permission denials in a row.
        var operationResult by remember { mutableStateOf<String?>(null) }
        var operationKey by remember { mutableStateOf(0) }
        // Starts as true, so a missing or unreadable item is treated as having reminders enabled.
        var itemReminderEnabled by remember { mutableStateOf(true) }
        // Stays false until the start-up effect finishes, including when loads fail. Until then
        // the body shows only spacers.
        var isInitialized by remember { mutableStateOf(false) }
        // Set by onOperationStart and cleared by onOperationComplete. While it is true the loader
        // shows and the generate button is disabled.
        var isProcessing by remember { mutableStateOf(false) }
        // Used directly by the per-item switch to write the reminder_disabled column, bypassing
        // the repository.
        val itemQueries = DatabaseProvider.getDatabase().itemQueries
        // The dialog flags are kept as MutableState objects rather than delegated vars, so
        // callbacks passed down can set .value directly.
        val showDeleteDialog = remember { mutableStateOf(false) }
        val showClearAllDialog = remember { mutableStateOf(false) }

        // Starts a tracked operation. Every path that calls this must end in onOperationComplete,
        // or the loader stays visible.
        val onOperationStart = { isProcessing = true }
        // Stores the message first, then bumps the key so the toast effect sees the new text, then
        // hides the loader.
        val onOperationComplete = { result: String ->
            operationResult = result
            operationKey++
            isProcessing = false
            LogUtil.debug("ReminderManagementScreen", "操作完成，结果为：$result")
        }

        // 初始化
        LaunchedEffect(Unit) {
            // Runs once when Content enters composition. In order, it logs and records the view,
            // reads the permission and the preference, loads the item if an id exists, counts
            // calendar events, and finally marks the screen initialized.
            LogUtil.debug("ReminderManagementScreen", "进入提醒管理页面, itemId: $itemId")
            // Records the usage event for opening this screen before any loading starts.
            UsageStatsManager.record("reminder_mgmt_view")
            // 检查权限和开关状态
            hasCalendarPermission = KmpCalendarManager.hasCalendarPermission()
            LogUtil.debug("ReminderManagementScreen", "初始日历权限状态: $hasCalendarPermission")
            // Reads the stored global flag. The global switch later writes this same preference
            // back.
            autoReminderEnabled = AppPreferences.isAutoReminderEnabled()
            LogUtil.debug("ReminderManagementScreen", "自动提醒开关状态: $autoReminderEnabled")

            // 如果有物品ID，获取物品信息和提醒状态
            itemId?.let { id ->
                try {

                    // If this throws or returns null, currentItem stays null. With an itemId
                    // present, the body then falls into the global branch instead of the
                    // single-item one.
                    val item = repository.getItemById(id)
                    currentItem = item

                    // 获取物品提醒启用状态
                    itemReminderEnabled = item?.reminder_disabled != 1L
                    LogUtil.debug(
                        "ReminderManagementScreen", "加载物品信息: ${item?.name}, 提醒启用: $itemReminderEnabled"
                    )
                } catch (e: Exception) {
                    // A load failure only logs. itemReminderEnabled keeps its default of true, and
                    // no toast is shown.
                    LogUtil.error("ReminderManagementScreen", "加载物品信息失败", e)
                }
            }

            // 检查日历事件
            try {
                // The fetched events are used only to log their count and do not affect any state.
                val existingEvents = calendarEventService.getEvents()
                LogUtil.debug("ReminderManagementScreen", "日历事件数量: ${existingEvents.size}")
            } catch (e: Exception) {
                LogUtil.error("ReminderManagementScreen", "获取日历事件数量失败", e)
            }

            // Set outside both try blocks, so the content appears even when the item or event
            // loading failed.
            isInitialized = true
        }
        // The title depends only on whether an id was passed, not on whether the item loaded.
        SafeTopScaffold(
            title = if (itemId != null) "该物品的提醒设置" else "物品提醒管理",
            onBack = { navigator.pop() }
        ) { paddingValues, toastState ->
            // 操作结果变化时弹出提示
            LaunchedEffect(operationKey) {
                // This effect also runs once with the initial key 0, while operationResult is
                // still null, so let skips it. After that it runs on every bump of operationKey.
                operationResult?.let { message ->
                    val toastType = when {
                        // Success markers are checked first, so a message matching both groups is
                        // shown as success. For example, "✅ 成功删除物品提醒" is SUCCESS, "ℹ️
                        // 删除提醒失败或无可删除的提醒" is ERROR because it contains 失败, and "⚠️ 日历权限被拒绝…"
                        // matches neither group and is INFO.
                        message.contains("✅") || message.contains("成功") ||
                            message.contains("已启用") || message.contains("已屏蔽") -> ToastState.ToastType.SUCCESS
                        message.contains("❌") || message.contains("失败") -> ToastState.ToastType.ERROR
                        else -> ToastState.ToastType.INFO
                    }
                    // Shows the toast for 4000 ms through the toast state supplied by
                    // SafeTopScaffold.
                    toastState.show(message, toastType, 4000L)
                }
            }

            // 应用主体背景


            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                AppColors.gradientStart,
                                AppColors.gradientEnd
                            )
                        )
                    )
                    .padding(paddingValues)
            )
            {
                // The whole body scrolls vertically, with 12 dp between cards and 16 dp side
                // padding inside the padded, gradient-backed box.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(8.dp))
                    // The empty branch renders nothing but the surrounding spacers until start-up
                    // loading completes.
                    if (!isInitialized) {
                        // 初始化完成前不显示内容
                    }
                    // 单物品模式：显示单个物品信息
                    else if (itemId != null && currentItem != null) {
                        // Single-item mode needs both an id and a loaded item. If either is
                        // missing, the else branch below renders the global controls.
                        ItemReminderSwitchCard(
                            enabled = itemReminderEnabled,
                            hasCalendarPermission = hasCalendarPermission,
                            onEnabledChange = { enabled ->
                                coroutineScope.launch {
                                    // Writes the database first and updates local state only if
                                    // the write succeeds. Disabling also removes existing
                                    // reminders for the item.
                                    try {
                                        // Maps the switch to the stored flag: on becomes 0L and
                                        // off becomes 1L, matching the read check at start-up.
                                        val reminderDisabled = if (enabled) 0L else 1L
                                        // Stores the new flag together with the current time in
                                        // seconds for this item id.
                                        itemQueries.updateReminderDisabled(
                                            reminderDisabled,
                                            DateTimeUtils.currentTimeSeconds(),
                                            itemId
                                        )
                                        // The switch is controlled, so it visually flips only
                                        // here, after the update returns.
                                        itemReminderEnabled = enabled
                                        LogUtil.debug("ReminderManagementScreen", "物品提醒开关切换: $enabled")
                                        if (enabled) {
                                            operationResult = "已启用该物品的提醒"
                                        } else {
                                            // The boolean result only chooses between the two
                                            // messages. Both messages contain 已屏蔽, so both show as
                                            // success toasts.
                                            val cleared = reminderManager.removeRemindersForItem(itemId)
                                            operationResult = if (cleared) {
                                                "已屏蔽该物品的提醒，并清除已有提醒"
                                            } else {
                                                "已屏蔽该物品的提醒"
                                            }
                                        }
                                        // Bumps the key so the toast effect fires. isProcessing is
                                        // never set on this path, so no loader appears.
                                        operationKey++
                                    } catch (e: Exception) {
                                        LogUtil.error("ReminderManagementScreen", "切换物品提醒状态失败", e)
                                        // The switch always requests the opposite of its current
                                        // value, so this restores the previous state. No message
                                        // is set and the key is not bumped, so the user sees no
                                        // toast.
                                        itemReminderEnabled = !enabled
                                    }
                                }
                            }
                        )
                        // Shows a request button only while permission is missing. The callback
                        // updates the flag and reports the outcome as a toast.
                        PermissionStatusCard(
                            hasPermission = hasCalendarPermission,
                            onRequestPermission = {
                                KmpCalendarManager.requestCalendarPermissions { granted ->
                                    hasCalendarPermission = granted
                                    // A denial uses the ⚠️ text, which matches neither the success
                                    // nor the error keywords, so it shows as an INFO toast.
                                    operationResult = if (granted) {
                                        "✅ 日历权限已授予"
                                    } else {
                                        "⚠️ 日历权限被拒绝，请前往系统设置手动授权"
                                    }
                                    operationKey++
                                    LogUtil.debug("ReminderManagementScreen", "日历权限状态: $granted")
                                }
                            }
                        )
                        // Here title is the non-null itemId, so the card shows the per-item labels
                        // and the item name.
                        OperationInfoCard(
                            title = itemId,
                            item = currentItem,
                        )
                        // Delegated local vars cannot be smart-cast, so !! is used even though the
                        // branch condition already checked currentItem != null.
                        ItemInfoCard(item = currentItem!!)
                        // Pushes a new global instance with no id on top of this one, so back
                        // returns to this item's page.
                        GoToReminderManagementCard(
                            onGoToGlobalReminderManagement = {
                                navigator.push(ReminderManagementScreen())
                            }
                        )
                    }
                    // 全局模式：显示操作按钮
                    else {
                        // This branch is reached with no id, or with an id whose item failed to
                        // load. In the second case the delete button still targets that single id.
                        PermissionStatusCard(
                            hasPermission = hasCalendarPermission,
                            onRequestPermission = {
                                KmpCalendarManager.requestCalendarPermissions { granted ->
                                    hasCalendarPermission = granted
                                    operationResult = if (granted) {
                                        "✅ 日历权限已授予"
                                    } else {
                                        "⚠️ 日历权限被拒绝，请前往系统设置手动授权"
                                    }
                                    operationKey++
                                    LogUtil.debug("ReminderManagementScreen", "日历权限状态: $granted")
                                }
                            }
                        )
                        OperationInfoCard(
                            title = itemId,
                            item = currentItem,
                        )
                        // This switch updates the stored preference and then the local state,
                        // without a loader or toast. A failed write cancels the coroutine before
                        // the local state changes.
                        AutoReminderSwitchCard(
                            enabled = autoReminderEnabled,
                            onEnabledChange = { enabled ->
                                coroutineScope.launch {
                                    // Records the toggle event before the preference is written.
                                    UsageStatsManager.record("reminder_auto_toggle")
                                    AppPreferences.setAutoReminderEnabled(enabled)
                                    autoReminderEnabled = enabled
                                }
                            }
                        )
                        // The section receives the shared callbacks. Generation runs inside the
                        // section, while deletion only opens one of the two confirmations, chosen
                        // by whether itemId is null.
                        OperationButtonsSection(
                            itemId = itemId,
                            isProcessing = isProcessing,
                            currentItem = currentItem,
                            reminderManager = reminderManager,
                            calendarEventService = calendarEventService,
                            hasCalendarPermission = hasCalendarPermission,
                            itemReminderEnabled = itemReminderEnabled,
                            onOperationStart = onOperationStart,
                            onOperationComplete = onOperationComplete,
                            onShowDeleteConfirmDialog = { showDeleteDialog.value = true },
                            onShowClearAllConfirmDialog = { showClearAllDialog.value = true }
                        )
                    }

                    // 操作进行中显示加载指示器
                    if (isProcessing) {
                        // Visible from onOperationStart until onOperationComplete, placed below
                        // the cards inside the scrolling column.
                        LoadingIndicator()
                    }
                    Spacer(Modifier.height(8.dp))
                }
            }

        }
        // 删除确认对话框
        if (showDeleteDialog.value) {
            // Composed after the scaffold whenever the flag is set. Confirming clears the flag
            // before work starts, so it cannot be confirmed twice.
            DeleteConfirmationDialog(
                title = "删除提醒确认",
                text = "确定要删除此物品的所有日历提醒吗？此操作不可撤销。",
                onConfirm = {
                    UsageStatsManager.record("reminder_delete_single")
                    showDeleteDialog.value = false
                    onOperationStart()
                    coroutineScope.launch {
                        try {
                            // This confirmation is opened only through onShowDeleteConfirmDialog,
                            // which the button section passes on only when itemId is non-null.
                            val deleted = reminderManager.removeRemindersForItem(itemId!!)
                            // A false result produces an ℹ️ message containing 失败, so the toast is
                            // classified as an error.
                            onOperationComplete(
                                if (deleted) {
                                    "✅ 成功删除物品提醒"
                                } else {
                                    "ℹ️ 删除提醒失败或无可删除的提醒"
                                }
                            )
                        } catch (e: Exception) {
                            // A null exception message is rendered as the text null inside the
                            // toast.
                            onOperationComplete("❌ 操作失败: ${e.message}")
                            LogUtil.error("ReminderManagementScreen", "删除提醒失败", e)
                        }
                    }
                },
                onDismiss = { showDeleteDialog.value = false }
            )
        }

        // 清除所有提醒确认对话框
        if (showClearAllDialog.value) {
            DeleteConfirmationDialog(
                title = "清除所有提醒确认",
                text = "确定要删除所有物品的提醒记录和日历事件吗？此操作不可撤销，且会影响所有已设置的提醒。",
                onConfirm = {
                    UsageStatsManager.record("reminder_batch_delete")
                    showClearAllDialog.value = false
                    onOperationStart()
                    coroutineScope.launch {
                        try {
                            // The stats supply the two counts shown in the toast. The toast and
                            // loader reset happen before the calendar cleanup below runs.
                            val stats = reminderManager.removeAllReminders()
                            onOperationComplete(
                                "✅ 提醒清理完成: 删除 ${stats.databaseRecordsDeleted} 个提醒记录, ${stats.calendarEventsDeleted} 个日历事件"
                            )

                            // 清理日历事件
                            val verifyResult = calendarEventService.cleanupEvents()
                            // If cleanupEvents throws, the catch calls onOperationComplete a
                            // second time, replacing the success message with the failure one.
                            LogUtil.debug("ReminderManagementScreen", "清理日历事件结果: $verifyResult")
                        } catch (e: Exception) {
                            onOperationComplete("❌ 操作失败: ${e.message}")
                            LogUtil.error("ReminderManagementScreen", "清除所有提醒失败", e)
                        }
                    }
                },
                onDismiss = { showClearAllDialog.value = false }
            )
        }
    }
}

/**
 * 物品提醒开关卡片
 */
@Composable
private fun ItemReminderSwitchCard(
    enabled: Boolean, hasCalendarPermission: Boolean, onEnabledChange: (Boolean) -> Unit
) {
    // Renders a title, a status badge, a hint and a controlled switch. Flipping the switch only
    // reports the requested value, and the caller decides whether enabled actually changes.
    Column() {
        Box(
            modifier = Modifier.padding(20.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = 4.dp)
                    ) {
                        Text(
                            text = "物品提醒开关",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // The badge colour and text follow enabled: highlight with 已启用, or neutral
                        // with 已禁用.
                        Surface(
                            color = if (enabled) AppColors.highlight else AppColors.neutral,
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Text(
                                text = if (enabled) "已启用" else "已禁用",
                                style = MaterialTheme.typography.labelSmall,
                                color = Color.White,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }
                    Text(
                        text = "控制该物品是否在日历中显示提醒",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary
                    )
                }
                // checked comes from the caller, so the switch visually stays put until the caller
                // updates enabled.
                Switch(
                    checked = enabled, onCheckedChange = onEnabledChange, colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = AppColors.highlight,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = AppColors.neutralDark
                    )
                )
            }
        }
    }
}

/**
 * 加载指示器
 */
@Composable
private fun LoadingIndicator() {
    // Fills the available space and centres a 48 dp spinner in the primary colour.
    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp), color = AppColors.primary
        )
    }
}

/**
 * 操作按钮区域
 */
@Composable
private fun OperationButtonsSection(
    itemId: String?,
    isProcessing: Boolean,
    currentItem: Item?,
    reminderManager: ReminderManager,
    calendarEventService: CalendarEventService,
    hasCalendarPermission: Boolean,
    itemReminderEnabled: Boolean,
    onOperationStart: () -> Unit,
    onOperationComplete: (String) -> Unit,
    onShowDeleteConfirmDialog: () -> Unit,
    onShowClearAllConfirmDialog: () -> Unit,
) {
    // This separate scope belongs to this section, so generation started here is cancelled if the
    // section leaves composition, for example when the screen is popped.
    val coroutineScope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 1. 生成提醒按钮 - 根据物品提醒开关状态控制
        ModernOperationButton(
            enabled = !isProcessing && itemReminderEnabled && hasCalendarPermission,
            title = "生成日历提醒",
            description = when {
                // Conditions are checked in order, so missing permission wins. With no permission
                // and the item switched off, the text reads 需要日历权限.
                !hasCalendarPermission -> "需要日历权限"
                !itemReminderEnabled -> "该物品提醒已关闭"
                else -> "为所有闲置物品生成日历提醒"
            },
            highlight = itemReminderEnabled && hasCalendarPermission,
            actionType = ButtonActionType.GENERATE,
            onClick = {
                onOperationStart()
                coroutineScope.launch {
                    UsageStatsManager.record("reminder_batch_generate")
                    // The completion callback is passed on, and isProcessing stays true until
                    // something invokes it.
                    generateRemindersForAllItems(reminderManager, onOperationComplete)
                }
            }
        )

        // Uses the default enabled = true, so it stays active even while processing or without
        // permission. Clicking it only raises a confirmation flag.
        ModernOperationButton(
            title = if (itemId != null) "删除该物品的提醒" else "删除所有物品提醒",
            description = if (itemId != null) "只删除当前物品的日历提醒，无实际提醒数据"
            else "删除所有物品的日历提醒，无实际提醒数据",
            highlight = false,
            actionType = ButtonActionType.DELETE,
            onClick = if (itemId != null) onShowDeleteConfirmDialog else onShowClearAllConfirmDialog
        )
    }

}

/**
 * 日历权限状态卡片
 */
@Composable
private fun PermissionStatusCard(
    hasPermission: Boolean, onRequestPermission: () -> Unit
) {
    // When permission is granted this composable emits nothing, so it takes no space.
    if (!hasPermission) {
        TextButton(onClick = onRequestPermission) {
            Text("授予日历权限")
        }
    }
}

/**
 * 自动提醒开关卡片
 */
@Composable
private fun AutoReminderSwitchCard(
    enabled: Boolean, onEnabledChange: (Boolean) -> Unit
) {
    // Same layout as the item switch, but the disabled badge uses secondary text colour instead of
    // white.
    Column() {
        Box(
            modifier = Modifier.padding(20.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = 4.dp)
                    ) {
                        Text(
                            text = "全局自动提醒总开关",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Surface(
                            color = if (enabled) AppColors.highlight else AppColors.neutral,
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Text(
                                text = if (enabled) "已启用" else "已禁用",
                                style = MaterialTheme.typography.labelSmall,
                                color = if (enabled) Color.White else AppColors.textSecondary,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }
                    Text(
                        text = "启用后将自动为未放置物品生成日历提醒",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary
                    )
                }
                Switch(
                    checked = enabled, onCheckedChange = onEnabledChange, colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = AppColors.highlight,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = AppColors.neutralDark
                    )
                )
            }
        }
    }
}

/**
 * 删除确认对话框
 */
@Composable
private fun DeleteConfirmationDialog(
    title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit
) {
    // Drawn as an ordinary column with a tinted, rounded background. It has no window or scrim of
    // its own, so it closes only through its two buttons setting the caller's flag.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(AppColors.error.copy(alpha = 0.1f))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 标题
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        // 内容
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textSecondary
        )

        // 按钮区域
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 取消按钮
            Button(
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppColors.neutralLight,
                    contentColor = AppColors.textPrimary
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Cancel calls onDismiss, which only clears the caller's flag.
                Text("取消")
            }

            // 确认按钮
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppColors.error, contentColor = Color.White
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Confirm calls onConfirm, which clears the caller's flag and then starts the
                // deletion.
                Text("确认删除")
            }
        }
    }
}

/**
 * 前往物品提醒管理卡片
 */
@Composable
private fun GoToReminderManagementCard(onGoToGlobalReminderManagement: () -> Unit) {
    // The whole card is the click target, and the icon and texts are only decoration.
    Box(modifier = Modifier.clickable(onClick = onGoToGlobalReminderManagement)) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = AppColors.secondary
                )
                Column {
                    Text(
                        text = "查看全局物品提醒设置",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "点击前往全局提醒管理，批量管理所有物品的提醒设置",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary
                    )
                }
            }
        }
    }
}

/**
 * 简化的操作信息卡片
 */
@Composable
private fun OperationInfoCard(
    title: String?, item: Item?
) {
    // Label choice depends on whether title is null. A null title shows 移除提醒 and a non-null one
    // shows 生成提醒. The second row appears only when an item is present, showing the item name for a
    // non-null title and 全局所有物品 otherwise.
    Column(
        modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        ModernInfoRow(
            label = "操作类型", value = if (title == null) "移除提醒" else "生成提醒", highlight = true
        )
        item?.let {
            ModernInfoRow(
                label = if (title!=null) "目标物品" else "影响范围",
                value = if (title!=null) it.name else "全局所有物品",
                highlight = false
            )
        }
    }
}

/**
 * 物品信息卡片
 */
@Composable
private fun ItemInfoCard(item: Item) {
    // Shows the item name and the useful_life_days value as whole days.
    item.let {
        Column {
            Column(
                modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                ModernInfoRow(
                    label = "物品名称", value = it.name, highlight = false
                )
                // useful_life_days divides the remaining seconds by 86400 with truncation. For
                // example, 3 days plus 1 hour left gives (259200+3600)/86400 = 3, 12 hours past
                // gives -43200/86400 = 0, and no expiration date gives 0.
                ModernInfoRow(
                    label = "提醒间隔", value = "${it.useful_life_days} 天", highlight = false
                )
            }
        }
    }
}

/**
 * 剩余可用天数：从现在到到期日期（秒级时间戳）；没有到期日期时为 0
 */
private val Item.useful_life_days: Long
    get() = expiration_date?.let { (it - DateTimeUtils.currentTimeSeconds()) / 86400 } ?: 0L

/**
 * 现代化信息行
 */
@Composable
private fun ModernInfoRow(label: String, value: String, highlight: Boolean) {
    // The label is fixed at 100 dp wide, so values line up. Values stay on one line and are
    // ellipsized when too long.
    Row(
        modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.textSecondary,
            modifier = Modifier.width(100.dp)
        )
        Text(
            text = value,
            style = if (highlight) {
                MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Bold
                )
            } else {
                MaterialTheme.typography.bodyMedium
            },
            color = if (highlight) AppColors.primary else AppColors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * 按钮行为类型枚举
 */
private enum class ButtonActionType {
    /**
     * Each entry only selects the action-button caption in getActionButtonText.
     */
    GENERATE,   // 生成类操作
    DELETE,     // 删除类操作
    REMOVE,     // 移除类操作
    UPDATE,     // 更新类操作
    INFO        // 信息类操作
}

/**
 * 现代化操作按钮
 */
@Composable
private fun ModernOperationButton(
    enabled: Boolean = true,
    title: String,
    description: String,
    highlight: Boolean,
    actionType: ButtonActionType,
    onClick: () -> Unit
) {

    // When enabled is false, the divider and action button are not composed at all, so onClick
    // cannot fire. The row is only dimmed to alpha 0.85.
    Column() {
        // 主要内容区域
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .alpha(if (enabled) 1.0f else 0.85f), // 禁用时整体透明度降低
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // 状态指示器
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape), contentAlignment = Alignment.Center

            ) {}
            // The text column takes all remaining width after the 28 dp circle and 10 dp spacing.
            Column(modifier = Modifier.weight(1f)) {
                // 按钮文本
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (enabled) {
                        // Enabled titles use the primary colour when highlighted and the normal
                        // text colour otherwise. Disabled titles use half-transparent secondary
                        // text.
                        if (highlight) AppColors.primary else AppColors.textPrimary
                    } else {
                        AppColors.textSecondary.copy(alpha = 0.5f)
                    }
                )
                Spacer(modifier = Modifier.height(4.dp))
                // 按钮描述
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (enabled) AppColors.textSecondary else AppColors.textSecondary.copy(
                        alpha = 0.5f
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

            }
        }

        // 操作按钮（启用状态时显示）
        if (enabled) {
            // The divider and action button appear only together, as the enabled part of the card.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 12.dp),
                color = AppColors.neutralDark.copy(alpha = 0.3f)
            )
            TextButton(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            ) {
                // Only this TextButton calls onClick. The card body itself is not clickable.
                Text(getActionButtonText(actionType))
            }
        }
    }
}

/**
 * 根据操作类型获取按钮文本
 */
@Composable
private fun getActionButtonText(actionType: ButtonActionType): String {
    // The when has no else, so adding a ButtonActionType entry requires a matching caption here,
    // or the code does not compile.
    return when (actionType) {
        ButtonActionType.GENERATE -> "立即执行"
        ButtonActionType.DELETE -> "立即删除"
        ButtonActionType.REMOVE -> "立即移除"
        ButtonActionType.UPDATE -> "立即更新"
        ButtonActionType.INFO -> "查看详情"
    }
}
