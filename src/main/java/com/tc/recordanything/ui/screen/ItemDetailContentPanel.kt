/*
 * Composables for the item detail screen. ItemDetailContentPanel feeds the current item and
 * editing flag into UnitStockInfoCard and routes its callbacks to view-model updates or to state
 * the caller owns. DuplicateBarcodeWarningContent draws a card reporting how many items share the
 * barcode and offers three actions, each forwarded to a model-level handler. Two private helpers
 * close the file: one keeps the unit-stock helper flag in memory and in stored preferences, the
 * other passes the navigator to the model.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.itemdetail.UnitStockInfoCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Binds the item card to the view model: field edits go to model handlers, while the
 * unit-stock helper flag and field focus go to state held by the caller.
 */
@Composable
internal fun ItemDetailContentPanel(
    model: ItemDetailViewModel,
    showUnitStockHelper: MutableState<Boolean>,
    scope: CoroutineScope,
    dao: UserPreferenceDao,
    guideState: GuideState,
    onPurchaseQuantityGuide: () -> Unit,
    onUnitConversionGuide: () -> Unit,
    uiStateHolder: State<ItemDetailViewModel.ItemDetailState>,
    hasFocusedField: MutableState<Boolean>
) {
    // Item and editing flag come from the same state holder, so the card's content and editability
    // match a single state snapshot.
    val item = getUiState(uiStateHolder).item
    val isEditing = getUiState(uiStateHolder).isEditing
    // Quantity arrives as a number and is turned into a Long before reaching the model. Unit and
    // conversion-rate edits go through model.updateItem with a copy of the item that changes only
    // that field. The two guide callbacks are passed only while editing and are null otherwise, so
    // the card gets no guide handler in read-only mode. Focus changes go to updateFlag together
    // with the caller's hasFocusedField.
    UnitStockInfoCard(
        item = item,
        isEditable = isEditing,
        onQuantityChanged = { model.updateQuantity(it.toLong()) },
        onQuantityUnitChanged = { unit -> model.updateItem { it.copy(quantity_unit = unit) } },
        onUsageUnitChanged = model::setUsageUnit,
        onUnitConversionRateChanged = { rate -> model.updateItem { it.copy(unit_conversion_rate = rate) } },
        onUseRecordTypeChanged = model::setRecordType,
        availableUnits = getUiState(uiStateHolder).availableUnits,
        unitMenuEnabled = showUnitStockHelper.value,
        onBooleanChanged = { visible -> updateDuplicateAlertSetting(showUnitStockHelper, scope, dao, visible) },
        guideState = guideState,
        onQuantityFocused = if (getUiState(uiStateHolder).isEditing) onPurchaseQuantityGuide else null,
        onRateFocused = if (getUiState(uiStateHolder).isEditing) onUnitConversionGuide else null,
        onVisibilityChanged = { focused -> updateFlag(hasFocusedField, focused) }
    )
}

/**
 * Shows a warning card built from the duplicate-item count in the UI state and three stacked
 * buttons whose handlers take the model and, for viewing, the navigator.
 */
@Composable
internal fun DuplicateBarcodeWarningContent(
    uiStateHolder: State<ItemDetailViewModel.ItemDetailState>,
    model: ItemDetailViewModel,
    navigator: Navigator
) {
    // The gradient runs top to bottom from swatch5 to swatch6. The clip is applied before the
    // background so the gradient is drawn inside the 24dp rounded corners.
    val gradient = Brush.verticalGradient(listOf(AppColors.swatch5, AppColors.swatch6))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(gradient)
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 64dp circular badge holding a 32sp emoji, centred above the title.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(Color(0xFFFFF3E0), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("📦", fontSize = 32.sp)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "发现重复条码",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = AppColors.swatch32
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The count is the size of duplicateItems in the current state, so with two matching
            // items the message shows 2.
            val message = "系统中已存在 ${getUiState(uiStateHolder).duplicateItems.size} 个使用相同条码的物品。"
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
                color = AppColors.swatch34,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(24.dp))

            // The three actions are spaced 12dp apart. Their labels come from shared lambdas in
            // ItemDetailComposables.
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The primary action hands the navigator to the model through showDuplicateItems.
                Button(
                    onClick = { showDuplicateItems(model, navigator) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.swatch1),
                    content = ItemDetailComposables.viewExistingLambda
                )

                // The outlined secondary action calls revertChanges on the model. Its border uses
                // the same colour as its text at half opacity.
                OutlinedButton(
                    onClick = { revertChanges(model) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.swatch1),
                    border = BorderStroke(1.dp, AppColors.swatch1.copy(alpha = 0.5f)),
                    content = ItemDetailComposables.continueEntryLambda
                )

                // The text-only action passes the model to onCancelEdit2.
                TextButton(
                    onClick = { onCancelEdit2(model) },
                    modifier = Modifier.fillMaxWidth(),
                    content = ItemDetailComposables.cancelPrimaryLambda
                )
            }
        }
    }
}

/**
 * Updates the in-memory unit-stock helper flag and persists the same value through the DAO on the
 * given scope.
 */
private fun updateDuplicateAlertSetting(
    showUnitStockHelper: MutableState<Boolean>,
    scope: CoroutineScope,
    dao: UserPreferenceDao,
    visible: Boolean
) {
    // The in-memory flag is set first, so the next recomposition already sees the new value
    // without waiting for the stored write.
    showUnitStockHelper.value = visible
    // The write runs on the caller's scope, so a scope that is already cancelled skips it. The
    // stored value always matches the value set just above under this key.
    scope.launch { dao.setBoolean("sp_key_unit_stock_helper_visible", visible) }
}

/**
 * Passes the navigator to onDuplicateDialogViewItems on the model.
 */
private fun showDuplicateItems(model: ItemDetailViewModel, navigator: Navigator) { model.onDuplicateDialogViewItems(navigator) }
