package com.tc.recordanything.ui.screen

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.ui.component.itemdetail.PurchasePriceInfoCard
import com.tc.recordanything.util.log.LogUtil

/**
 * Same effect as onFlagChange; both only set the flag.
 */
fun updateFlag(flagState: MutableState<Boolean>, value: Boolean) {
    flagState.value = value
}

/**
 * Only forwards to onDuplicateDialogContinueInput. Nothing here resets any field itself.
 */
fun revertChanges(model: ItemDetailViewModel) {
    model.onDuplicateDialogContinueInput()
}

// Asks for confirmation while unsaved edits exist; otherwise leaves the screen.
fun handleBackRequest(
    model: ItemDetailViewModel,
    manager: FocusManager,
    controller: SoftwareKeyboardController?,
    navigator: Navigator,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>
) {
    // The dialog shows only when editing and the model reports unsaved changes; a clean edit
    // session exits without asking.
    if (uiState.value.isEditing && model.hasUnsavedChanges()) {
        LogUtil.logger.log("ItemDetailScreen", "检测到未保存的变更，显示确认对话框")
        saveDialogShown.value = true
    } else {
        LogUtil.logger.log("ItemDetailScreen", "无未保存变更，直接退出")
        // Focus and keyboard are dropped and hasFocusedField is cleared before the screen is popped,
        // so no text field keeps the keyboard open over the screen beneath.
        manager.clearFocus(true)
        controller?.hide()
        hasFocusedField.value = false
        // Checked after the focus, keyboard and hasFocusedField steps, but still before pop, so edit
        // mode is left only when it is active and before the screen leaves the stack.
        if (uiState.value.isEditing) {
            model.discardUnsavedChanges()
        }
        navigator.pop()
    }
}

/**
 * Logs the tap, then enters edit mode. The price card's click handler in the pager uses it.
 */
fun onPriceCardClick(model: ItemDetailViewModel) {
    LogUtil.logger.log("ItemDetailScreen", "点击购买价格卡片，进入编辑模式")
    model.enterEditMode()
}

/**
 * Only hides the dialog. The draft and the edit mode are left as they are.
 */
fun onCancelEdit2(model: ItemDetailViewModel) {
    model.hideDialog()
}

/**
 * Saves straight away on tap. Unlike onSaveConfirmed, it neither clears focus nor hides the
 * keyboard first.
 */
@Composable
fun EditActionButton(
    model: ItemDetailViewModel
) = TextButton(
    onClick = { model.onSave() },
    content = ItemDetailComposables.saveTextLambda
)

/**
 * Swipe-back and the back button both land here, so both take the same confirm-or-leave path.
 */
fun handleBackEvent(
    model: ItemDetailViewModel,
    manager: FocusManager,
    controller: SoftwareKeyboardController?,
    navigator: Navigator,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    saveDialogShown: MutableState<Boolean>,
    hasFocusedField: MutableState<Boolean>
) {
    LogUtil.logger.log("ItemDetailScreen", "处理返回事件（侧滑或返回按钮）")
    handleBackRequest(model, manager, controller, navigator, uiState, saveDialogShown, hasFocusedField)
}

@Composable
fun ItemDetailSection(
    model: ItemDetailViewModel,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    hasFocusedField: MutableState<Boolean>
) {
    // Arguments are passed by position, so their order must follow PurchasePriceInfoCard's
    // parameter list. The last one feeds the card's focus changes into hasFocusedField, the same
    // flag the back path clears.
    PurchasePriceInfoCard(
        uiState.value.item,
        uiState.value.isEditing,
        model::updatePrice,
        model::setPurchaseDate,
        { focused -> onFlagChange(hasFocusedField, focused) }
    )
}

/**
 * Same effect as EditActionButton's click: it calls onSave with no focus or keyboard handling.
 */
fun onSaveChanges(model: ItemDetailViewModel) {
    model.onSave()
}

fun onFlagChange(flagState: MutableState<Boolean>, value: Boolean) {
    flagState.value = value
}
