/*
 * Shows usage records for one item type on a calendar, with type tabs, a summary bar, a search
 * field, a month calendar and a record list, plus the dialogs that edit or withdraw a record.
 * UsageCalendarViewModel holds the data as flows that are collected here, and user actions call
 * its setters so the flows change and the screen recomposes. Local remembered state chooses which
 * dialog appears after the scaffold. Every edit or withdrawal goes through ItemRepository in a
 * coroutine and then calls model.refreshData, so the calendar, list and counts reload. Deleting
 * from the event dialog hands its record to the withdrawal confirmation rather than acting at
 * once.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.rememberLifecycleEvent
import com.tc.recordanything.ui.component.common.guide.GuideHost
import com.tc.recordanything.ui.component.common.guide.rememberGuideState
import com.tc.recordanything.ui.component.common.time.YearPickerDialog
import com.tc.recordanything.ui.component.listitem.ItemTypeTabs
import com.tc.recordanything.ui.component.listitem.UsageFilterSheet
import com.tc.recordanything.ui.component.listitem.UsageSummaryBar
import com.tc.recordanything.ui.component.use.UsageDialog
import com.tc.recordanything.util.currentLocalDateTime
import com.tc.recordanything.util.log.LogUtil

import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

import product.Item
import product.UsageRecord

import app.resources.Res
import app.resources.sortFilterIcon

/**
 * Takes no constructor arguments, so all of its state lives in the screen model, in remembered
 * state or in repositories injected through Koin.
 */
class UsageCalendarScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // rememberScreenModel keeps one UsageCalendarViewModel for this screen's entry in the
        // navigator, so the model survives recomposition.
        val model = rememberScreenModel { UsageCalendarViewModel() }
        val uiState by model.uiState.collectAsState()
        val filterState by model.filterState.collectAsState()
        val selectedTime by model.selectedTime.collectAsState()
        // Kept as a State object rather than a delegated value, so ItemTypeSelectionEffect and the
        // produceState key can read the current type through value.
        val selectedItemType = model.itemTypeId.collectAsState()
        val typeCounts by model.categoryCounts.collectAsState()
        // Keyed on model, so ItemTypeTabs gets the same callback reference on every recomposition,
        // and a new handler is built only if the model instance changes.
        val onItemTypeChange = remember(model) { ItemTypeChangeHandler(model)::invoke }

        // The filter icon takes the active colour whenever any filter in filterState is set,
        // including a search query if hasActiveFilters counts it.
        val filterButtonColor =
            if (filterState.hasActiveFilters) AppColors.filterActive else AppColors.iconNormal
        // Runs on every recomposition of Content, not only when the filter state changes.
        LogUtil.d(
            "UsageCalendarScreen",
            "筛选按钮颜色: " + (if (filterState.hasActiveFilters) "激活" else "默认")
        )

        val categoryRepository = koinInject<CategoryRepository>()
        // Stays null until the category indexes of the selected type load (again on each type
        // change), and the filter sheet receives that null in the meantime.
        val categoryIndexes by produceState<CategoryRepository.CategoryIndexes?>(null, selectedItemType.value) {
            // produceState restarts this coroutine whenever selectedItemType.value changes, which
            // cancels a load still running for the previous type.
            value = model.loadCategoryIndexes()
        }
        val usageSummary by model.usageSummary.collectAsState()

        // The Unit key makes this run once each time the screen enters composition, not on
        // recompositions.
        LaunchedEffect(Unit) {
            UsageStatsManager.record("usage_calendar_open")
        }
        // The records, counts and summary follow the type of the tab shown on entering.
        LaunchedEffect(Unit) { ItemTypeSelectionEffect(model, selectedItemType).invoke(this) }

        // Each new selectedTime, for example one set through UsageSummaryBar, restarts this effect
        // and reloads the summary for that time.
        LaunchedEffect(selectedTime) {
            model.loadUsageSummary(selectedTime)
        }

        val lifecycleEvent = rememberLifecycleEvent(tag = "Product")
        // The effect restarts on every lifecycle event, but only ON_RESUME refreshes the data.
        // This is what reloads the list after returning from ItemDetailScreen.
        LaunchedEffect(lifecycleEvent) {
            if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
                model.refreshData()
            }
        }

        val userPreferenceDao = koinInject<UserPreferenceDao>()
        val guideState = rememberGuideState()
        // Starts as true. checkLeftSwipeGuide receives this state with the preference DAO, and the
        // guide effect below restarts whenever its value changes.
        val hasShownLeftSwipeGuide = remember { mutableStateOf(true) }
        LaunchedEffect(Unit) {
            checkLeftSwipeGuide(hasShownLeftSwipeGuide, userPreferenceDao)
        }
        // Start the guide once records are available; it marks itself shown when it starts.
        val uiStateHolder = rememberUpdatedState(uiState)
        LaunchedEffect(uiState.filteredRecords, hasShownLeftSwipeGuide.value) {
            triggerLeftSwipeGuide(hasShownLeftSwipeGuide, guideState, userPreferenceDao, uiStateHolder)
        }

        // Quantity-based record being edited
        var editingRecord by remember { mutableStateOf<UsageRecord?>(null) }
        // Event-based record whose time is being edited
        var editingEvent by remember { mutableStateOf<UsageRecordWithItem?>(null) }
        // Only the delete action of the event dialog sets this. A non-null value shows the
        // withdrawal confirmation.
        var recordToDelete by remember { mutableStateOf<UsageRecordWithItem?>(null) }
        var showYearPicker by remember { mutableStateOf(false) }
        // Coroutines launched here are cancelled when Content leaves composition, so a pending
        // save or withdrawal may not reach its refreshData call.
        val scope = rememberCoroutineScope()
        val itemRepository = koinInject<ItemRepository>()

        GuideHost(guideState) {
            SafeTopScaffold(
                title = "使用记录",
                onBack = { navigator.pop() },
                actions = {
                    IconButton(onClick = {
                        model.setShowFilterSheet(true)
                        UsageStatsManager.record("usage_filter_click")
                    }) {
                        Icon(
                            painterResource(Res.drawable.sortFilterIcon),
                            "筛选",
                            Modifier.size(24.dp),
                            tint = filterButtonColor
                        )
                    }
                    IconButton(onClick = { model.resetFilters() }) {
                        Icon(Icons.Default.Refresh, contentDescription = "重置")
                    }
                }
            ) { innerPadding, _ ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .background(
                            Brush.verticalGradient(
                                listOf(AppColors.backgroundStart, AppColors.backgroundEnd)
                            )
                        )
                ) {
                    // The tab counts come from model.categoryCounts, and a tab change goes through
                    // the remembered handler.
                    ItemTypeTabs(selectedItemType.value, onItemTypeChange, typeCounts)
                    // Changing the time in the summary bar updates selectedTime, which drives the
                    // effect that loads the summary.
                    UsageSummaryBar(selectedTime, model::setSelectedTime, usageSummary)
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        item {
                            SearchHeader(
                                filterState.searchQuery,
                                model::updateSearchQuery,
                                Modifier.padding(horizontal = 0.dp)
                            )
                        }
                        item {
                            // The current date is used only when no date is selected, so the
                            // calendar then highlights today.
                            val now = currentLocalDateTime()
                            CalendarSection(
                                uiState.currentYear,
                                uiState.currentMonth,
                                uiState.calendarData,
                                uiState.selectedDate
                                    ?: LocalDate(now.year, now.monthNumber, now.dayOfMonth),
                                { date ->
                                    model.selectDate(date)
                                    // Recorded after the model has been told the new date, for
                                    // every date tap.
                                    UsageStatsManager.record("usage_date_change")
                                },
                                model::setYearMonth,
                                {
                                    // Only opens the dialog; the year change itself happens in
                                    // YearPickerDialog's callback below.
                                    showYearPicker = true
                                    LogUtil.i("UsageCalendarScreen", "显示年份选择器")
                                }
                            )
                        }
                        item {
                            UsageRecordsList(
                                uiState.filteredRecords,
                                uiState.selectedDate,
                                guideState,
                                { record ->
                                    LogUtil.d(
                                        "UsageCalendarScreen",
                                        "跳物品详情 item_id:" + record.item_id
                                    )
                                    // The detail screen opens in View mode, and popping back to
                                    // this screen fires ON_RESUME, which refreshes the records.
                                    navigator.push(ItemDetailScreen(record.item_id, ItemDetailMode.View))
                                },
                                { record ->
                                    if (record.usage_type == "USAGE_EVENT") {
                                        /**
                                         * Records whose usage_type is USAGE_EVENT only get their
                                         * time edited. Every other type opens the quantity dialog.
                                         */
                                        LogUtil.d(
                                            "UsageCalendarScreen",
                                            "按次使用物品，弹出时间编辑对话框: " + record.item_name
                                        )
                                        editingEvent = record
                                    } else {
                                        LogUtil.d(
                                            "UsageCalendarScreen",
                                            "按量使用物品，弹出编辑对话框: " + record.item_name
                                        )
                                        // Rebuilds a UsageRecord positionally from the joined row.
                                        // The argument order must match UsageRecord's constructor,
                                        // and the tenth argument is passed as null.
                                        editingRecord = UsageRecord(
                                            record.id,
                                            record.record_id,
                                            record.item_id,
                                            record.used_quantity,
                                            record.quantity_unit,
                                            record.usage_type,
                                            record.usage_details,
                                            record.usage_date,
                                            record.related_attribute_id,
                                            null,
                                            record.created_at,
                                            record.updated_at,
                                            record.archived,
                                            record.archived_at
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }

        // Picking a year keeps the current month. With month 3 shown, picking year Y calls
        // setYearMonth(Y, 3). Dismissing clears the flag.
        if (showYearPicker) {
            YearPickerDialog(
                uiState.currentYear,
                { year -> model.setYearMonth(year, uiState.currentMonth) },
                { showYearPicker = false }
            )
        }

        // The sheet's visibility lives in the model's filterState, not in local state, so it is
        // closed through setShowFilterSheet.
        if (filterState.showFilterSheet) {
            UsageFilterSheet(
                filterState.selectedCategoryId,
                filterState.selectedLocationId,
                filterState.selectedStorageId,
                filterState.selectedItemStatus,
                filterState.showArchived,
                { model.setShowFilterSheet(false) },
                {
                    // Filters are cleared before the sheet is hidden, so the sheet closes on the
                    // reset selection.
                    model.resetFilters()
                    model.setShowFilterSheet(false)
                },
                model::selectCategory,
                model::selectLocation,
                model::selectStorage,
                model::selectItemStatus,
                model::setShowArchived,
                categoryIndexes,
                selectedTime
            )
        }

        // Confirming withdraws the record in a coroutine. The dialog stays open until the
        // withdrawal and refresh finish, and cancel or dismiss only clear the pending record.
        recordToDelete?.let { item ->
            AlertDialog(
                onDismissRequest = { recordToDelete = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            scope.launch {
                                // Refreshing after the withdrawal completes keeps the withdrawn
                                // record from reappearing in the reloaded list.
                                itemRepository.withdrawUsageRecord(item)
                                model.refreshData()
                                recordToDelete = null
                            }
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.error
                        )
                    ) {
                        Text("撤回")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { recordToDelete = null }) {
                        Text("取消")
                    }
                },
                title = { Text("撤回使用记录") },
                text = { Text("确定要撤回此次\"" + item.item_name + "\"的使用记录吗？") }
            )
        }

        // loadedItem is remembered inside this branch and starts null each time a record opens, so
        // UsageDialog appears only after the item has been fetched.
        editingRecord?.let { record ->
            var loadedItem by remember { mutableStateOf<Item?>(null) }
            // Keyed on item_id, so opening a record for another item fetches that item again.
            LaunchedEffect(record.item_id) {
                loadedItem = itemRepository.getItemById(record.item_id)
            }
            loadedItem?.let { item ->
                UsageDialog(
                    item,
                    record,
                    {
                        editingRecord = null
                        LogUtil.d("UsageDialog", "对话框关闭")
                    },
                    { _ ->
                        LogUtil.d("UsageDialog", "使用记录更新成功")
                        // Reloads before clearing editingRecord, so the list shows the updated
                        // quantity once the dialog closes.
                        model.refreshData()
                        editingRecord = null
                    }
                )
            }
        }

        // The three callbacks save a new time, hand the record to withdrawal, or just close the
        // dialog.
        editingEvent?.let { record ->
            EditUsageEventDialog(
                record,
                { time ->
                    scope.launch {
                        // The time update finishes before the refresh and before the dialog
                        // closes. If the scope is cancelled first, the dialog stays open.
                        itemRepository.updateUsageTime(record, time)
                        model.refreshData()
                        editingEvent = null
                    }
                },
                {
                    // The record moves to the confirmation dialog and the edit dialog closes, so
                    // only one of the two dialogs shows at a time.
                    recordToDelete = record
                    editingEvent = null
                },
                { editingEvent = null }
            )
        }

        // Any non-null error in uiState shows this dialog. Dismissing it or pressing the button
        // calls clearError, which hides it.
        if (uiState.error != null) {
            AlertDialog(
                onDismissRequest = model::clearError,
                confirmButton = {
                    TextButton(onClick = model::clearError) {
                        Text("确定")
                    }
                },
                title = { Text("提示") },
                text = { Text(uiState.error!!) }
            )
        }
    }
}
