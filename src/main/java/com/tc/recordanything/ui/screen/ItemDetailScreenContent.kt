/*
 * Builds the item detail screen by collecting the view model's state flows and turning each flag
 * into a conditionally shown dialog, overlay or sheet, then hands the main content to
 * ItemDetailScaffold inside a GuideHost. Local mutable state holders are created here and passed
 * down, so the scaffold and its buttons can open or close the dialogs declared in this function.
 * Effects run side work off the main path: they hide the keyboard while scrolling, auto-open the
 * AI dialog, move AI-recognised fields into the mapping dialog, read guide flags from preferences
 * and start the one-time item type guide. The busy overlay and the barcode scanner are drawn over
 * the scaffold with zIndex.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.platform.PlatformBackHandler
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.guide.GuideHost
import com.tc.recordanything.ui.component.common.guide.GuidePage
import com.tc.recordanything.ui.component.common.guide.GuideStep
import com.tc.recordanything.ui.component.common.guide.GuideShape
import com.tc.recordanything.ui.component.common.guide.TooltipPlacement
import com.tc.recordanything.ui.component.common.guide.rememberGuideState
import com.tc.recordanything.ui.component.itemdetail.AttributeSupermarketBottomSheet
import com.tc.recordanything.ui.component.itemdetail.ValidationErrorsDialog
import com.tc.recordanything.ui.component.use.UsageDialog
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import org.koin.compose.koinInject

/**
 * The mode picks the new-item guide and the isNew flag for the scaffold; autoOpenAction and
 * hasHandledAutoOpen only decide whether the AI input dialog opens by itself once an item id is
 * present.
 */
@Composable
fun ItemDetailScreenContent(itemId: String?, mode: ItemDetailMode, viewModel: ItemDetailViewModel, aiDialogViewModel: AIDialogViewModel, autoOpenAction: AutoOpenAction? = AutoOpenAction.NONE, hasHandledAutoOpen: Boolean = false) {
    // Kept as a State object rather than only delegated, because several child composables and
    // handleBackEvent take the holder and read the current value themselves.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    // The pager takes selectedTabIndex as its starting page only when it is first remembered;
    // later changes to the index do not move it, and the page count is asked from getPageCount.
    val pagerState = rememberPagerState(uiState.selectedTabIndex) { getPageCount() }

    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    val keyboardController = LocalSoftwareKeyboardController.current
    // 跟踪是否已聚焦字段
    val hasFocusedField = remember { mutableStateOf(false) }

    // 列表滚动状态 - 用于检测滚动并隐藏键盘
    val listState = rememberLazyListState()
    // Read in composition so the effect below is keyed on it and restarts each time scrolling
    // starts or stops.
    val isScrolling = listState.isScrollInProgress

    // 监听滚动状态，滚动时隐藏键盘
    LaunchedEffect(isScrolling) {
        // Acts only when a field was focused, so scrolling without an open keyboard does nothing;
        // clearing the flag stops the same scroll from clearing focus again.
        if (listState.isScrollInProgress && hasFocusedField.value) {
            keyboardController?.hide()
            focusManager.clearFocus()
            hasFocusedField.value = false
        }
    }

    // Saveable, so the expanded state of the basic info section survives recreation, unlike the
    // plain remembered flags.
    val basicInfoExpanded = rememberSaveable { mutableStateOf(false) }
    // Left as State and not delegated, because it is passed to the scaffold as a holder.
    val actionMenuShown = viewModel.showMoreMenu.collectAsState()
    val showDeleteConfirmDialog by viewModel.showDeleteConfirmDialog.collectAsState()
    val showDiscardConfirmDialog by viewModel.discardDialogState.collectAsState()
    val showRestoreConfirmDialog by viewModel.showRestoreConfirmDialog.collectAsState()
    val showArchiveConfirmDialog by viewModel.showArchiveConfirmDialog.collectAsState()
    val isOperationInProgress by viewModel.isBusy.collectAsState()
    val operationResult = viewModel.operationResult.collectAsState()

    // 获取Navigator用于界面切换
    val navigator = LocalNavigator.currentOrThrow

    // AI录入对话框状态
    val showAIDialog = remember { mutableStateOf(false) }

    // The item id is a key, so the effect runs again once the item loads; with a blank id on first
    // pass nothing happens, and when the id becomes non-blank with action AI and
    // hasHandledAutoOpen true, the dialog opens.
    LaunchedEffect(autoOpenAction, hasHandledAutoOpen, uiState.item.item_id) {
        LogUtil.debug("ItemDetailScreen","hasHandledAutoOpen: $hasHandledAutoOpen  autoOpenAction: $autoOpenAction itemId:${uiState.item.item_id}")
        if (autoOpenAction == AutoOpenAction.AI && hasHandledAutoOpen && uiState.item.item_id.isNotBlank()) {
            // 自动开启AI录入对话框
            LogUtil.debug("ItemDetailScreen", "自动打开AI录入对话框")
            showAIDialog.value = true
        }
    }

    val showUsageDialog = remember { mutableStateOf(false) }
    val adjustOpenDateDialogShown = remember { mutableStateOf(false) }
    // uiState reads the collected State, so this derived value updates whenever
    // pendingMappingFields changes even though remember has no key.
    val fieldMappings = remember { derivedStateOf { uiState.pendingMappingFields } }

    // AI字段映射对话框状态
    val showAIFieldMappingDialog = remember { mutableStateOf(false) }
    // Holds the AI fields separately from the view model's pendingMappingFields, so they stay
    // after the AI dialog is reset.
    val aiPendingMappingFields = remember { mutableStateOf<List<FieldMapping>>(emptyList()) }

    // 从AI对话获取识别的字段
    val pendingAIFields by aiDialogViewModel.attributeMappingsFlow.collectAsState()

    // 监听AI识别到的字段，准备显示映射对话框
    LaunchedEffect(pendingAIFields) {
        // An empty emission is ignored, so the copied fields and the open mapping dialog stay in
        // place when the flow later empties.
        if (pendingAIFields.isNotEmpty()) {
            LogUtil.debug("ItemDetailScreen", "AI识别到字段，准备显示映射对话框: ${pendingAIFields.size}个字段")
            // Keeps the first entry for each key; fields with keys a, b, a become a, b.
            val distinct = pendingAIFields.distinctBy { it.key }
            aiPendingMappingFields.value = distinct
            showAIFieldMappingDialog.value = true
            // Closes the AI input dialog in the same pass, so only the mapping dialog stays open.
            showAIDialog.value = false
            // 重置AI对话
            aiDialogViewModel.reset()
            LogUtil.debug("ItemDetailScreen", "已切换到字段映射对话框，关闭AI输入对话框")
        }
    }

    if (uiState.showDuplicateBarcodeDialog) {
        // Dismissing from outside calls hideDialog, which clears the view model flag that shows
        // this dialog.
        Dialog(onDismissRequest = { viewModel.hideDialog() }) {
           DuplicateBarcodeWarningContent(uiStateHolder, viewModel, navigator)
        }
    }

    // 显示错误对话框
    if (uiState.showErrorDialog == true && uiState.errorMessage != null) {
        // Both the outside dismissal and the confirm button set the message to null, and that
        // alone removes the dialog because it needs a non-null message.
        AlertDialog(
            onDismissRequest = { viewModel.setErrorMessage(null) },
            confirmButton = { TextButton(onClick = { viewModel.setErrorMessage(null) }, content = ItemDetailComposables.confirmLambda) },
            title = ItemDetailComposables.errorLambda,
            text = { ErrorMessageContent(uiStateHolder) })
    }

    // Recomputed only when use_record_type changes; a value of 0L counts as unset.
    val isUnsetUseRecordType = remember(uiState.item.use_record_type) { uiState.item.use_record_type == 0L }

    // 保存确认对话框
    val saveDialogShown = remember { mutableStateOf(false) }
    // The flag is set by the code that receives it, such as the back handler and the scaffold;
    // both buttons take the same holder so they can close it after acting.
    if (saveDialogShown.value) {
        AlertDialog(
            onDismissRequest = { saveDialogShown.value = false },
            confirmButton = { SaveConfirmButton(focusManager, keyboardController, viewModel, saveDialogShown, hasFocusedField) },
            dismissButton = { NotSaveButton(viewModel, focusManager, keyboardController, navigator, saveDialogShown, hasFocusedField) },
            title = ItemDetailComposables.unsavedChangesTitleLambda,
            text = ItemDetailComposables.unsavedChangesBodyLambda,
        )
    }

    // 监听导航栈是否可返回
    LaunchedEffect(navigator) {
        // snapshotFlow emits only when canPop changes, and the value is only logged.
        snapshotFlow { navigator.canPop }.collect { canPop ->
            LogUtil.debug("ItemDetailScreen", "canPop: $canPop")
        }
    }

    // Enabled all the time, so every back press goes through handleBackEvent, which gets the save
    // flag and focus controls to decide between leaving and asking to save.
    PlatformBackHandler(true) {
        handleBackEvent(viewModel, focusManager, keyboardController, navigator, uiStateHolder, saveDialogShown, hasFocusedField)
    }

    // 删除确认对话框
    if (showDeleteConfirmDialog) {
        // An outside tap hides the dialog the same way as cancelling it from the view model.
        AlertDialog(
            onDismissRequest = viewModel::hideDeleteDialog,
            confirmButton = { DeleteButton(viewModel) },
            dismissButton = { MappingActionButton(viewModel) },
            title = ItemDetailComposables.confirmDeleteLambda,
            text = ItemDetailComposables.deleteWarningLambda
        )
    }

    // 归档确认对话框
    if (showArchiveConfirmDialog) {
        // Dismissing calls dismissArchiveDialog, which drops the showArchiveConfirmDialog flag
        // that keeps the dialog open.
        AlertDialog(
            onDismissRequest = viewModel::dismissArchiveDialog,
            confirmButton = { ClearButton(viewModel) },
            dismissButton = { SecondaryButton(viewModel) },
            title = ItemDetailComposables.archiveConfirmFilledLambda,
            text = ItemDetailComposables.archiveWarningLambda
        )
    }

    // 丢弃确认对话框
    if (showDiscardConfirmDialog) {
        // Dismissing calls hideDiscardDialog, so the dialog closes through the view model flag and
        // not through local state.
        AlertDialog(
            onDismissRequest = viewModel::hideDiscardDialog,
            confirmButton = { ItemDetailTextButtonOne(viewModel) },
            dismissButton = { ItemDetailTextButtonTwo(viewModel) },
            title = ItemDetailComposables.confirmDiscardLambda,
            text = ItemDetailComposables.discardWarningLambda
        )
    }

    // 恢复确认对话框
    if (showRestoreConfirmDialog) {
        val item = uiState.item
        // Archived 1 together with status -8000 gives the combined label; archived 1 with status 0
        // gives the archived label; any item not archived gets the discarded label.
        val statusText = if (item.archived == 1L && item.status == -8000L) {
            "已归档且已丢弃"
        } else if (item.archived == 1L) {
            "已归档"
        } else {
            "已丢弃"
        }
        AlertDialog(
            onDismissRequest = viewModel::dismissRestoreDialog,
            confirmButton = { ItemDetailTextButtonThree(viewModel) },
            dismissButton = { ItemDetailTextButtonFour(viewModel) },
            title = ItemDetailComposables.restoreUsageLambda,
            text = { ConfirmRevertText(statusText) }
        )
    }

    // This overlay is emitted before the main content, so its zIndex lifts it above the main
    // content while keeping it below the scanner.
    if (isOperationInProgress) {
        // Present only while isBusy is true and removed as soon as it turns false.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(1f)
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            // 显示加载指示器
            CircularProgressIndicator(color = AppColors.primary)
        }
    }

    // 显示验证错误对话框
    if (!uiState.validationResult.isValid) {
        // Stays on screen as long as the result is invalid, so resetValidation must run to close
        // it.
        ValidationErrorsDialog(
            result = uiState.validationResult,
            onDismissRequest = { viewModel.resetValidation() }
        )
    }

    // 属性超市底部弹窗
    val showAttributeSupermarket by viewModel.showAddAttributeDialog.collectAsState()
    if (showAttributeSupermarket) {
        // Only the template_id of the chosen template goes to the view model; closing the sheet
        // goes through hideAddAttribute, which clears showAddAttributeDialog.
        AttributeSupermarketBottomSheet(
            templates = uiState.allAttributeTemplates,
            onSelect = { template ->
                viewModel.onAddCustomAttribute(
                    template.template_id
                )
            },
            onDismiss = { viewModel.hideAddAttribute() },
        )
    }

    val isInitialized = uiState.isInitialized
    // Keyed on Unit, so the dispose block runs once when the screen leaves composition and does
    // not leave the keyboard or focus behind.
    DisposableEffect(Unit) {
        onDispose {
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }

    // ========== 引导相关状态 ==========
    // 获取引导状态管理器
    val guideState = rememberGuideState()
    // 加载用户偏好
    val userPref: UserPreferenceDao = koinInject()
    // These start as true so the guide conditions below cannot fire before the preferences are
    // read; the effect below replaces them.
    val hasShownItemTypeGuide = remember { mutableStateOf(true) }
    val hasShownPurchaseQuantityGuide = remember { mutableStateOf(true) }
    val hasShownUnitConversionGuide = remember { mutableStateOf(true) }
    val showUnitStockHelper = remember { mutableStateOf(true) }

    // 读取各引导的显示状态
    LaunchedEffect(Unit) {
        // Comparing with true treats a missing value as not shown, while the helper uses != false,
        // so a missing value keeps the helper visible.
        hasShownItemTypeGuide.value = userPref.getBoolean("sp_key_item_type_guide_shown") == true
        hasShownPurchaseQuantityGuide.value = userPref.getBoolean("sp_key_input_quantity") == true
        hasShownUnitConversionGuide.value = userPref.getBoolean("sp_key_unit_conversion_guide_shown") == true
        showUnitStockHelper.value = userPref.getBoolean("sp_key_unit_stock_helper_visible") != false
        LogUtil.debug("ItemDetailScreen", "已检查引导状态，hasShownItemTypeGuide: ${hasShownItemTypeGuide.value}")
        LogUtil.debug("ItemDetailScreen", "已检查引导状态，hasShownPurchaseQuantityGuide: ${hasShownPurchaseQuantityGuide.value}")
        LogUtil.debug("ItemDetailScreen", "已检查引导状态，hasShownUnitConversionGuide: ${hasShownUnitConversionGuide.value}")
        LogUtil.debug("ItemDetailScreen", "已检查说明显示状态，showUnitStockHelper: ${showUnitStockHelper.value}")
    }

    // Wraps the call into a no-argument callback for the scaffold, carrying the shown flag, guide
    // state, focus controls, scope and preferences.
    val startPurchaseQuantityGuide = {
        onPurchaseQuantityClick(hasShownPurchaseQuantityGuide, guideState, focusManager, keyboardController, scope, userPref)
    }
    val startUnitConversionGuide = {
        showUnitConversionTip(hasShownUnitConversionGuide, guideState, focusManager, keyboardController, scope, userPref)
    }

    // 新建模式下首次进入时显示物品类型引导
    LaunchedEffect(mode, uiState.isInitialized) {
        // Starts only for a new item, after initialisation, when no guide is visible, the guide
        // has not been shown and item types exist to choose from.
        if (mode == ItemDetailMode.New && uiState.isInitialized && !guideState.visible
            && !hasShownItemTypeGuide.value && uiState.availableItemTypes.isNotEmpty()
        ) {
            guideState.start(
                listOf(
                    GuideStep(
                        anchorId = "item_type_dropdown",
                        padding = 8.dp,
                        shape = GuideShape.RoundedRect(12.dp),
                        placement = TooltipPlacement.Bottom,
                        pages = listOf(
                            GuidePage(
                                "选择物品模板",
                                "这里选择的是通用物品类型，用于基础分类管理，不同模板有不同的操作和展示方式"
                            ),
                            GuidePage(
                                "物品模板说明",
                                "• 通用类型：适用于大多数日常物品\n• 电子产品、衣服等：后续会有定制化UI展示\n• 如需特殊分类，请选择对应类型"
                            ),
                            GuidePage(
                                "详细分类设置",
                                "如需设置更详细的多级分类，请在「扩展信息」页面中进行配置"
                            )
                        )
                    )
                )
            )
            // Set in memory and in preferences, so the guide is not started again here and later
            // reads keep it hidden.
            hasShownItemTypeGuide.value = true
            userPref.setBoolean("sp_key_item_type_guide_shown", true)
        }
    }

    // 使用记录对话框
    if (showUsageDialog.value && !UsageEventHelper.isUsageEventType(uiState.item.use_record_type)) {
        // Opened only when use_record_type is not a usage event type, as the enclosing condition
        // requires.
        val item = uiState.item
        if (item.item_id.isNotBlank()) {
            // No existing record is passed; a null result on confirm only closes the dialog, while
            // a non-null result replaces the item in the view model.
            UsageDialog(
                item = item,
                existingRecord = null,
                onDismiss = { showUsageDialog.value = false },
                onConfirm = { updatedItem ->
                    showUsageDialog.value = false
                    updatedItem?.let { viewModel.updateItem { _ -> it } }
                },
            )
        } else {
            // With a blank item id the request is dropped instead of showing the dialog.
            showUsageDialog.value = false
        }
    }

    val showScanner by viewModel.showBarcodeScan.collectAsState()

    // The scaffold gets the shared holders and callbacks so its parts can open the dialogs
    // declared above and start guides through guideState.
    GuideHost(guideState) {
        ItemDetailScaffold(
            uiStateHolder,
            viewModel,
            focusManager,
            keyboardController,
            navigator,
            saveDialogShown,
            hasFocusedField,
            showAIDialog,
            mode == ItemDetailMode.New,
            mode,
            aiDialogViewModel,
            scope,
            pagerState,
            fieldMappings,
            isUnsetUseRecordType,
            basicInfoExpanded,
            guideState,
            showUnitStockHelper,
            userPref,
            startPurchaseQuantityGuide,
            startUnitConversionGuide,
            operationResult,
            showAIFieldMappingDialog,
            aiPendingMappingFields,
            actionMenuShown,
            showUsageDialog,
            adjustOpenDateDialogShown
        )
    }

    // 扫码界面覆盖在最上层
    if (showScanner) {
        // zIndex 99 places the scanner above the busy overlay, which uses zIndex 1.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(99f)
        ) {
            ScannerScreenContent(viewModel)
        }
    }
}
