/*
 * Lays out the item detail screen as a full-size Box whose blank-area taps go to
 * hideKeyboardIfMappingDialogOpen. The Box holds a Column (tab row, an optional field comparison
 * dialog, a horizontal pager of pages), then message and operation-result toasts and the AI field
 * comparison dialog. After the Box come the action menu, the open-date dialog and the AI
 * recognition dialog, each composed only while its state flag is set. Apart from the local key
 * selections, the caller owns every MutableState flag; this function reads them or hands them to
 * helpers, which change them on clicks. All feedback goes through the shared toastState, and
 * navigation happens only through helpers given the navigator.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.SoftwareKeyboardController
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.UsageQuotaManager
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.ui.component.itemdetail.AIDialog
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.itemdetail.CompareFieldUpdateDialog
import com.tc.recordanything.ui.component.use.AdjustOpenDateDialog
import com.tc.recordanything.util.log.LogUtil
import itemmenu.ItemActionMenu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import product.Item

/**
 * 物品详情页面内容，包含标签页、字段映射弹窗、操作菜单及各类弹窗。
 * @param navigator 导航控制器
 * @param mode 页面模式
 * @param model 物品详情视图模型
 * @param userPreferenceDao 用户偏好DAO
 */
@Composable
fun ItemDetailContent(keyboardController: SoftwareKeyboardController?, focusManager: FocusManager,
                      isNewItem: Boolean,mode: ItemDetailMode,model: ItemDetailViewModel,navigator:  Navigator,
                      uiState:State<ItemDetailViewModel.ItemDetailState>,aiViewModel: AIDialogViewModel,scope:CoroutineScope,
                      hasFocusedField:MutableState<Boolean>,
                      pagerState: PagerState,
                      fieldMappings:State<List<FieldMapping>>,
                      isUnsetUseRecordType:Boolean,
                      basicInfoExpanded:MutableState<Boolean>,
                      guideState:GuideState,
                      showUnitStockHelper:MutableState<Boolean>,
                      userPreferenceDao: UserPreferenceDao,
                      onPurchaseQuantityGuide:()->Unit,
                      onUnitConversionGuide:()->Unit,
                      operationResult: State<OperationResult?>,
                      aiFieldMappingDialogShown:MutableState<Boolean>,
                      aiFieldMappings:MutableState<List<FieldMapping>>,
                      actionMenuShown:State<Boolean>,
                      useDialogShown:MutableState<Boolean>,
                      aiVisible: MutableState<Boolean>,
                      adjustOpenDateDialogShown:MutableState<Boolean>,
                      paddingValues: PaddingValues,
                      toastState: ToastState
    ) {

    // 1. 添加交互源
    val interactionSource = remember { MutableInteractionSource() }


    // The Box is the click target for the whole page; a shared remembered interaction source with
    // no indication means taps on empty space give no visual feedback.
    Box(modifier = Modifier
        .fillMaxSize()
        .clickable(
            interactionSource = interactionSource,
            indication = null, // 禁用点击波纹效果
            onClick = {
                // 点击空白处收起键盘
                hideKeyboardIfMappingDialogOpen(keyboardController,focusManager, hasFocusedField)
            }
        ),
        contentAlignment = Alignment.TopStart){
        // Padding is applied before the background, so the gradient from swatch5 to swatch6 fills
        // only the area inside paddingValues.
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            AppColors.instance.swatch5,
                            AppColors.instance.swatch6,
                        )
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tab changes go through onTabSelected, which also receives the focus manager,
            // keyboard controller and the hasFocusedField flag.
            val onTabChange: (Int) -> Unit = { position ->
                onTabSelected(
                    focusManager, keyboardController, scope, model, hasFocusedField,
                    pagerState, position
                )
            }
            // The tab row and the pager share pagerState, so both stay on the same page index.
            EnhancedTabRow(pagerState, onTabChange)
            // 字段映射弹窗
            if (getFieldMappings(fieldMappings).isNotEmpty()) {
                // This remember has no key, so the initial all-selected set is built once per
                // entry into this branch; it is rebuilt only after the list becomes empty and then
                // non-empty again.
                val selectedAiFieldKeys = remember {
                    // Every mapping key starts selected, e.g. mappings with keys name and price
                    // give the set {name, price}.
                    mutableStateOf(getFieldMappings(fieldMappings).map { it.key }.toSet())
                }
                // This comparison dialog uses the default title, and its update and cancel actions
                // both receive the model and the local selection.
                CompareFieldUpdateDialog(
                    fieldMappings = getFieldMappings(fieldMappings),
                    selectedFieldKeys = selectedAiFieldKeys.value,
                    onFieldSelectionChange = { key, selected ->
                        toggleFieldSelection(selectedAiFieldKeys, key, selected)
                    },
                    onUpdateClick = {
                        clearFieldSelection(model, selectedAiFieldKeys)
                    },
                    onCancelClick = {
                        resetFieldSelection(model, selectedAiFieldKeys)
                    }
                )
            }
            // Pager
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.Top
            ){ page ->
                ItemDetailPager(model,isNewItem, isUnsetUseRecordType,uiState,basicInfoExpanded, guideState,hasFocusedField,showUnitStockHelper,scope, userPreferenceDao,onPurchaseQuantityGuide,onUnitConversionGuide,navigator,page)
            }
        }
            // 显示提示消息后清除
            if(getUiState(uiState).showMsgTip&&getUiState(uiState).messageTip!=null) {
                // The tip is read again through getUiState inside the let, so the toast uses the
                // current non-null message.
                getUiState(uiState).messageTip?.let {
                    // This runs directly during composition, not in an effect, so any
                    // recomposition before the tip is cleared calls show again.
                    toastState.show(
                        it,
                        ToastState.ToastType.INFO,
                        duration = 4000L
                    )
                    // Clearing is launched on the caller's scope so it runs outside this
                    // composition pass.
                    scope.launch {
                        model.clearMessageTip()
                    }
                }

            }

// 监听操作结果并显示弹窗
            getOperationResult(operationResult)?.let { result ->
                val isSuccess = result is OperationResult.Success

                // This when has no else branch, so it compiles only because these three cases
                // cover every OperationResult subtype.
                val message = when (result) {
                    is OperationResult.Success -> result.message
                    is OperationResult.Info -> result.message
                    is OperationResult.Error -> result.message
                }
                // The log sits outside LaunchedEffect, so it is written on every recomposition
                // while a result is present, not once per result.
                LogUtil.logger.log("Product", "operationResult:$result")

                // Only success hands off to handleOperationResult, which also gets the navigator;
                // Info and Error only show a 1500 ms toast and leave navigation alone. Keyed on the
                // result, so one result shows one toast and navigates at most once.
                LaunchedEffect(result) {
                if(isSuccess){
                    // The success toast is requested before handleOperationResult runs, so it is
                    // shown even if the handler then navigates away.
                    toastState.show(message,ToastState.ToastType.SUCCESS,1500L)
                        // isSuccess is always true here, yet it is still passed to the handler
                        // along with the result.
                        handleOperationResult(isSuccess, result, navigator)

                }else if (result is OperationResult.Info){
                    // Info results use the INFO toast type, and all remaining results fall through
                    // to ERROR.
                    toastState.show(message,ToastState.ToastType.INFO,1500L)
                }else {
                    // Only Error can reach this branch, because the when above accepts only three
                    // result types.
                    toastState.show(message,ToastState.ToastType.ERROR,1500L)
                }
                }

            }
        // This dialog is the last child of the Box, so it is drawn after the Column and sits above
        // the page content.
        if (isAiDialogVisible(aiFieldMappingDialogShown)) {
            // The current AI mapping list is read once per composition and reused for both the
            // selection key and the dialog.
            val fieldMappings = readListState(aiFieldMappings)
            // Unlike the dialog above, this one is keyed on the list, so each new AI result resets
            // the selection to all of its keys.
            val selectedAiFieldKeys = remember(fieldMappings) {
                // For example, a result with keys brand and size starts with {brand, size}
                // selected.
                mutableStateOf(fieldMappings.map { it.key }.toSet())
            }
            // Update hands the selected keys plus both AI state holders to applyFieldMappings, and
            // cancel passes only the flag and list to cancelFieldMapping.
            CompareFieldUpdateDialog(
                fieldMappings = fieldMappings,
                selectedFieldKeys = selectedAiFieldKeys.value,
                onFieldSelectionChange = { key, selected ->
                    toggleFieldSelection(selectedAiFieldKeys, key, selected)
                },
                onUpdateClick = {
                    applyFieldMappings(
                        selectedAiFieldKeys, model, toastState, aiFieldMappings,
                        aiFieldMappingDialogShown
                    )
                },
                onCancelClick = {
                    cancelFieldMapping(aiFieldMappingDialogShown, aiFieldMappings)
                },
                title = "AI识别结果"
                )
        }
    }
        // 操作菜单：编辑、新增、使用、放弃、删除
        if (getStateValue(actionMenuShown)) {
            // The menu is placed outside the Box, so it is composed after and above the whole page
            // content; isNewItem is true only in ItemDetailMode.New.
            ItemActionMenu(
                isEditable = isNewItem,
                isNewItem = mode == ItemDetailMode.New,
                item = getUiState(uiState).item,
                onEdit = { closeMappingPanel(model) },
                onNewCreate = { openNewItemScreen(model,navigator) },
                onCopy = { copyItemToNewScreen(navigator, model, uiState) },
                onUse = { onUseClick(model, uiState, toastState, useDialogShown) },
                onDiscard = { onDiscardClick(model) },
                onDelete = { onDeleteClick(model) },
                onArchive = { onCancelEdit(model) },
                onRestore = { model.showRestoreDialog() },
                onAIInput = { onOpenAiDialog(model, aiVisible) },
                onAdjustOpenDate = { onAdjustOpenDateClick(model, adjustOpenDateDialogShown) },
                onDismiss = { onDismissEdit(model) }
            )
        }
            // The adjust-open-date dialog is driven by adjustOpenDateDialogShown, which the menu's
            // adjust-date action sets through onAdjustOpenDateClick.
            if(isShown(adjustOpenDateDialogShown)){
                // The item and model are passed positionally, and success hands the updated item
                // to onOpenDateUpdated together with the toast and the dialog flag.
                AdjustOpenDateDialog(
                    item = getUiState(uiState).item,
                    model,
                    onDismiss = { setDialogVisible(adjustOpenDateDialogShown, false) },
                    onSuccess = { updatedItem ->
                        onOpenDateUpdated(toastState, adjustOpenDateDialogShown, updatedItem)
                    }
                )
            }
            // AI识别弹窗
            if(isVisible(aiVisible)){
                // The item and attributes are captured when this dialog composes, and the apply
                // callback closes over these values from the latest composition.
                val item = getUiState(uiState).item
                // The attributes are sent along with the item so the recognition request receives
                // both.
                val itemAttributes = getUiState(uiState).itemAttributes
                // Detected field mappings are only logged here; applying them goes through
                // onApplyMappings.
                AIDialog(
                    model = aiViewModel,
                    onDismiss = {closeAiDialog(aiViewModel, aiVisible)},
                    onOpenFieldMappings = {
                        logAiFieldsDetected(it)
                    },
                    onApplyMappings = {
                        // Each recognition counts against the daily AI quota before any request;
                        // when it is used up the dialog closes and a toast names the limit.
                        if (UsageQuotaManager.tryConsume(UsageQuotaManager.QuotaFeature.AI_CHAT)) {
                            // The submitted input is the value the dialog passes to
                            // onApplyMappings, together with the captured item and attributes.
                            submitAiInput(aiViewModel, item, itemAttributes, it)
                        } else {
                            // The quota toast action is passed as the coroutine block, so it runs
                            // on the caller's scope and not inside the dialog's click callback.
                            scope.launch(block = AiQuotaToastAction(aiViewModel, toastState, aiVisible))
                        }
                    },
                )
            }
    }
