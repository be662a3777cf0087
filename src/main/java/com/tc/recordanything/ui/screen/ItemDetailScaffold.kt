/*
 * Composables and plain handlers for the item detail screen's top bar, its discard and restore
 * confirm buttons and its action-menu commands. ItemDetailScaffold hands a caller-owned set of
 * Compose state holders to SafeTopScaffold. The back arrow runs through handleSaveClick to
 * handleBackEvent, the action row switches on mode and isEditing, and the content slot forwards
 * every holder plus padding and toastState to ItemDetailContent. Most menu handlers record a usage
 * event, close the action menu with setMoreMenuVisible(false), and then open a dialog or call the
 * view model. Dialog flags are MutableState<Boolean> values that the caller owns and that these
 * functions write directly.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Confirm button of the discard dialog: calls performDiscard and shows the label in amber, while
 * ItemDetailTextButtonTwo is its cancel partner.
 */
@Composable
fun ItemDetailTextButtonOne(viewModel: ItemDetailViewModel) {
    TextButton(
        onClick = { viewModel.performDiscard() },
        colors = ButtonDefaults.textButtonColors(
            contentColor = Color(0xFFFFA000)
        ),
        content = ItemDetailComposables.discardLambda,
    )
}

/**
 * Cancel button of the discard dialog: it only hides the dialog through hideDiscardDialog and
 * leaves the item as it is.
 */
@Composable
fun ItemDetailTextButtonTwo(viewModel: ItemDetailViewModel) {
    TextButton(
        onClick = { viewModel.hideDiscardDialog() },
        content = ItemDetailComposables.cancelDiscardLambda,
    )
}

/**
 * Confirm button of the restore dialog: calls performRestore and shows the label in blue, while
 * ItemDetailTextButtonFour cancels it.
 */
@Composable
fun ItemDetailTextButtonThree(viewModel: ItemDetailViewModel) {
    TextButton(
        onClick = { viewModel.performRestore() },
        colors = ButtonDefaults.textButtonColors(
            contentColor = Color(0xFF1976D2)
        ),
        content = ItemDetailComposables.confirmRestoreLambda,
    )
}

/**
 * Cancels the restore dialog through dismissRestoreDialog without restoring anything.
 */
@Composable
fun ItemDetailTextButtonFour(viewModel: ItemDetailViewModel) {
    TextButton(
        onClick = { viewModel.dismissRestoreDialog() },
        content = ItemDetailComposables.cancelRestoreLambda,
    )
}

/**
 * lastRecord is placed verbatim between the 【】 brackets of the question text, with no formatting
 * or fallback.
 */
@Composable
fun ConfirmRevertText(lastRecord: String) {
    Text(
        text = "确定要将物品从【${lastRecord}】状态恢复为未使用状态吗？"
    )
}

/**
 * The item detail page: top bar (back, menu / AI / save) and the tabbed content.
 */
@Composable
fun ItemDetailScaffold(
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    viewModel: ItemDetailViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    navigator: Navigator,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>,
    aiVisible: MutableState<Boolean>,
    isNewItem: Boolean,
    mode: ItemDetailMode,
    aiViewModel: AIDialogViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    fieldMappings: State<List<FieldMapping>>,
    isUnsetUseRecordType: Boolean,
    basicInfoExpanded: MutableState<Boolean>,
    guideState: GuideState,
    showUnitStockHelper: MutableState<Boolean>,
    preferenceDao: UserPreferenceDao,
    onPurchaseQuantityGuide: () -> Unit,
    onUnitConversionGuide: () -> Unit,
    operationResult: State<OperationResult?>,
    aiFieldMappingDialogShown: MutableState<Boolean>,
    aiFieldMappings: MutableState<List<FieldMapping>>,
    actionMenuShown: State<Boolean>,
    useDialogShown: MutableState<Boolean>,
    adjustOpenDateDialogShown: MutableState<Boolean>,
) {
    // The title is recomputed from mode and isEditing on each recomposition. The back arrow never
    // pops the navigator directly; it always goes through handleSaveClick, so the back logic lives
    // in one place.
    SafeTopScaffold(
        title = getTitleForMode(getUiState(uiState).mode, getUiState(uiState).isEditing),
        onBack = { 
            handleSaveClick(viewModel, focusManager, keyboardController, navigator, uiState, saveDialogShown, hasFocusedField) 
        },
        actions = { ItemDetailTopActions(viewModel, keyboardController, focusManager, uiState, aiVisible, hasFocusedField) },
        content = { paddingValues, toastState ->
            ItemDetailContent(
                keyboardController = keyboardController,
                focusManager = focusManager,
                isNewItem = isNewItem,
                mode = mode,
                model = viewModel,
                navigator = navigator,
                uiState = uiState,
                aiViewModel = aiViewModel,
                scope = scope,
                hasFocusedField = hasFocusedField,
                pagerState = pagerState,
                fieldMappings = fieldMappings,
                isUnsetUseRecordType = isUnsetUseRecordType,
                basicInfoExpanded = basicInfoExpanded,
                guideState = guideState,
                showUnitStockHelper = showUnitStockHelper,
                userPreferenceDao = preferenceDao,
                onPurchaseQuantityGuide = onPurchaseQuantityGuide,
                onUnitConversionGuide = onUnitConversionGuide,
                operationResult = operationResult,
                aiFieldMappingDialogShown = aiFieldMappingDialogShown,
                aiFieldMappings = aiFieldMappings,
                actionMenuShown = actionMenuShown,
                useDialogShown = useDialogShown,
                aiVisible = aiVisible,
                adjustOpenDateDialogShown = adjustOpenDateDialogShown,
                paddingValues = paddingValues,
                toastState = toastState,
            )
        }
    )
}

// View mode shows the menu button; edit mode shows the AI entry and save buttons.
@Composable
fun RowScope.ItemDetailTopActions(
    viewModel: ItemDetailViewModel,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    aiVisible: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>,
) {
    // Three outcomes: View mode while not editing shows only the menu button, and editing in any
    // mode shows AI plus save. A mode other than View while not editing matches neither branch, so
    // the row stays empty.
    if (getUiState(uiState).mode == ItemDetailMode.View && !getUiState(uiState).isEditing) {
        IconButton(
            onClick = { onEditClick(viewModel) },
            content = ItemDetailComposables.operationMenuIconLambda,
        )
    } else if (getUiState(uiState).isEditing) {
        // The AI button is emitted before the save button, and that order sets their left-to-right
        // placement in the row.
        IconButton(
            onClick = { onAiButtonClick(aiVisible) },
            content = ItemDetailComposables.aiEntryIconLambda,
        )
        IconButton(
            onClick = { onSaveClick(keyboardController, focusManager, viewModel, hasFocusedField) },
            content = ItemDetailComposables.saveIconLambda,
        )
    }
}

fun isAiDialogVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setAiDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

fun isUseDialogVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setUseDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * These getters and setters touch state.value directly, so any composable that reads the same
 * holder recomposes after a write.
 */
fun getBooleanValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getToggleValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getStateValue(state: State<Boolean>): Boolean {
    return state.value
}

// Fixed page count
fun getPageCount(): Int {
    return 3
}

/**
 * Only delegates to getUiState and adds no logic of its own.
 */
fun getViewModelState(state: State<ItemDetailViewModel.ItemDetailState>): ItemDetailViewModel.ItemDetailState {
    return getUiState(state)
}

fun updateAiDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    setAiDialogVisible(state, visible)
}

fun updateBooleanState(state: MutableState<Boolean>, visible: Boolean) {
    setBooleanState(state, visible)
}

fun updateListState(state: MutableState<List<String>>, list: List<String>) {
    setListState(state, list)
}

fun getItemList(state: State<List<String>>): List<String> {
    return readItemListState(state)
}

fun onEditClick(viewModel: ItemDetailViewModel) {
    // The edit/menu button sets the action-menu flag to true; the handlers for the menu actions set it
    // back to false.
    viewModel.setMoreMenuVisible(true)
}

/**
 * Closes the action menu without starting any action.
 */
fun onDismissEdit(viewModel: ItemDetailViewModel) { viewModel.setMoreMenuVisible(false) }

fun onAiButtonClick(aiVisible: MutableState<Boolean>) { 
    // The usage event is recorded before the dialog flag is set, so the count includes clicks even
    // if the dialog never composes.
    UsageStatsManager.record("item_detail_ai_click")
    LogUtil.info("ItemDetailScreen", "打开AI录入对话框")
    setAiDialogVisible(aiVisible, true) 
}

fun onSaveClick(controller: SoftwareKeyboardController?, focusManager: FocusManager, viewModel: ItemDetailViewModel, hasFocusedField: MutableState<Boolean>) {
    UsageStatsManager.record("item_detail_save")
    // With a null controller the safe call skips hiding, but focus is still cleared and the save
    // still runs.
    controller?.hide()
    focusManager.clearFocus()
    // hasFocusedField is cleared before onSave is called, since focus was just cleared above.
    setVisibleFlag(hasFocusedField, false)
    viewModel.onSave()
}

/**
 * Only resets validation state through resetValidation; it does not run the save again.
 */
fun onRetryAction(viewModel: ItemDetailViewModel) {
    viewModel.resetValidation()
}

/**
 * Differs from onAiButtonClick: it also closes the action menu and records no usage event, so it
 * suits the menu entry rather than the top-bar button.
 */
fun onOpenAiDialog(viewModel: ItemDetailViewModel, aiVisible: MutableState<Boolean>) {
    viewModel.setMoreMenuVisible(false)
    setAiDialogVisible(aiVisible, true)
    LogUtil.info("ItemDetailScreen", "打开AI录入对话框")
}

fun onAdjustOpenDateClick(viewModel: ItemDetailViewModel, adjustOpenDateDialogShown: MutableState<Boolean>) {
    // Opens the adjust-open-date dialog and closes the action menu.
    setDialogVisible(adjustOpenDateDialogShown, true)
    viewModel.setMoreMenuVisible(false)
}

/**
 * Works for any dialog whose visibility is held in a MutableState<Boolean>, for example
 * adjustOpenDateDialogShown.
 */
fun onDialogDismiss(dialogVisible: MutableState<Boolean>) {
    setDialogVisible(dialogVisible, false)
}

fun onCancelEdit(viewModel: ItemDetailViewModel) {
    viewModel.setMoreMenuVisible(false)
    // Closes the menu, then asks for the archive confirmation.
    viewModel.showArchiveDialog()
}

fun onDiscardClick(viewModel: ItemDetailViewModel) {
    UsageStatsManager.record("item_detail_action_discard")
    // The action-menu flag is cleared before the discard warning is shown.
    viewModel.setMoreMenuVisible(false)
    viewModel.showDiscardDialog()
}

/**
 * Delegates to hideDialog and touches none of the local flags.
 */
fun onCloseDialog(viewModel: ItemDetailViewModel) {
    viewModel.hideDialog()
}

fun onUseClick(viewModel: ItemDetailViewModel, uiState: State<ItemDetailViewModel.ItemDetailState>, state: ToastState, useDialogShown: MutableState<Boolean>) {
    UsageStatsManager.record("item_detail_action_use")
    // use_record_type is read from the state snapshot at click time, so a change made after the
    // click does not alter the branch chosen here.
    val rawRecords = getUiState(uiState).item.use_record_type
    // A non-zero use_record_type means a use can be logged directly; otherwise the dialog held by
    // useDialogShown is opened to collect the record instead.
    if (UsageEventHelper.isUsageEventType(rawRecords)) {
        // Both callbacks clear the action-menu flag, so it is reset whether the use event is logged or
        // fails.
        viewModel.logUsageEvent(
            onSuccess = { showUseRecordAddedToast(state, viewModel) },
            onFailure = { errorMsg -> showUseErrorToast(state, viewModel, errorMsg) }
        )
    } else {
        // useDialogShown is passed in as the use dialog's visibility flag.
        setUseDialogVisible(useDialogShown, true)
        // In this branch the menu closes at once, while in the logging branch it stays open until
        // one of the callbacks runs.
        viewModel.setMoreMenuVisible(false)
    }
}

fun showUseRecordAddedToast(state: ToastState, viewModel: ItemDetailViewModel) {
    // The success toast is given the value 2000 as its duration and the error toast 3000, so
    // errors stay on screen longer.
    state.show("使用记录已添加", ToastState.ToastType.SUCCESS, 2000)
    viewModel.setMoreMenuVisible(false)
}

fun showUseErrorToast(state: ToastState, viewModel: ItemDetailViewModel, errorMsg: String) {
    state.show(errorMsg, ToastState.ToastType.ERROR, 3000)
    viewModel.setMoreMenuVisible(false)
}

fun onDeleteClick(viewModel: ItemDetailViewModel) {
    // Recorded before the menu closes or the delete dialog opens, so the count reflects the click,
    // not a confirmed delete.
    UsageStatsManager.record("item_detail_action_delete")
    // The action-menu flag is cleared before the delete dialog is requested.
    viewModel.setMoreMenuVisible(false)
    viewModel.showDeleteDialog()
}

fun copyItemToNewScreen(navigator: Navigator, viewModel: ItemDetailViewModel, uiState: State<ItemDetailViewModel.ItemDetailState>) {
    // The source id comes from the item in the current state, so the copy uses whatever item is
    // loaded when the menu entry is tapped.
    val sourceId = getUiState(uiState).item.item_id
    LogUtil.info("Product", "拷贝，源物品ID: $sourceId")
    // replace swaps out the current screen instead of pushing a new one, so going back from the
    // copy does not return to the source item. The new screen gets null as its first argument, New
    // mode, and the source id.
    navigator.replace(ItemDetailScreen(null, ItemDetailMode.New, sourceId))
    // The menu flag is cleared on the old screen's view model after navigation has already been
    // requested.
    viewModel.setMoreMenuVisible(false)
}

/**
 * Wired as the scaffold's onBack, not to any save button. It forwards every argument unchanged to
 * handleBackEvent, so changes to back behaviour belong there.
 */
fun handleSaveClick(
    viewModel: ItemDetailViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    navigator: Navigator,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>,
) {
    handleBackEvent(viewModel, focusManager, keyboardController, navigator, uiState, saveDialogShown, hasFocusedField)
}
