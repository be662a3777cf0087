/*
 * Renders one page of the item detail pager, choosing what to show from tabIndex. Tab 0 stacks
 * editable cards for basic info, usage, content, price and expiry. Tab 1 shows
 * ItemDetailTabContent. Tab 2 shows the custom attribute editor, whose callbacks call straight
 * into the view model. Screen state comes in through the uiState holder and is read with
 * getUiState, while clicks and edits go back out through ItemDetailViewModel calls.
 * customTabLazyList builds the attribute list body: a placeholder when there are no attributes,
 * otherwise one keyed row per attribute.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.itemdetail.EditableCard
import com.tc.recordanything.ui.component.itemdetail.TabContent
import com.tc.recordanything.ui.component.itemdetail.UsageFrequencyCard
import com.tc.recordanything.ui.component.itemdetail.UsageProgressCard
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Most parameters serve only tab 0. Tab 1 uses only model and uiState, and tab 2 uses model,
 * uiState and hasFocusedField.
 */
@Composable
internal fun PagerScope.ItemDetailPager(
    model: ItemDetailViewModel,
    isNewItem: Boolean,
    isUnsetUseRecordType: Boolean,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    basicInfoExpanded: MutableState<Boolean>,
    guideState: GuideState,
    hasFocusedField: MutableState<Boolean>,
    showUnitStockHelper: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    userPreferences: UserPreferenceDao,
    onPurchaseQuantityGuide: () -> Unit,
    onUnitConversionGuide: () -> Unit,
    navigator: Navigator,
    tabIndex: Int
) {
    // Only indices 0, 1 and 2 render content. Any other value, for example 3, reaches the else
    // branch and leaves the page empty.
    when (tabIndex) {
        // Tab 0 passes every parameter except tabIndex on to ItemDetailTabBody, inside a
        // TabContent with 12dp horizontal padding.
        0 -> {
            TabContent(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp)
            ) {
                ItemDetailTabBody(
                    model = model,
                    isNewItem = isNewItem,
                    isUnsetUseRecordType = isUnsetUseRecordType,
                    uiState = uiState,
                    basicInfoExpanded = basicInfoExpanded,
                    guideState = guideState,
                    hasFocusedField = hasFocusedField,
                    showUnitStockHelper = showUnitStockHelper,
                    coroutineScope = coroutineScope,
                    userPreferences = userPreferences,
                    onPurchaseQuantityGuide = onPurchaseQuantityGuide,
                    onUnitConversionGuide = onUnitConversionGuide,
                    navigator = navigator
                )
            }
        }
        1 -> {
            TabContent(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp)
            ) {
                ItemDetailTabContent(model, uiState)
            }
        }
        2 -> {
            // The state is read once here and handed to CustomTabContent as a plain value, while
            // tabs 0 and 1 pass the State holder itself.
            val state = getUiState(uiState)
            // 稳定化 lambda / callback 引用，避免在 recomposition 中每次创建新对象
            val onAddAttribute = remember(model) { { model.showAddAttribute() } }
            // A bound method reference captures this exact model instance, which is why it must be
            // rebuilt when the model changes.
            val onValueChange = remember(model) { model::updateAttributeValue }
            val onDelete = remember(model) { model::removeAttribute }
            val onHandleReorder = remember(model) { model::moveAttribute }
            // Created once with no keys, so the same lambda survives every recomposition; it still
            // works because it captures the hasFocusedField state holder and writes through it, not
            // a snapshot of its value.
            val onFocusChange = remember { { it: Boolean -> setFlag(hasFocusedField, it) } }

            // Unlike tabs 0 and 1, this tab is not wrapped in TabContent, so no 12dp horizontal
            // padding is added here.
            CustomTabContent(
                uiState = state,
                viewModel = model,
                onAddAttribute = onAddAttribute,
                onValueChange = onValueChange,
                onDelete = onDelete,
                onHandleReorder = onHandleReorder,
                onFocusChange = onFocusChange
            )
        }
        else -> {}
    }
}

/**
 * Lays out the cards from top to bottom in a fixed order, separated by spacers of the inset
 * height. Each EditableCard gets the current isEditing flag and a click callback remembered per
 * model.
 */
@Composable
private fun ColumnScope.ItemDetailTabBody(
    model: ItemDetailViewModel,
    isNewItem: Boolean,
    isUnsetUseRecordType: Boolean,
    uiState: State<ItemDetailViewModel.ItemDetailState>,
    basicInfoExpanded: MutableState<Boolean>,
    guideState: GuideState,
    hasFocusedField: MutableState<Boolean>,
    showUnitStockHelper: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    userPreferences: UserPreferenceDao,
    onPurchaseQuantityGuide: () -> Unit,
    onUnitConversionGuide: () -> Unit,
    navigator: Navigator
) {
    Spacer(modifier = Modifier.height(12.dp))
    // A click on the basic info card goes through onBasicInfoClick, which writes a log line before
    // entering edit mode.
    EditableCard(
        isEditing = getUiState(uiState).isEditing,
        onClick = remember(model) { { onBasicInfoClick(model) } }
    ) {
        BasicInfoSection(
            model = model,
            uiStateHolder = uiState,
            basicInfoExpanded = basicInfoExpanded,
            guideState = guideState,
            hasFocusedField = hasFocusedField
        )
    }
    // The inset is read once and reused for every gap between cards, so all the gaps have the same
    // height.
    val inset = ComponentSizes.inset
    Spacer(modifier = Modifier.height(inset))
    // The usage card and its trailing spacer appear only when isNewItem is false; the spacer sits
    // inside the branch so hiding the card leaves no doubled gap.
    if (!isNewItem) {
        // isUnsetUseRecordType picks between the progress view, which needs only the item, and the
        // frequency view, which also needs total and monthly counts.
        if (isUnsetUseRecordType) {
            UsageProgressCard(item = getUiState(uiState).item)
        } else {
            UsageFrequencyCard(
                item = getUiState(uiState).item,
                totalUsage = getUiState(uiState).totalUsageCount,
                monthlyUsage = getUiState(uiState).monthlyUsageCount,
                modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(modifier = Modifier.height(inset))
    }
    // This card calls enterEditMode directly, without the log line that the basic info card's
    // handler adds.
    EditableCard(
        isEditing = getUiState(uiState).isEditing,
        onClick = remember(model) { { model.enterEditMode() } }
    ) {
        ItemDetailContentPanel(
            model = model,
            showUnitStockHelper = showUnitStockHelper,
            scope = coroutineScope,
            dao = userPreferences,
            guideState = guideState,
            onPurchaseQuantityGuide = onPurchaseQuantityGuide,
            onUnitConversionGuide = onUnitConversionGuide,
            uiStateHolder = uiState,
            hasFocusedField = hasFocusedField
        )
    }
    // 价格卡片前也添加间距
    Spacer(modifier = Modifier.height(inset))
    EditableCard(
        isEditing = getUiState(uiState).isEditing,
        onClick = remember(model) { { onPriceCardClick(model) } }
    ) {
        // ItemDetailSection gets the State holder, not a snapshot, so it reads the current state
        // itself.
        ItemDetailSection(
            model = model,
            uiState = uiState,
            hasFocusedField = hasFocusedField
        )
    }
    Spacer(modifier = Modifier.height(inset))
    EditableCard(
        isEditing = getUiState(uiState).isEditing,
        onClick = remember(model) { { onExpiryCardClick(model) } }
    ) {
        // This is the only card in the tab that receives the navigator.
        ExpiryInfoCardSection(viewModel = model, navigator = navigator, uiState = uiState)
    }
}

private val onNoOp: (Boolean) -> Unit = {}

private fun distinctPendingMappings(
    uiState: State<ItemDetailViewModel.ItemDetailState>
): List<FieldMapping> {
    return getUiState(uiState).pendingMappingFields.distinctBy { it.key }
}

/**
 * Returns a LazyListScope builder instead of emitting items itself. Because state is captured when
 * this is called, the caller must build a new builder to show a changed attribute list.
 */
internal fun customTabLazyList(
    state: ItemDetailViewModel.ItemDetailState,
    reorderState: ReorderableLazyListState,
    model: ItemDetailViewModel,
    onValueChange: (String, String) -> Unit,
    onDelete: (String) -> Unit
): LazyListScope.() -> Unit = {
    if (state.itemAttributes.isEmpty()) {
        // An empty attribute list produces exactly one item, the placeholder.
        item { EmptyAttributesPlaceholder(state) }
    } else {
        // The list is held in a local so the key lambda and the row lambda both use the same list.
        val attributes = state.itemAttributes
        // Keys come from attribute_id, which lets rows keep their identity when they are
        // reordered. Lazy lists require unique keys, so duplicate ids fail. The row lambda ignores
        // the item value and passes its index together with the whole list to renderAttributeItem.
        itemsIndexed(
            attributes,
            key = { _, item -> item.attribute_id }
        ) { index, _ -> renderAttributeItem(attributes, reorderState, state, model, onValueChange, onDelete, index) }
    }
}

/**
 * fillParentMaxSize makes the box fill the list's viewport. The 88dp bottom padding moves the
 * centred text up, away from the lower part of the viewport.
 */
@Composable
private fun LazyItemScope.EmptyAttributesPlaceholder(state: ItemDetailViewModel.ItemDetailState) {
    Box(
        modifier = androidx.compose.ui.Modifier
            .fillParentMaxSize()
            .padding(bottom = 88.dp),
        contentAlignment = Alignment.Center
    ) {
        // In edit mode the message adds a hint about the add button in the lower-right corner.
        // Otherwise it only says that there are no custom attributes.
        Text(
            text = if (state.isEditing) "暂无自定义属性，点击右下角按钮添加" else "暂无自定义属性",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Click handler for the basic info card. It logs before calling enterEditMode.
 */
private fun onBasicInfoClick(model: ItemDetailViewModel) {
    LogUtil.log("ItemDetailScreen", "点击基础信息卡片，进入编辑模式")
    model.enterEditMode()
}
