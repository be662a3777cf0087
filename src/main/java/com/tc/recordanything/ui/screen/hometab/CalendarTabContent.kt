/*
 * Shows items by expiry date in a month grid and a list below it, with controls to filter, search
 * and discard. ExpiryCalendarViewModel exposes four StateFlows that are collected here: list and
 * calendar state, filters, the selected type and per-type counts. A LaunchedEffect feeds
 * CategoryDataManager's categories through CategoryCollector, which receives the repository, the
 * view model and categoryPath, the holder whose indexes the filter sheet shows. Local state holds
 * which dialog or sheet is open and which item is waiting for discard confirmation. A non-null
 * uiState.error opens an error dialog.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Res
import app.resources.sortFilterIcon
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.TimeRange
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.CompactLayerCard
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.ui.component.common.time.CalendarCellComposables
import com.tc.recordanything.ui.component.common.time.CalendarMonthGrid
import com.tc.recordanything.ui.component.common.time.DailySummary
import com.tc.recordanything.ui.component.common.time.YearPickerDialog
import com.tc.recordanything.ui.component.listitem.ItemTypeTabs
import com.tc.recordanything.ui.component.listitem.UsageFilterSheet
import com.tc.recordanything.ui.screen.ItemDetailScreen
import com.tc.recordanything.util.DateTimeUtils
import org.jetbrains.compose.resources.painterResource
import product.Item

/**
 * 过期日历 tab: the month grid marks each day with the items expiring on it; below it the month's
 * (or the tapped day's) items, each opening its detail and offering 丢弃. Search, type tabs and
 * the filter sheet narrow what is shown; the refresh icon reloads.
 */
@Composable
fun CalendarTabContent(viewModel: ExpiryCalendarViewModel, toastState: ToastState) {
    val navigator = LocalNavigator.currentOrThrow
    val uiState by viewModel.uiState.collectAsState()
    val filterState by viewModel.filterState.collectAsState()
    val itemTypeId by viewModel.itemTypeId.collectAsState()
    val typeCounts by viewModel.typeCounts.collectAsState()
    // Remembered so one repository lives as long as this composable, and it is handed to the
    // category collector.
    val repository = remember { CategoryRepository() }
    // Starts with empty index maps, so the filter sheet can open before any categories arrive and
    // then shows no trees.
    val categoryPath = remember { mutableStateOf(CategoryRepository.CategoryIndexes(emptyMap(), emptyMap(), emptyMap())) }
    var showFilterSheet by remember { mutableStateOf(false) }
    var showYearPicker by remember { mutableStateOf(false) }
    // The item waiting for discard confirmation; non-null shows the confirm dialog.
    var discarding by remember { mutableStateOf<Item?>(null) }

    // Keyed on Unit, so collection starts once and is cancelled only when this composable leaves
    // composition.
    LaunchedEffect(Unit) {
        CategoryDataManager.categoriesFlow.collect(CategoryCollector(repository, viewModel, categoryPath))
    }

    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("过期日历", Modifier.weight(1f), color = AppColors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = { showFilterSheet = true }) {
                Icon(
                    painterResource(Res.drawable.sortFilterIcon), "筛选", Modifier.size(24.dp),
                    tint = if (filterState.hasActiveFilters) AppColors.primary else AppColors.textSecondary
                )
            }
            // The refresh button reloads through the view model without touching any filter.
            IconButton(onClick = viewModel::refresh, content = CalendarTabComposables.refreshIcon)
        }
        ItemTypeTabs(itemTypeId, viewModel::onItemTypeChange, typeCounts)
        // The text shown is the view model's searchQuery, and each edit is passed on through
        // SearchQueryUpdater.
        OutlinedTextField(
            value = filterState.searchQuery,
            onValueChange = SearchQueryUpdater(viewModel),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = CalendarTabComposables.searchPlaceholderText,
            leadingIcon = CalendarTabComposables.searchIcon,
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = pastelOutlinedTextFieldColors()
        )
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                // Rebuilt only when calendarData changes. Each item becomes a DailySummary with
                // its name, its daysToExpire as a Double and the unit 天.
                val summaries = remember(uiState.calendarData) {
                    uiState.calendarData.mapValues { (_, list) -> list.map { DailySummary(it.itemName, it.daysToExpire.toDouble(), "天") } }
                }
                // Month stepping wraps at the year's edges. From year Y month 1, previous goes to
                // Y-1 month 12. From month 12, next goes to Y+1 month 1. Other months just step by
                // one in the same year.
                CalendarMonthGrid(
                    year = uiState.currentYear,
                    month = uiState.currentMonth,
                    dailySummaryMap = summaries,
                    selectedDate = uiState.selectedDate,
                    onDateSelected = OnDateSelectedFunction(viewModel),
                    onPrevMonth = {
                        if (uiState.currentMonth == 1) viewModel.changeMonth(uiState.currentYear - 1, 12)
                        else viewModel.changeMonth(uiState.currentYear, uiState.currentMonth - 1)
                    },
                    onNextMonth = {
                        if (uiState.currentMonth == 12) viewModel.changeMonth(uiState.currentYear + 1, 1)
                        else viewModel.changeMonth(uiState.currentYear, uiState.currentMonth + 1)
                    },
                    onTitleClick = { showYearPicker = true },
                    cardLambda = CalendarCellComposables.cellConfigLambda,
                )
            }
            item {
                // With a selected day, the header reads month and day plus the count of
                // filteredItems. Without one, it reads 本月到期 plus the same count.
                val date = uiState.selectedDate
                Text(
                    if (date != null) "${date.monthNumber}月${date.dayOfMonth}日到期（${uiState.filteredItems.size}）"
                    else "本月到期（${uiState.filteredItems.size}）",
                    Modifier.padding(top = 8.dp), color = AppColors.textPrimary, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // The empty text is suppressed while loading, so during a load with no items neither
            // the text nor any row shows.
            if (uiState.filteredItems.isEmpty() && !uiState.isLoading) {
                item { Text("暂无到期物品", Modifier.padding(vertical = 24.dp), color = AppColors.textSecondary) }
            }
            // Keyed by item_id, which must be unique within filteredItems.
            items(uiState.filteredItems, key = { it.item_id }) { item ->
                ExpiryItemRow(
                    item = item,
                    daysLeft = viewModel.daysFromToday(item.expiration_date ?: 0L),
                    onClick = { navigator.push(ItemDetailScreen(item.item_id, ItemDetailMode.View)) },
                    onDiscard = { discarding = item }
                )
            }
        }
    }

    if (showFilterSheet) {
        // The sheet offers the selected type's category tree besides locations (4) and storage (5).
        val indexes = categoryPath.value
        // If itemTypeId is itself 4 or 5, the set holds just two entries.
        val keep = setOf(itemTypeId, 4L, 5L)
        // Arguments are positional, so their order must follow UsageFilterSheet's parameters.
        // Reset clears filters and closes the sheet, while path, status and archive choices leave
        // it open.
        UsageFilterSheet(
            filterState.selectedCategoryId,
            filterState.selectedLocationId,
            filterState.selectedStorageId,
            filterState.selectedItemStatus,
            filterState.showArchived,
            { showFilterSheet = false },
            { viewModel.resetFilters(); showFilterSheet = false },
            { viewModel.selectCategory(it.filterNotNull()) },
            { viewModel.selectLocation(it.filterNotNull()) },
            { viewModel.selectStorageMethod(it.filterNotNull()) },
            viewModel::selectItemStatus,
            viewModel::setShowArchived,
            indexes.copy(trees = indexes.trees.filterKeys { it in keep }),
            TimeRange.MONTHLY
        )
    }

    // Choosing a year keeps the current month and changes only the year.
    if (showYearPicker) {
        YearPickerDialog(uiState.currentYear, { year -> viewModel.changeMonth(year, uiState.currentMonth) }, { showYearPicker = false })
    }

    // Confirming clears the pending item first, which closes the dialog. It then asks the view
    // model to discard the item and shows a success toast with the item's name.
    discarding?.let { item ->
        AlertDialog(
            onDismissRequest = { discarding = null },
            title = CalendarTabComposables.confirmDiscardText,
            text = { Text("确定丢弃「${item.name}」吗？") },
            confirmButton = {
                TextButton(onClick = {
                    discarding = null
                    viewModel.discardItem(item)
                    toastState.show("已丢弃 ${item.name}", ToastState.ToastType.SUCCESS)
                }, content = CalendarTabComposables.discardButton)
            },
            dismissButton = { TextButton(onClick = { discarding = null }, content = CalendarTabComposables.cancelButton) },
        )
    }

    // Shown whenever uiState.error is non-null. Dismissing and confirming both call the same
    // ClearSelectedDateFunction handler.
    uiState.error?.let { message ->
        AlertDialog(
            onDismissRequest = ClearSelectedDateFunction(viewModel),
            title = CalendarTabComposables.errorText,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = ClearSelectedDateFunction(viewModel), content = CalendarTabComposables.confirmButton) },
        )
    }
}

/** One expiring item: name, expiry date and days left, with a 丢弃 button. */
@Composable
private fun ExpiryItemRow(item: Item, daysLeft: Int, onClick: () -> Unit, onDiscard: () -> Unit) {
    // A negative daysLeft means expired. For example, -3 reads 已过期3天, 0 reads 今天到期 and 5 reads
    // 5天后到期.
    val expired = daysLeft < 0
    CompactLayerCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.name, color = AppColors.textPrimary, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The status text is joined to the formatted date with a middle dot, and it turns
                // red only once expired.
                Text(
                    "${DateTimeUtils.formatDate(item.expiration_date)} · " +
                        if (expired) "已过期${-daysLeft}天" else if (daysLeft == 0) "今天到期" else "${daysLeft}天后到期",
                    color = if (expired) AppColors.errorRed else AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The button only marks the item for confirmation, while a tap elsewhere on the card
            // opens the item's detail.
            TextButton(onClick = onDiscard, content = CalendarTabComposables.discardButton)
        }
    }
}
