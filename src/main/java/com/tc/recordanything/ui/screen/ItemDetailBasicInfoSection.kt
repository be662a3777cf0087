/*
 * Compose pieces for an item detail screen. BasicInfoSection feeds view model state into
 * BasicInfoCard and sends each edit back to the view model. EnhancedTabRow draws three tabs whose
 * selection and indicator follow a PagerState, and it reports clicks to the caller. A private
 * helper records a usage event and writes a log line before it runs an add-attribute callback.
 * Focus changes from the card are written into a MutableState that the caller owns.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.itemdetail.BasicInfoCard
import com.tc.recordanything.util.log.LogUtil

/**
 * Name and product-image edits copy the current item through updateItem with one field changed.
 * Barcode, type and description edits go to their own view model methods.
 */
@Composable
internal fun BasicInfoSection(
    model: ItemDetailViewModel,
    uiStateHolder: State<ItemDetailViewModel.ItemDetailState>,
    // 基础信息展开状态
    basicInfoExpanded: MutableState<Boolean>,
    guideState: GuideState,
    // 是否有字段获得焦点
    hasFocusedField: MutableState<Boolean>
) {
    // Reading through the State delegate makes this composable recompose whenever the view model
    // publishes a new ItemDetailState.
    val uiState by uiStateHolder
    // Delegating to the MutableState means writing isBasicInfoExpanded updates the caller-owned
    // state, not a local copy.
    var isBasicInfoExpanded by basicInfoExpanded
    // The card holds no item state of its own: it shows uiState.item, and any change it reports
    // only appears after the view model updates uiStateHolder.
    BasicInfoCard(
        item = uiState.item,
        isEditing = uiState.isEditing,
        itemTypes = uiState.availableItemTypes,
        onNameChange = { model.updateItem { item -> item.copy(name = it) } },
        onBarcodeChange = model::updateBarcode,
        onScanBarcode = {
            LogUtil.log("Product", "请求条形码扫描")
            model.requestBarcodeScan()
        },
        onTypeSelected = model::updateItemType,
        onDescriptionChange = model::updateNote,
        onProductImageChanged = { path -> model.updateItem { it.copy(product_image = path) } },
        guideState = guideState,
        onFocusChange = { hasFocusedField.value = it }
    )
}

/**
 * Clicking a tab does not move the pager. The highlight only changes once the caller's
 * onTabSelected scrolls the pager and currentPage changes.
 */
@Composable
fun EnhancedTabRow(
    pagerState: PagerState,
    onTabSelected: (Int) -> Unit
) {
    // Each list position is the index passed to onTabSelected. The indicator looks up
    // tabPositions[currentPage], so the pager must never report a page beyond index 2.
    val tabs = listOf("基础信息", "位置与分类", "自定义信息")

    // The shadow and the background use the same shape, rounded only at the bottom, so the shadow
    // follows the rounded lower corners.
    Box(
        modifier = Modifier
            .fillMaxWidth() // 撑满整列宽度
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
            )
            .background(
                color = AppColors.CardBackgroundLight,
                shape = RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
            )

    ) {
        // The transparent container lets the Box background show through, and zero edge padding
        // keeps the first tab flush with the left edge. The empty divider drops the default line;
        // a faint line is drawn below the Box instead.
        ScrollableTabRow(
            selectedTabIndex = pagerState.currentPage,
            containerColor = Color.Transparent,
            contentColor = AppColors.textPrimary,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                // 现代化指示器

                Box(
                    modifier = Modifier
                        .tabIndicatorOffset(tabPositions[pagerState.currentPage])
                        .fillMaxWidth()
                        .height(3.dp)
                        .padding(horizontal = 16.dp)
                        .background(
                            color = AppColors.PrimaryGreen,
                            shape = RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)
                        )
                )

            },
            divider = {}
        ) {
            // Both the selected flag and the text color compare the index with currentPage. For
            // example, currentPage 1 highlights only "位置与分类".
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = {
                        onTabSelected(index)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    text = {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.labelLarge,
                            color = if (pagerState.currentPage == index)
                                AppColors.TabTextSelected
                            else
                                AppColors.textPrimary,
                            maxLines = 1
                        )
                    }
                )
            }
        }
    }

    // 底部装饰线
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color.Black.copy(alpha = 0.05f))
    )
}

/**
 * The usage event and the log line are written before onAddAttribute runs, so both are recorded
 * even if the callback then fails.
 */
private fun onAddAttributeClicked(
    onAddAttribute: () -> Unit
) {
    UsageStatsManager.record("item_detail_add_attr")
    LogUtil.log("Product", "添加属性")
    onAddAttribute()
}
