/*
 * Helpers for the item detail screen that flip dialog and focus flags, switch tabs, send text for
 * AI recognition and apply the recognised fields to the item being edited. All screen state
 * arrives as Compose MutableState, so each helper changes the caller's state by assigning to it.
 * In the AI flow, launchAiRecognition runs the send on the IO dispatcher, toggleFieldSelection
 * builds the set of chosen field keys, and clearFieldSelection or resetFieldSelection then applies
 * or dismisses the mappings and empties that set. applyAiFieldMappings copies the view model's
 * current item and attributes, applies each selected mapping to those copies, and writes the
 * results back in one pass.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import product.Item
import product.ItemAttribute

fun setDialogVisible(visibleState: MutableState<Boolean>, visible: Boolean) {
    visibleState.value = visible
}

fun isMappingDialogVisible(visibleState: MutableState<Boolean>): Boolean = readVisibleFlag(visibleState)

fun setMappingDialogVisible(visibleState: MutableState<Boolean>, visible: Boolean) {
    setVisibleFlag(visibleState, visible)
}

fun onOpenDateUpdated(
    state: ToastState,
    adjustOpenDateDialogShown: MutableState<Boolean>,
    updatedItem: Item
) {
    setDialogVisible(adjustOpenDateDialogShown, false)
    state.show("开封日期已更新", ToastState.ToastType.SUCCESS, 2000L)
}

fun hideKeyboardIfMappingDialogOpen(
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    hasFocusedField: MutableState<Boolean>
) {
    // Acts only while a field holds focus, so it does nothing when called with no focused field;
    // clearing the flag makes a repeat call do nothing as well.
    if (readVisibleFlag(hasFocusedField)) {
        controller?.hide()
        manager.clearFocus()
        setVisibleFlag(hasFocusedField, false)
    }
}

fun closeAiDialog(
    model: AIDialogViewModel,
    aiVisible: MutableState<Boolean>
) {
    setAiDialogVisible(aiVisible, false)
    model.reset()
    LogUtil.Interface.d("ItemDetailScreen", "关闭AI对话框")
}

fun onTabSelected(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    coroutineScope: CoroutineScope,
    viewModel: ItemDetailViewModel,
    hasFocusedField: MutableState<Boolean>,
    pagerState: PagerState,
    index: Int
) {
    // With force = true, focus is cleared even if the focused element would otherwise keep it, so
    // no text field stays focused after the tab change.
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    setVisibleFlag(hasFocusedField, false)
    // The page animation runs in its own coroutine, so selectTab below updates the view model
    // right away, before the scroll finishes.
    coroutineScope.launch { pagerState.animateScrollToPage(index) }
    viewModel.selectTab(index)
    UsageStatsManager.record("item_detail_tab_switch")
}

private suspend fun recognizeAiInput(
    aiModel: AIDialogViewModel,
    toastState: ToastState,
    mappingVisibleState: MutableState<Set<String>>
) {
    // The typed text is sent for recognition; the recognised fields come back through the
    // model's attributeMappingsFlow.
    aiModel.onSendMessage()
}

fun logAiFieldsDetected(fields: List<FieldMapping>) {
    LogUtil.Interface.d(
        "ItemDetailScreen",
        "AI识别到字段，准备显示映射对话框: ${fields.size}个字段"
    )
}

fun clearFieldSelection(
    viewModel: ItemDetailViewModel,
    selectedAiFieldKeys: MutableState<Set<String>>
) {
    // The selected keys are handed over before the set is emptied, so the next mapping dialog
    // opens with nothing ticked.
    viewModel.applyFieldMappings(selectedAiFieldKeys.value)
    selectedAiFieldKeys.value = emptySet()
}

fun resetFieldSelection(
    viewModel: ItemDetailViewModel,
    selectedAiFieldKeys: MutableState<Set<String>>
) {
    viewModel.dismissFieldMappings()
    selectedAiFieldKeys.value = emptySet()
}

fun toggleFieldSelection(
    selectedFieldsState: MutableState<Set<String>>,
    fieldKey: String,
    isChecked: Boolean
) {
    // A new set is built and assigned instead of mutating the current one, because the state only
    // sees assignments. Example: {"a"} with "b" checked becomes {"a","b"}; unchecking a key that
    // is absent leaves an equal set.
    val newSet = selectedFieldsState.value.toMutableSet()
    if (isChecked) {
        newSet.add(fieldKey)
    } else {
        newSet.remove(fieldKey)
    }
    selectedFieldsState.value = newSet
}

fun submitAiInput(
    aiModel: AIDialogViewModel,
    item: Item,
    itemAttributes: List<ItemAttribute>,
    inputText: String
) {
    aiModel.onSendMessage(item, itemAttributes)
}

fun launchAiRecognition(
    coroutineScope: CoroutineScope,
    aiModel: AIDialogViewModel,
    toastState: ToastState,
    mappingVisibleState: MutableState<Set<String>>
) {
    // Runs on the IO dispatcher instead of the caller's dispatcher.
    coroutineScope.launch(context = kotlinx.coroutines.Dispatchers.IO) {
        recognizeAiInput(
            aiModel = aiModel,
            toastState = toastState,
            mappingVisibleState = mappingVisibleState
        )
    }
}

fun applyAiFieldMappings(
    selectedFields: Set<String>,
    availableFields: List<FieldMapping>,
    viewModel: ItemDetailViewModel
) {
    // A snapshot of the state when called; every update below starts from this item and attribute
    // list.
    val state = viewModel.state.value
    val originalItem = state.item
    var updatedItem = originalItem
    // A mutable copy, so applyAttr can change it without touching the state's list until
    // updateAttributes.
    val updatedAttributes = state.itemAttributes.toMutableList()

    val logger = LogUtil.Interface
    logger.d("IntentAI", "=== 开始应用AI字段映射 ===")
    logger.d("IntentAI", "选中字段: $selectedFields")
    logger.d("IntentAI", "可用字段: ${availableFields.map { it.key }}")

    var hasShelfLifeUpdate = false
    var hasExpirationDateUpdate = false
    var hasProductionDateUpdate = false

    var appliedFieldsCount = 0
    // Loops over availableFields in their own order, so selected keys with no matching field are
    // ignored. Example: selected {"shelf_life","brand"} with available keys [name, shelf_life]
    // applies only shelf_life, giving a count of 1 and setting hasShelfLifeUpdate.
    availableFields.forEach { field ->
        if (field.key in selectedFields) {
            // Each apply gets the item returned by the previous one, so the changes build on each
            // other.
            updatedItem = field.apply(updatedItem, true)
            field.applyAttr?.invoke(updatedAttributes, true)
            appliedFieldsCount++
            logger.d("IntentAI", "应用AI字段: ${field.displayName}")

            // 检查是否有保质期相关字段被更新
            when (field.key) {
                "shelf_life" -> hasShelfLifeUpdate = true
                "expiration_date" -> hasExpirationDateUpdate = true
                "production_date" -> hasProductionDateUpdate = true
            }
        }
    }

    // The item is written first, then the attributes, then the paths are rebuilt from the updated
    // item.
    viewModel.updateItem { updatedItem }
    viewModel.updateAttributes(updatedAttributes)
    viewModel.initializePathsFromItem(updatedItem)

    // 如果有保质期相关字段更新，同步UI状态
    if (hasShelfLifeUpdate || hasExpirationDateUpdate || hasProductionDateUpdate) {
        logger.d("IntentAI", "检测到保质期相关字段更新，同步UI状态")
        // Any one of the three expiry-related keys switches input to Direct mode before the expiry
        // UI is synced.
        viewModel.changeExpiryInputMode(ExpiryInputMode.Direct)
        viewModel.syncExpiryUiState()
    }

    logger.d("IntentAI", "AI字段映射应用完成，更新了${appliedFieldsCount} 个字段")
}

@Composable
fun getTitleForMode(mode: ItemDetailMode, isEditing: Boolean = false): String {
    return when (mode) {
        ItemDetailMode.New -> "新建物品"

        ItemDetailMode.Edit -> "编辑物品"

        ItemDetailMode.View -> if (isEditing) "物品编辑中"
        else "物品详情"
    }
}
