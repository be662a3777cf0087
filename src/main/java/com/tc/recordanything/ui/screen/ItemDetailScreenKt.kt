/*
 * Supplies the item detail screen's pieces as top-level composables and plain click handlers that
 * take the ItemDetailViewModel, the screen's State of ItemDetailState and caller-owned
 * MutableState flags as parameters. Composables read uiState.value during composition, so they
 * recompose when the state changes, and they send edits back to the view model through method
 * references. Card clicks log and switch the view model into edit mode. The purchase quantity
 * handler starts a three-page guide unless its hint flag is set or a guide is showing, then
 * records that in user preferences on the given coroutine scope.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.guide.GuidePage
import com.tc.recordanything.ui.component.common.guide.GuideShape
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.GuideStep
import com.tc.recordanything.ui.component.common.guide.TooltipPlacement
import com.tc.recordanything.ui.component.itemdetail.CategoryLocationStorageCard
import com.tc.recordanything.ui.component.itemdetail.EditableCard
import com.tc.recordanything.ui.component.itemdetail.ExpiryInfoCard
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import product.AttributeTemplate

// Former private object ItemDetailComposables (it clashed with the public one in
// ItemDetailComposables.kt); its members are top-level functions of this file.
    @Composable
    fun ErrorMessageContent(
        uiState: State<ItemDetailViewModel.ItemDetailState>,
    ) {
        // A null errorMessage still renders a Text with an empty string rather than dropping the
        // composable.
        Text(
            text = uiState.value.errorMessage ?: "",
        )
    }

    @Composable
    fun SaveConfirmButton(
        focusManager: FocusManager,
        keyboardController: SoftwareKeyboardController?,
        viewModel: ItemDetailViewModel,
        showSaveConfirmDialog: MutableState<Boolean>,
        scrollToSaveAfterClose: MutableState<Boolean>,
    ) {
        // The click lambda passes the flag holders themselves, not their values, so
        // onSaveConfirmed sees and can change their state at click time; the label comes from the
        // shared saveTextLambda.
        TextButton(
            onClick = {
                onSaveConfirmed(
                    focusManager,
                    keyboardController,
                    viewModel,
                    showSaveConfirmDialog,
                    scrollToSaveAfterClose,
                )
            },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        ) {
            saveTextLambda()
        }
    }

    @Composable
    fun ExpiryInfoCardSection(
        viewModel: ItemDetailViewModel,
        navigator: Navigator,
        uiState: State<ItemDetailViewModel.ItemDetailState>,
    ) {
        // Reading uiState.value here subscribes this composable, so the card recomposes with the
        // current editing flag, input mode, unit and value.
        val isEditing = uiState.value.isEditing
        // 保质期卡片
        ExpiryInfoCard(
            item = uiState.value.item,
            isEditing = isEditing,
            expiryInputMode = uiState.value.expiryInputMode,
            showExpiryInput = true,
            expiryInputUnit = uiState.value.expiryInputUnit,
            expiryInputValue = uiState.value.expiryInputValue,
            onModeSelected = viewModel::changeExpiryInputMode,
            onValueInput = viewModel::onExpiryValueChange,
            onUnitInput = viewModel::onExpiryUnitChange,
            onProductionDateChange = {
                viewModel.setProductionDate(it)
                // In Calculate mode the expiry date follows the production date.
                if (uiState.value.expiryInputMode == ExpiryInputMode.Calculate) viewModel.recalculateExpiryDate()
            },
            onExpirationDateChange = viewModel::onExpiryDateChange,
            onSetReminderClick = { openReminderManagement(navigator, uiState) },
            onClose = { hideExpiryInput(viewModel) },
        )
    }

    @Composable
    fun CategoryLocationContent(
        viewModel: ItemDetailViewModel,
        uiState: State<ItemDetailViewModel.ItemDetailState>,
    ) {
        // All fields come from the same uiState.value during one composition; completions go
        // straight to the view model, with storage handled by updatePath.
        val isEditing = uiState.value.isEditing
        val productTypeId = uiState.value.item.item_type_id
        val categoryIndexes = uiState.value.categoryIndexes
        val categoryPath = uiState.value.categoryPath
        val locationPath = uiState.value.locationPath
        val storagePath = uiState.value.storagePath
        CategoryLocationStorageCard(
            isEditing = isEditing,
            productTypeId = productTypeId,
            categoryIndexes = categoryIndexes,
            categoryPath = categoryPath,
            locationPath = locationPath,
            storagePath = storagePath,
            onCategoryComplete = viewModel::updateCategoryPath,
            onLocationComplete = viewModel::updateLocationPath,
            onStorageComplete = viewModel::updatePath,
        )
    }

    /**
     * The ColumnScope receiver means this can only be called inside a Column; it lays out a 12.dp
     * top gap, then the category/location card and the media card, each followed by a
     * ComponentSizes.inset gap.
     */
    @Composable
    fun ColumnScope.ItemDetailTabContent(
        viewModel: ItemDetailViewModel,
        uiState: State<ItemDetailViewModel.ItemDetailState>,
    ) {
        Spacer(modifier = Modifier.height(12.dp))

        // 分类位置卡片
        val isEditing = uiState.value.isEditing
        // Clicks go to onCategoryLocationCardClick, which logs and calls enterEditMode.
        EditableCard(
            isEditing,
            onClick = { onCategoryLocationCardClick(viewModel) },
            content = {
                CategoryLocationContent(viewModel, uiState)
            },
        )
        Spacer(modifier = Modifier.height(ComponentSizes.inset))

        // 卡片 - 媒体信息
        val isEditing1 = uiState.value.isEditing
        // isEditing1 reads the same isEditing field as above, so both cards get the same editing
        // flag within one composition.
        EditableCard(
            isEditing1,
            onClick = { onMediaInfoCardClick(viewModel) },
            content = {
                MediaInfoCardContent(viewModel, uiState)
            },
        )
        Spacer(modifier = Modifier.height(ComponentSizes.inset))
    }

    /**
     * As a top-level val, one lambda instance is created once and reused by every
     * SaveConfirmButton.
     */
    val saveTextLambda: @Composable () -> Unit = {
        Text(
            text = "保存",
        )
    }

/**
 * 属性模板按钮点击回调
 */
private fun onAttributeTemplateClick(viewModel: ItemDetailViewModel, key: AttributeTemplate): Unit {
            // Only the template's template_id reaches the view model; its other fields are not
            // used here.
            viewModel.onAddCustomAttribute(templateId = key.template_id)
        }

/**
 * 重置点击回调
 */
private fun onResetClick(viewModel: ItemDetailViewModel): Unit {
            // Delegates entirely to resetState; no UI flags are touched.
            viewModel.resetState()
        }

/**
 * Writing the snapshot state triggers recomposition of its readers; the effect is identical to
 * setBooleanFlag.
 */
private fun writeDialogFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Read inside composition, this subscribes the caller to later changes; outside composition it
 * just returns the current value.
 */
private fun readFlag(state: State<Boolean>): Boolean {
    return state.value
}

private fun setBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Always writes false, whether or not the dialog was open.
 */
private fun dismissDialog(state: MutableState<Boolean>): Unit {
                            state.value = false
                        }

private fun openReminderManagement(navigator: Navigator, uiState: State<ItemDetailViewModel.ItemDetailState>): Unit {
                            // uiState.value is read at click time, so the pushed
                            // ReminderManagementScreen gets the current item's item_id, not the
                            // one from when the card was composed.
                            navigator.push(ReminderManagementScreen(uiState.value.item.item_id))
                        }

private fun hideExpiryInput(viewModel: ItemDetailViewModel): Unit {
                            // Closing the card only hides the expiry input; entered values stay
                            // with the view model.
                            viewModel.setExpiryInputVisible(false)
                        }

/**
 * 分类位置卡片点击回调
 */
private fun onCategoryLocationCardClick(viewModel: ItemDetailViewModel): Unit {
            // Logs first, then switches mode, the same order as onExpiryCardClick.
            LogUtil.i("ItemDetailScreen", "点击分类位置卡片，进入编辑模式")
            viewModel.enterEditMode()
        }

/**
 * 保质期卡片点击回调
 */
internal fun onExpiryCardClick(viewModel: ItemDetailViewModel): Unit {
            LogUtil.i("ItemDetailScreen", "点击保质期卡片，进入编辑模式")
            viewModel.enterEditMode()
        }

/**
 * 创建 DisposableEffect 回调
 */
private fun DisposableEffectScope.createFocusDisposable(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
): DisposableEffectResult = onDispose {
                // onDispose runs when the effect leaves composition or its keys change; focus
                // moves down before the keyboard is hidden, and a null keyboardController just
                // skips hiding.
                focusManager.moveFocus(FocusDirection.Down)
                keyboardController?.hide()
            }

/**
 * 购买数量点击回调
 */
internal fun onPurchaseQuantityClick(
    showPurchaseQuantityHint: MutableState<Boolean>,
    guideState: GuideState,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    scope: CoroutineScope,
    userPreferenceDao: UserPreferenceDao
): Unit {
                        // Guard against repeat taps: if the hint flag is already true or any guide
                        // is visible, nothing happens, so the guide never starts on top of itself.
                        if (showPurchaseQuantityHint.value || guideState.visible) return
                        // Focus is cleared with force and the keyboard hidden before the guide
                        // starts, so no text field keeps input while the overlay is up.
                        focusManager.clearFocus(force = true)
                        keyboardController?.hide()
                        // One GuideStep anchored to "purchase_quantity", highlighted with 8.dp
                        // padding in a 12.dp rounded rectangle with the tooltip below, paging
                        // through three pages: package count, package unit, and a worked example.
                        guideState.start(
                            listOf(
                                GuideStep(
                                    anchorId = "purchase_quantity",
                                    padding = 8.dp,
                                    shape = GuideShape.RoundedRect(12.dp),
                                    placement = TooltipPlacement.Bottom,
                                    pages = listOf(
                                        GuidePage(title = "买了几份包装", description = "这里不是填克数或毫升，而是填你买回来时有几份外层包装，比如 1箱、2袋、3瓶。"),
                                        GuidePage(title = "选包装单位", description = "包装单位就是你存放它时的那层单位，比如 箱、袋、瓶、盒。"),
                                        GuidePage(title = "示例", description = "比如买了 1 袋盐，就填购买数量 1、包装单位 袋。500 克这类内容留到下一步再填。")
                                    )
                                )
                            )
                        )
                        // The in-memory flag is set synchronously, so a second tap hits the guard
                        // at once, even before the preference write finishes.
                        showPurchaseQuantityHint.value = true
                        // The preference write runs on the supplied scope without blocking the
                        // click; if that scope is cancelled first, only the in-memory flag ends up
                        // set.
                        scope.launch { userPreferenceDao.setBoolean("sp_key_input_quantity", true) }
                    }
