/*
 * Shows aggregated purchase, usage and waste figures per item for the chosen type and period, with
 * search, sort and filters. Every StateFlow of StatisticsViewModel is collected into Compose
 * state, so any change there recomposes the screen. Each change made from the tabs, search field,
 * time range selector, sort controls, active chip and filter sheet runs through reload. reload
 * raises the scroll-to-top flag before it calls the view model. Four LaunchedEffects react to list
 * scrolling, search expansion, loading and search text. Rows appear only once category indexes
 * have loaded, and tapping one pushes ItemDetailScreen.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush

import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.sortFilterIcon
import app.ui.statistics.TimeRangeSelector
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.TimeRange
import com.tc.recordanything.presenter.viewmodel.StatisticsSort
import com.tc.recordanything.presenter.viewmodel.StatisticsViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.Spacing
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.ui.component.listitem.ItemTypeTabs
import com.tc.recordanything.ui.component.listitem.UsageFilterSheet
import com.tc.recordanything.util.NumberFormatUtils
import org.jetbrains.compose.resources.painterResource

/**
 * 统计复盘: purchase, usage and waste figures per item name for one item type, over a year, a
 * month, a custom range or all time. [showTotalWaste] is set by the home screen's all-time figures
 * and opens the screen on the whole history instead of the current month.
 */
class StatisticsScreen(private val showTotalWaste: Boolean = false) : Screen {

    /**
     * ModalBottomSheet, used for the sort sheet below, requires this Material 3 opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Used both to leave the screen from the top bar and to push an item's detail screen from
        // a row.
        val navigator = LocalNavigator.currentOrThrow
        // Built once per screen entry, so the visit is logged and the range preset only on opening,
        // not again after coming back from an item.
        val viewModel = rememberScreenModel {
            recordStatsView()
            // When showTotalWaste is false, no range call is made and the view model keeps its own
            // starting range.
            StatisticsViewModel().also { if (showTotalWaste) it.setDateRangeAll() }
        }
        // Each collected flow below triggers recomposition of this content whenever the view model
        // emits a new value.
        val uiState by viewModel.uiStateFlow.collectAsState()
        val templateId by viewModel.templateIdFlow.collectAsState()
        val categoryIndexes by viewModel.categoryIndexFlow.collectAsState()
        val counts by viewModel.countsFlow.collectAsState()
        val selectedYear by viewModel.selectedYearFlow.collectAsState()
        val selectedMonth by viewModel.selectedMonthFlow.collectAsState()
        val isCustomRange by viewModel.customRangeEnabledFlow.collectAsState()
        val startYear by viewModel.customStartYearFlow.collectAsState()
        val startMonth by viewModel.customStartMonthFlow.collectAsState()
        val startDay by viewModel.customStartDayFlow.collectAsState()
        val endYear by viewModel.customEndYearFlow.collectAsState()
        val endMonth by viewModel.customEndMonthFlow.collectAsState()
        val endDay by viewModel.customEndDayFlow.collectAsState()
        val filters by viewModel.filtersFlow.collectAsState()
        val summary by viewModel.summaryFlow.collectAsState()
        val sort by viewModel.sortFlow.collectAsState()
        val ascending by viewModel.ascendingFlow.collectAsState()

        // This one state object drives the list and is what the scroll and scroll-to-top effects
        // watch and move.
        val listState = rememberLazyListState()
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusRequester = remember { FocusRequester() }
        // isSearchExpanded, hasText and scrollToTop are kept as MutableState objects rather than
        // delegated, so helper functions can be handed them to read and write .value.
        val isSearchExpanded = remember { mutableStateOf(false) }
        val hasText = remember { mutableStateOf(false) }
        val scrollToTop = remember { mutableStateOf(false) }
        // The loading effect outlives single recompositions, so it reads uiState through this
        // holder to see the latest value instead of the one captured at launch.
        val uiStateHolder = rememberUpdatedState(uiState)
        var showFilterSheet by remember { mutableStateOf(false) }
        var showSortSheet by remember { mutableStateOf(false) }
        // Keyed on the view model, so the handler is built once and rebuilt only if the view model
        // instance changes; onOrderChange below follows the same rule.
        val onSearchChange = remember(viewModel) { createSearchTextHandler(viewModel) }
        val onOrderChange = remember(viewModel) { createOrderChangeHandler(viewModel) }
        // Every change that reloads the list brings it back to the top once the new data is in.
        val reload: (() -> Unit) -> Unit = { change -> setScrollToTopFlag(scrollToTop); change() }
        // Declaration order here is the order of the rows in the sort sheet; each entry pairs a
        // sort with the composable that draws its label.
        val sortOptions = listOf(
            StatisticsSort.ByPurchaseAmount to StatisticsScreenSingletons.purchaseAmountLambda,
            StatisticsSort.ByWasteValue to StatisticsScreenSingletons.overageFeeLambda,
            StatisticsSort.ByUsageQuantity to StatisticsScreenSingletons.usageCountLambda,
            StatisticsSort.ByPurchaseCount to StatisticsScreenSingletons.purchaseCountLambda
        )

        // Keyed on the list state, so it is launched once and keeps running while the list exists.
        LaunchedEffect(listState) { observeScrollIndex(listState, keyboardController, isSearchExpanded) }
        // Re-launched every time the search row opens or closes.
        LaunchedEffect(isSearchExpanded.value) { requestSearchFocus(focusRequester, isSearchExpanded) }
        // Re-launched on each flip of isLoading, including the switch back to false once new data
        // has arrived.
        LaunchedEffect(uiState.isLoading) { scrollToTopWhenLoaded(listState, uiStateHolder, scrollToTop) }
        // hasText decides whether the clear icon appears in the search field.
        LaunchedEffect(filters.search) { updateHasText(filters.search, hasText) }

        SafeTopScaffold(
            title = "统计复盘",
            onBack = { navigator.pop() },
            actions = {
                Card(
                    onClick = { isSearchExpanded.value = !isSearchExpanded.value },
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    colors = CardDefaults.cardColors(containerColor = StatisticsColors.backgroundColor),
                    content = StatisticsScreenSingletons.searchIconLambda
                )
                IconButton(onClick = { showFilterSheet = true }) {
                    // The tint turns to the filter-active colour whenever any filter is set, so
                    // the icon signals filtering even while the sheet is closed.
                    Icon(
                        painterResource(Res.drawable.sortFilterIcon),
                        "筛选",
                        Modifier.size(24.dp),
                        tint = if (filters.hasActiveFilters) AppColors.filterActive else AppColors.iconNormal
                    )
                }
            }
        ) { innerPadding, _ ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(Brush.verticalGradient(listOf(AppColors.backgroundStart, AppColors.backgroundEnd)))
            ) {
                // counts is passed to the tabs alongside the selected template id; switching tabs
                // goes through reload like every other list change.
                ItemTypeTabs(templateId, { id -> reload { viewModel.setTemplateId(id) } }, counts)
                // The search field is composed only while expanded, so focus can be requested only
                // after the row has appeared.
                AnimatedVisibility(isSearchExpanded.value) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The field shows filters.search from the view model rather than local
                        // text, so each keystroke makes a round trip through onSearchChange.
                        OutlinedTextField(
                            value = filters.search,
                            onValueChange = { text -> reload { onSearchChange(text) } },
                            modifier = Modifier.weight(1f).focusRequester(focusRequester),
                            placeholder = { Text("搜索物品名称") },
                            trailingIcon = if (hasText.value) {
                                { IconButton(onClick = { reload { onSearchChange("") } }, content = StatisticsScreenSingletons.clearIconLambda) }
                            } else null,
                            singleLine = true,
                            shape = RoundedCornerShape(Spacing.mediumLarge),
                            colors = pastelOutlinedTextFieldColors()
                        )
                        // Closing hides the row and the keyboard but leaves filters.search
                        // untouched, so the search keeps narrowing the list.
                        TextButton(onClick = {
                            isSearchExpanded.value = false
                            keyboardController?.hide()
                        }) { StatisticsScreenSingletons.closeButtonLambda() }
                    }
                }
                // The year, month and custom-range callbacks all reload. A click on the custom
                // range calls disableCustomRange.
                TimeRangeSelector(
                    selectedYear = selectedYear,
                    selectedMonth = selectedMonth,
                    onYearChange = { year -> reload { viewModel.setYear(year) } },
                    onMonthChange = { month -> reload { viewModel.setMonth(month) } },
                    isCustomRange = isCustomRange,
                    startYear = startYear,
                    startMonth = startMonth,
                    startDay = startDay,
                    endYear = endYear,
                    endMonth = endMonth,
                    endDay = endDay,
                    onDateRangeConfirmed = { sy, sm, sd, ey, em, ed -> reload { viewModel.setCustomDateRange(sy, sm, sd, ey, em, ed) } },
                    onCustomRangeClick = { reload { viewModel.disableCustomRange() } },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
                // Three figures always show. A fourth, total/remaining, is added only when
                // totalStockDisplay is non-null, and the equal weights split the width into three
                // or four parts.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    SummaryFigure("花费", NumberFormatUtils.formatMoney(summary.totalSpending), Modifier.weight(1f))
                    SummaryFigure("浪费", NumberFormatUtils.formatMoney(summary.wasteValue), Modifier.weight(1f))
                    SummaryFigure("购买次数", summary.purchaseCount.toString(), Modifier.weight(1f))
                    if (summary.totalStockDisplay != null) {
                        // For example, totalStockDisplay "10" and totalRemainingDisplay "3" show
                        // as "10/3".
                        SummaryFigure("总量/余量", "${summary.totalStockDisplay}/${summary.totalRemainingDisplay}", Modifier.weight(1f))
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The button's text is the label composable of the current sort, found in
                    // sortOptions.
                    TextButton(onClick = { showSortSheet = true }) {
                        // first throws if sort is not one of the four options listed in
                        // sortOptions.
                        sortOptions.first { it.first == sort }.second()
                        Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(16.dp))
                    }
                    // Tapping sends the opposite of the current direction. The arrow points up for
                    // ascending and down for descending.
                    IconButton(onClick = { reload { onOrderChange(!ascending) } }) {
                        Icon(
                            if (ascending) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                            if (ascending) "升序" else "降序",
                            Modifier.size(18.dp),
                            tint = StatisticsColors.secondaryColor
                        )
                    }
                    // The chip mirrors hideInactiveThisMonth, and each tap sends its negation.
                    FilterChip(
                        selected = filters.hideInactiveThisMonth,
                        onClick = { reload { viewModel.setHideInactive(!filters.hideInactiveThisMonth) } },
                        label = { Text("只看本期活跃") }
                    )
                    // The weighted spacer pushes the reset button to the end of the row.
                    Spacer(Modifier.weight(1f))
                    if (filters.hasActiveFilters) {
                        TextButton(onClick = { reload { viewModel.resetAllFilters() } }, content = StatisticsScreenSingletons.resetButtonLambda)
                    }
                }
                Box(modifier = Modifier.fillMaxSize()) {
                    // Copied into a local val because a delegated property cannot be smart-cast,
                    // while the local can be treated as non-null inside the branch below.
                    val indexes = categoryIndexes
                    // While category indexes are still null, the list is forced empty so the
                    // spinner shows instead of rows.
                    val shown = if (indexes == null) emptyList() else uiState.aggregatedItems
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        if (indexes != null) {
                            // Rebuilt on each recomposition with the current period, so rows see
                            // the same range as the selector. A row click opens the item's detail
                            // in View mode.
                            val itemContent = StatisticsItemContent(
                                shown, indexes, templateId, selectedYear, selectedMonth, isCustomRange,
                                startYear, startMonth, startDay, endYear, endMonth, endDay
                            ) { item -> navigator.push(ItemDetailScreen(item.item_id, ItemDetailMode.View)) }
                            // aggregateKey keeps each row's identity when sorting reorders the
                            // list, and the keys must be unique within shown.
                            items(shown.size, key = { shown[it].aggregateKey }) { index -> itemContent(this, index) }
                        }
                    }
                    // An empty list shows a spinner while loading or while indexes are null. It
                    // shows "暂无统计数据" only when both are settled, for example isLoading false with
                    // indexes loaded and zero items.
                    if (shown.isEmpty()) {
                        if (uiState.isLoading || indexes == null) {
                            CircularProgressIndicator(Modifier.align(Alignment.Center), color = AppColors.primary)
                        } else {
                            Text("暂无统计数据", Modifier.align(Alignment.Center), color = StatisticsColors.tertiaryColor)
                        }
                    }
                }
            }
        }

        // The sort sheet exists only while showSortSheet is true, and dismissing it by swipe or by
        // tapping outside just clears the flag.
        if (showSortSheet) {
            ModalBottomSheet(
                onDismissRequest = { showSortSheet = false },
                containerColor = AppColors.cardBackground,
                dragHandle = StatisticsScreenSingletons.dividerLambda
            ) {
                // Header row: the title takes the spare width, and the close button sits at the
                // end.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("排序方式", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = { showSortSheet = false }) { StatisticsScreenSingletons.closeButtonLambda() }
                }
                // A tick marks the current sort. Choosing an option reloads with it and closes the
                // sheet in the same click.
                sortOptions.forEach { (option, label) ->
                    DropdownMenuItem(
                        text = label,
                        onClick = {
                            reload { viewModel.setSort(option) }
                            showSortSheet = false
                        },
                        trailingIcon = if (option == sort) {
                            { Icon(Icons.Filled.Check, null, tint = AppColors.primary) }
                        } else null
                    )
                }
                // Leaves room below the last option.
                Spacer(Modifier.height(24.dp))
            }
        }

        // Each path is reduced to its deepest id with lastOrNull, which gives null for an empty
        // path. Incoming paths drop null entries before they reach the view model.
        if (showFilterSheet) {
            // selectedTime is YEARLY only when no month is selected and MONTHLY otherwise, with no
            // separate value for a custom range. Reset both clears filters and closes the sheet,
            // while the other selections leave it open.
            UsageFilterSheet(
                selectedCategoryId = filters.categoryPath.lastOrNull(),
                selectedLocationId = filters.locationPath.lastOrNull(),
                selectedStorageId = filters.storagePath.lastOrNull(),
                selectedItemStatus = filters.itemStatus,
                showArchived = filters.showArchived,
                onDismiss = { showFilterSheet = false },
                onReset = {
                    reload { viewModel.resetAllFilters() }
                    showFilterSheet = false
                },
                onCategorySelected = { path -> reload { viewModel.selectCategoryPath(path.filterNotNull()) } },
                onLocationSelected = { path -> reload { viewModel.setLocationPath(path.filterNotNull()) } },
                onStorageSelected = { path -> reload { viewModel.setStoragePath(path.filterNotNull()) } },
                onItemStatusSelected = { status -> reload { viewModel.setItemStatus(status) } },
                onShowArchivedChange = { show -> reload { viewModel.setShowArchived(show) } },
                // Only the current item type's category tree, beside locations (4) and storage (5).
                categoryIndexes = categoryIndexes?.let { it.copy(trees = it.trees.filterKeys { k -> k == templateId || k == 4L || k == 5L }) },
                selectedTime = if (selectedMonth == null) TimeRange.YEARLY else TimeRange.MONTHLY
            )
        }
    }
}

/** One figure of the summary row above the list. */
@Composable
private fun SummaryFigure(label: String, value: String, modifier: Modifier = Modifier) {
    // The card's width comes from the caller's modifier, here an equal weight in the summary row.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = StatisticsColors.surfaceColor),
        border = BorderStroke(1.dp, StatisticsColors.borderColor)
    ) {
        // The value is drawn above its label, both centred.
        Column(Modifier.fillMaxWidth().padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The value is limited to a single line.
            Text(value, color = StatisticsColors.primaryColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
            Text(label, color = StatisticsColors.tertiaryColor, style = MaterialTheme.typography.labelSmall)
        }
    }
}
