/*
 * Draws a horizontally scrolling row of category tabs inside a card, each labelled with a name and
 * an item count, and reports taps through onItemTypeChange. ItemTypeTabs fetches the name–id pairs
 * and finds the index whose id equals selectedId. TabsContent passes that index to
 * ScrollableTabRow and its indicator, while TabItems compares each tab's own id with selectedId to
 * style it. The component keeps no selection state of its own: the caller must feed the tapped id
 * back in as selectedId for the highlight and indicator to move.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ProductCategories
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.Spacing

@Composable
fun ItemTypeTabs(
    selectedId: Long,
    onItemTypeChange: (Long) -> Unit,
    itemTypeCounts: Map<Long, Int>
) {
    val tabs = ProductCategories.getNameToIdList()
    // indexOfFirst returns -1 when no pair's id matches, which TabsContent turns into 0. For
    // example, with ids [3, 7, 9] and selectedId 7, the index is 1.
    val selectedIndex = tabs.indexOfFirst { it.second.toLong() == selectedId }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Spacing.small),
        colors = CardDefaults.cardColors(containerColor = AppColors.swatch16)
    ) {
        TabsContent(
            selectedIndex = selectedIndex,
            tabs = tabs,
            selectedId = selectedId,
            itemTypeCounts = itemTypeCounts,
            onItemTypeChange = onItemTypeChange
        )
    }
}

@Composable
private fun ColumnScope.TabsContent(
    selectedIndex: Int,
    tabs: List<Pair<String, Long>>,
    selectedId: Long,
    itemTypeCounts: Map<Long, Int>,
    onItemTypeChange: (Long) -> Unit
) {
    // The index given here is the tab the row scrolls into view. Zero edge padding and an empty
    // divider keep the tabs flush with the card's edges.
    ScrollableTabRow(
        selectedTabIndex = if (selectedIndex >= 0) selectedIndex else 0,
        containerColor = Color.Transparent,
        contentColor = AppColors.swatch1,
        edgePadding = 0.dp,
        indicator = { tabPositions ->
            // An unmatched id falls back to the first tab, as for the row itself
            TabIndicator(if (selectedIndex >= 0) selectedIndex else 0, tabPositions)
        },
        divider = {},
        tabs = {
            TabItems(tabs, selectedId, itemTypeCounts, onItemTypeChange)
        }
    )
}

@Composable
private fun TabIndicator(selectedIndex: Int, tabPositions: List<TabPosition>) {
    // Scoping to TabRowDefaults brings the tabIndicatorOffset modifier into reach. That modifier
    // sizes and slides the bar to match the TabPosition at selectedIndex, so the index must lie
    // within tabPositions.
    with(TabRowDefaults) {
        Indicator(
            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedIndex]),
            height = 3.dp,
            color = AppColors.swatch1
        )
    }
}

@Composable
private fun TabItems(
    tabs: List<Pair<String, Long>>,
    selectedId: Long,
    itemTypeCounts: Map<Long, Int>,
    onItemTypeChange: (Long) -> Unit
) {
    tabs.forEach { (name, id) ->
        val isSelected = selectedId == id
        // Ids absent from itemTypeCounts still get a tab, labelled with a count of 0.
        val itemCount = itemTypeCounts[id] ?: 0

        Tab(
            selected = isSelected,
            onClick = { onItemTypeChange(id) },
            modifier = Modifier.background(
                if (isSelected) {
                    // The 10% tint is keyed on the id comparison, not on the index, so it marks
                    // the same tab as the indicator only when selectedId is found in the list.
                    AppColors.swatch1.copy(alpha = 0.1f)
                } else {
                    Color.Transparent
                }
            ),
            text = {
                TabLabel(isSelected, name, itemCount)
            },
            selectedContentColor = AppColors.swatch1,
            unselectedContentColor = AppColors.swatch34,
        )
    }
}

@Composable
private fun TabLabel(isSelected: Boolean, name: String, count: Int) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = name,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            ),
            color = if (isSelected) AppColors.swatch1 else AppColors.swatch34
        )
        // The count sits below the name in parentheses, in a fixed 10sp size. It is drawn at 80%
        // opacity when its tab is selected.
        Text(
            text = "($count)",
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 10.sp,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
            ),
            color = if (isSelected)
                AppColors.swatch1.copy(alpha = 0.8f)
            else
                AppColors.swatch36
        )
    }
}
