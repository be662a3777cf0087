/*
 * Holds top-level handlers and small composables for the item detail screen that turn clicks and
 * dialog choices into calls on ItemDetailViewModel, caller-owned Compose state, the Voyager
 * Navigator or the guide overlay. The button composables wrap their click handler in remember
 * keyed on the view model, so the same lambda survives recomposition, and take their content from
 * ItemDetailComposables. The save and discard handlers close the dialog flag first, then clear
 * focus and hide the keyboard, and only then call the view model or navigator. The AI
 * field-mapping flow applies the selected field names against the mapping list, then resets the
 * selection, the list and the dialog flag.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.guide.GuidePage
import com.tc.recordanything.ui.component.common.guide.GuideShape
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.GuideStep
import com.tc.recordanything.ui.component.common.guide.TooltipPlacement
import com.tc.recordanything.ui.component.itemdetail.MediaInfoCard
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import product.Item

/**
 * 单位换量关系单次引导提示
 *
 * 提示尚未展示且引导未在显示时，清除焦点、收起键盘并展示引导，随后记录已展示。
 */
fun showUnitConversionTip(
    unitConversionRateTipShown: MutableState<Boolean>,
    guideState: GuideState,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    coroutineScope: CoroutineScope,
    userPreferenceDao: UserPreferenceDao
) {
    // The tip starts only when it has not been shown and no other guide is on screen, so repeated
    // calls never restart or stack the overlay.
    if (!unitConversionRateTipShown.value && !guideState.visible) {
        // force = true clears focus even from a field that would keep it, and the keyboard is
        // hidden so it is not left open under the guide.
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
        // Starts a single step anchored at id "unit_conversion_rate" with four pages, placed below
        // the anchor with an 8 dp cut-out padding.
        guideState.start(
            steps = listOf(
                GuideStep(
                    anchorId = "unit_conversion_rate",
                    padding = 8.dp,
                    shape = GuideShape.RoundedRect(12.dp),
                    placement = TooltipPlacement.Bottom,
                    pages = listOf(
                        GuidePage(
                            title = "每份包装里有多少可用量",
                            description = "这个数字表示 1 份包装能拆成多少扣减单位。你只要理解成“1箱里有多少包”或“1袋里有多少克”就行。"
                        ),
                        GuidePage(
                            title = "示例1：食盐",
                            description = "购买一袋 500 克的盐：\n" +
                                "• 购买数量：1\n" +
                                "• 包装单位：袋\n" +
                                "• 每份包装包含：500\n" +
                                "• 扣减单位：克"
                        ),
                        GuidePage(
                            title = "示例2：纸巾",
                            description = "购买一箱 30 包的纸巾：\n" +
                                "• 购买数量：1\n" +
                                "• 包装单位：箱\n" +
                                "• 每份包装包含：30\n" +
                                "• 扣减单位：包"
                        ),
                        GuidePage(
                            title = "系统会自动帮你算总库存",
                            description = "例如买了 2 箱、每箱 30 包，系统就会自动算出总库存是 60 包。"
                        )
                    )
                )
            )
        )
        // The in-memory flag is set at once, before the coroutine runs, so a second call in the
        // same frame already sees true and returns without work.
        unitConversionRateTipShown.value = true
        // The preference write is launched in the caller's scope, so this function returns without
        // waiting for it.
        coroutineScope.launch {
            saveUnitConversionGuideShown(userPreferenceDao)
        }
    }
}

/**
 * 点击媒体信息卡片进入编辑模式
 */
fun onMediaInfoCardClick(viewModel: ItemDetailViewModel) {
    LogUtil.info("ItemDetailScreen", "点击媒体信息卡片，进入编辑模式")
    // Only switches the view model into edit mode; the card's editable flag follows from the
    // isEditing value that MediaInfoCardContent reads.
    viewModel.enterEditMode()
}

/**
 * Each of these readers returns state.value; a caller reading it during composition is recomposed
 * when the value changes.
 */
fun isVisible(state: State<Boolean>): Boolean = state.value

fun hideDiscardDialog(discardDialogState: MutableState<Boolean>) {
    // Delegates to setDiscardDialogVisible with false, so the flag's write rules live in that one
    // function.
    setDiscardDialogVisible(discardDialogState, false)
}

fun isShown(state: State<Boolean>): Boolean = state.value

fun isMappingPanelOpen(state: State<Boolean>): Boolean = state.value

fun isFieldSelectionActive(state: State<Boolean>): Boolean = state.value

fun isApplyPending(state: State<Boolean>): Boolean = state.value

fun isCancelPending(state: State<Boolean>): Boolean = state.value

@Composable
fun MediaInfoCardContent(
    viewModel: ItemDetailViewModel,
    uiState: State<ItemDetailViewModel.ItemDetailState>
) {
    val item = getUiState(uiState).item
    val isEditing = getUiState(uiState).isEditing
    // Remembered per view model so MediaInfoCard gets the same callback across recompositions; the
    // callback replaces location_photo_path with the given value, and null clears it.
    val onImageChanged = remember(viewModel) {
        { paths: String? -> viewModel.updateItem { it.copy(location_photo_path = paths) } }
    }
    MediaInfoCard(
        item = item,
        editable = isEditing,
        onImageChanged = onImageChanged
    )
}

fun setFlag(flagState: MutableState<Boolean>, value: Boolean) {
    // Forwards to setVisibleFlag unchanged.
    setVisibleFlag(flagState, value)
}

/**
 * Returns null while no operation result is held.
 */
fun getOperationResult(state: State<OperationResult?>): OperationResult? = state.value

@Composable
fun NotSaveButton(
    viewModel: ItemDetailViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    navigator: Navigator,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>
) {
    // 不保存按钮
    val onCancelClick = remember(viewModel, focusManager, keyboardController, navigator) {
        { onDiscardConfirmed(viewModel, focusManager, keyboardController, navigator, saveDialogShown, hasFocusedField) }
    }
    // Clicking runs onDiscardConfirmed, which drops unsaved edits and leaves the screen.
    TextButton(
        onClick = onCancelClick,
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        ),
        content = ItemDetailComposables.DontSaveLambda
    )
}

fun onSaveConfirmed(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    viewModel: ItemDetailViewModel,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>
) {
    // Order: close the dialog, clear focus, hide the keyboard and reset hasFocusedField, then
    // start the save.
    LogUtil.info("ItemDetailScreen", "用户选择保存")
    // The save dialog closes before saving so it is not left open while the save runs.
    setSaveDialogVisible(saveDialogShown, false)
    // 清除焦点并隐藏软键盘
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    setVisibleFlag(hasFocusedField, false)
    viewModel.onSave()
}

fun onDiscardConfirmed(
    viewModel: ItemDetailViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    navigator: Navigator,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>
) {
    LogUtil.info("ItemDetailScreen", "用户选择不保存")
    setSaveDialogVisible(saveDialogShown, false)
    // Unsaved edits are dropped before navigator.pop removes this screen from the stack.
    viewModel.discardUnsavedChanges()
    // 清除焦点并隐藏软键盘
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    // hasFocusedField is reset by hand because clearing focus here does not write to that flag.
    setVisibleFlag(hasFocusedField, false)
    navigator.pop()
}

fun onBackHandlerTriggered(
    viewModel: ItemDetailViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    navigator: Navigator,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>
) {
    LogUtil.info("ItemDetailScreen", "跨平台 BackHandler 被触发")
    // Passes every argument on to handleBackEvent in the same order.
    handleBackEvent(
        viewModel, focusManager, keyboardController, navigator,
        uiState, saveDialogShown, hasFocusedField
    )
}

fun onMappingSheetOpened(viewModel: ItemDetailViewModel) {
    // Opening the mapping sheet only makes the expiry input visible.
    viewModel.setExpiryInputVisible(true)
}

fun applyItemMapping(
    mappingDialogState: MutableState<Boolean>,
    viewModel: ItemDetailViewModel,
    mappedItem: Item?
) {
    // The dialog closes in every case; when mappedItem is null the current item is left as it is.
    setDiscardDialogVisible(mappingDialogState, false)
    if (mappedItem != null) {
        // The update lambda ignores the current item and returns mappedItem, so the whole item is
        // replaced, not merged.
        viewModel.updateItem { mappedItem }
    }
}

@Composable
fun DeleteButton(viewModel: ItemDetailViewModel) {
    // 删除按钮
    val onDeleteClick = remember(viewModel) { viewModel::performDelete }
    // The click calls performDelete directly through a remembered method reference.
    TextButton(
        onClick = onDeleteClick,
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.error
        ),
        content = ItemDetailComposables.deleteLambda
    )
}

@Composable
fun SecondaryButton(viewModel: ItemDetailViewModel) {
    // 取消归档按钮
    val onRestoreClick = remember(viewModel) { viewModel::dismissArchiveDialog }
    // Clicking dismisses the archive dialog without changing archive status.
    TextButton(
        onClick = onRestoreClick,
        content = ItemDetailComposables.cancelArchiveLambda
    )
}

fun toggleFieldSelection(
    selectedState: MutableState<Any>,
    fieldName: String,
    isChecked: Boolean
) {
    // Assumes the state holds a Set<String>; any other value type fails at this cast.
    @Suppress("UNCHECKED_CAST")
    val current = (selectedState.value as Set<String>).toMutableSet()
    // Works on a copy, so the state gets a new set; for example {"name"} with "price" checked
    // becomes {"name", "price"}, while unchecking an absent field leaves the contents unchanged.
    if (isChecked) current.add(fieldName) else current.remove(fieldName)
    selectedState.value = current
}

/**
 * Returns a new state on every call; a caller in composition must wrap it in remember to keep the
 * value across recompositions.
 */
fun createFalseState(): MutableState<Boolean> = mutableStateOf(false)

fun applyFieldMappings(
    mappingSelectedFields: MutableState<Set<String>>,
    viewModel: ItemDetailViewModel,
    toastState: ToastState,
    aiFieldMappings: MutableState<List<FieldMapping>>,
    aiFieldMappingDialogShown: MutableState<Boolean>
) {
    val selected = mappingSelectedFields.value
    // The count is read before the selection is cleared below; for example two selected fields
    // give the toast text "成功应用 2 个字段".
    val appliedCount = selected.size
    // 应用选中的字段映射
    applyAiFieldMappings(
        mappingSelectedFields.value,
        readListState(aiFieldMappings),
        viewModel
    )
    // The selection, dialog flag and mapping list are reset only after applyAiFieldMappings has
    // read them.
    mappingSelectedFields.value = emptySet<String>()
    setBooleanState(aiFieldMappingDialogShown, false)
    // 清空映射结果列表
    setListState(aiFieldMappings, emptyList())
    // 显示成功提示
    toastState.show(
        "成功应用 $appliedCount 个字段",
        ToastState.ToastType.SUCCESS,
        2000L
    )
    // 映射应用日志
    LogUtil.info("IntentAI", "$appliedCount 个字段映射应用完成，关闭映射对话框")
}

fun cancelFieldMapping(
    aiFieldMappingDialogShown: MutableState<Boolean>,
    aiFieldMappings: MutableState<List<FieldMapping>>
) {
    // Closes the dialog and empties the mapping list without applying anything.
    setBooleanState(aiFieldMappingDialogShown, false)
    setListState(aiFieldMappings, emptyList())
    // 取消日志
    LogUtil.info("IntentAI", "用户取消字段映射")
}

fun clearMappingState(viewModel: ItemDetailViewModel) {
    // Archive status is toggled first, then the archive dialog is dismissed.
    viewModel.toggleArchiveStatus()
    viewModel.dismissArchiveDialog()
}

@Composable
fun ClearButton(viewModel: ItemDetailViewModel) {
    // 归档按钮
    val onArchiveClick = remember(viewModel) { { clearMappingState(viewModel) } }
    // Clicking toggles archive status and then dismisses the archive dialog.
    TextButton(
        onClick = onArchiveClick,
        colors = ButtonDefaults.textButtonColors(
            contentColor = Color(0xFF1565C0)
        ),
        content = ItemDetailComposables.archiveConfirmLambda
    )
}

fun closeMappingPanel(viewModel: ItemDetailViewModel) {
    // The action menu is closed after entering edit mode.
    viewModel.enterEditMode()
    // Hides the more-actions menu.
    viewModel.setMoreMenuVisible(false)
}

@Composable
fun MappingActionButton(viewModel: ItemDetailViewModel) {
    // 取消删除按钮
    val onCancelClick = remember(viewModel) { viewModel::hideDeleteDialog }
    // Clicking only hides the delete dialog.
    TextButton(
        onClick = onCancelClick,
        content = ItemDetailComposables.cancelDeleteLambda
    )
}

fun openNewItemScreen(viewModel: ItemDetailViewModel, navigator: Navigator) {
    // 跳转到新增物品页面
    viewModel.setMoreMenuVisible(false)
    // replace swaps this screen for a new-item screen instead of pushing one, so going back does
    // not return to the current detail screen.
    navigator.replace(ItemDetailScreen(null, ItemDetailMode.New))
}
