/*
 * Drives a usage calendar screen: it loads every usage record once into allRecords, then narrows
 * them by item type, the displayed year and month, and the user's filters (search, category,
 * location, storage, item status, archived) to build per-day summaries and the visible record list
 * in uiState. Per-type counts in categoryCounts are rebuilt from allRecords with the same filters
 * except type and archived, so they span every month. Most loading runs in coroutines launched in
 * screenModelScope, while the filter setters recompute counts synchronously before launching
 * applyFiltersAndRefresh. Category indexes are built from categories owned by the selected type or
 * types 4 and 5, kept in uiState, and read by every filter pass.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import app.catalog.ProductCategories
import com.tc.recordanything.datamodel.usecase.SimpleFilterState
import com.tc.recordanything.datamodel.usecase.TimeRange
import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import product.Item
import product.ItemCategory

/**
 * Log tag for most messages in this class; updateItemTypeCounts logs under its own literal tag
 * instead.
 */
private const val TAG = "UsageCalendarViewModel"

class UsageCalendarViewModel : ScreenModel {
    private val itemRepository = ItemRepository()
    private val categoryRepository = CategoryRepository()
    /**
     * Only this class writes the UI state. applyFilters and applyCountFilters read categoryIndexes
     * back from it, so filtering uses whatever indexes the last updateDisplayedMonth stored, which
     * may be null before the first load finishes.
     */
    private val mutableUiState = MutableStateFlow(UsageCalendarUiState())
    val uiState: StateFlow<UsageCalendarUiState> = mutableUiState.asStateFlow()
    // 过滤状态
    private val mutableFilterState = MutableStateFlow(SimpleFilterState())
    val filterState: StateFlow<SimpleFilterState> = mutableFilterState.asStateFlow()


    /**
     * Starts at 0 until selectItemType runs. Type filtering uses exact equality, so while it is 0
     * only records whose item_type_id is 0 are shown.
     */
    private val mutableItemTypeId = MutableStateFlow<Long>(0L)
    val itemTypeId: StateFlow<Long> = mutableItemTypeId.asStateFlow()
    // 存储所有记录
    private var allRecords: List<UsageRecordWithItem> = emptyList()

    /**
     * These defaults are replaced in init by the current date. Only setYearMonth updates them
     * later. updateDisplayedMonth takes its own arguments and does not write them back, but
     * applyFiltersAndRefresh always reads these fields.
     */
    private var year = 2023
    private var month = 1

    // 物品类型数量统计的状态
    private val mutableCategoryCounts = MutableStateFlow<Map<Long, Int>>(emptyMap())
    /**
     * After a successful count, the map holds one entry for every id from ProductCategories,
     * including zero counts. After a failed count it is empty.
     */
    val categoryCounts: StateFlow<Map<Long, Int>> = mutableCategoryCounts.asStateFlow()

    // 使用汇总栏：所选时间范围与该范围内的使用汇总（与日历显示的年月无关）
    private val mutableSelectedTime = MutableStateFlow(TimeRange.MONTHLY)
    val selectedTime: StateFlow<TimeRange> = mutableSelectedTime.asStateFlow()
    /**
     * Stays all zero until loadUsageSummary first runs. Its fields are filled in order: total
     * records of the type, records in range, and the summed quantity in range.
     */
    private val mutableUsageSummary = MutableStateFlow(UsageStatistics(0, 0, 0.0))
    val usageSummary: StateFlow<UsageStatistics> = mutableUsageSummary.asStateFlow()

    /**
     * The year and month must be set before loadAllRecords, because its launched coroutine passes
     * these fields to updateDisplayedMonth.
     */
    init {
        val currentDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        year = currentDateTime.year
        month = currentDateTime.monthNumber
        // 加载所有记录
        loadAllRecords()
    }

    /**
     * 获取当前选中物品类型对应的类型 ID，找不到时返回 0
     */

    private fun resolveSelectedItemTypeId(): Long {
        // Scans the name-to-id pairs for one whose id equals the selected id, and returns that id.
        // For example, selected 7 with no pair holding 7 returns 0, so an unknown type behaves
        // like type 0 for category matching and index building.
        return ProductCategories.getNameToIdList()
            .firstOrNull { (_, id) -> id == mutableItemTypeId.value }
            ?.second ?: 0L
    }

    fun getFilterStateFlow(): StateFlow<SimpleFilterState> = filterState
    fun getCategoryCountsFlow(): StateFlow<Map<Long, Int>> = categoryCounts
    /**
     * The set always contains 4 and 5 as well as the resolved id. When the resolved id is 0, the
     * set is {0, 4, 5}. loadCategoryIndexes keeps only categories whose owner type is in this set.
     */
    fun getSelectedItemTypeIds(): Set<Long> = setOf(
        resolveSelectedItemTypeId(),
        4L, 5L
    )

    fun getItemTypeIdFlow(): StateFlow<Long> = itemTypeId
    fun getUiStateFlow(): StateFlow<UsageCalendarUiState> = uiState

    /**
     * Exact match only. No id acts as a wildcard, including 0.
     */
    fun filterByItemType(records: List<UsageRecordWithItem>, itemTypeId: Long): List<UsageRecordWithItem> {
        val filtered = records.filter { it.item_type_id == itemTypeId }
        return filtered
    }

    /**
     * A record survives only if all six checks pass. The filter state is read once, before the
     * loop, so a concurrent change does not mix two states within one pass. Category, location and
     * storage matching are delegated to CategoryFilterManager with the current uiState indexes.
     */
    private fun applyFilters(records: List<UsageRecordWithItem>): List<UsageRecordWithItem> {
        val filterState = mutableFilterState.value
        LogUtil.logger.debug(TAG,"应用界面筛选: search=${filterState.searchQuery}, category=${filterState.selectedCategoryId}, " +
                "location=${filterState.selectedLocationId}, storage=${filterState.selectedStorageId}, " +
                "itemStatus=${filterState.selectedItemStatus}")

        // The resolved id, not the raw selected id, goes to category matching, so an unknown type
        // is matched as 0.
        val itemTypeId = resolveSelectedItemTypeId()
        val filtered = records.filter { item ->
            // 搜索过滤
            val searchMatch = filterState.searchQuery.isBlank() || item.item_name.contains(filterState.searchQuery, ignoreCase = true)
            // 分类过滤
            val categoryMatch = CategoryFilterManager.matchesCategory(
                item.category_id, filterState.selectedCategoryId, uiState.value.categoryIndexes, itemTypeId
            )
            // 位置过滤
            val locationMatch = CategoryFilterManager.matchesPosition(
                item.location_id, filterState.selectedLocationId, uiState.value.categoryIndexes
            )
            // 存储过滤
            val storageMatch = CategoryFilterManager.matchesStorage(
                item.storage_method_id, filterState.selectedStorageId, uiState.value.categoryIndexes
            )
            // 物品状态过滤
            val itemStatusMatch = filterState.selectedItemStatus == null || filterByItemStatus(listOf(item), filterState.selectedItemStatus).isNotEmpty()
            // 归档状态过滤
            val archivedMatch = filterState.showArchived || item.item_archived == 0L

            searchMatch && categoryMatch && locationMatch && storageMatch && itemStatusMatch && archivedMatch
        }
        LogUtil.logger.debug(TAG,"界面筛选完成, 剩余记录数: ${filtered.size}")
        return filtered
    }

    /**
     * 应用筛选条件并刷新显示
     */
    private fun applyFiltersAndRefresh() {

        // Re-runs the full pipeline with the stored year and month. Unlike updateDisplayedMonth,
        // it keeps the selected date and leaves isLoading and categoryIndexes unchanged. Any
        // exception leaves the previous data in place and only sets error.
        screenModelScope.launch {
            LogUtil.logger.debug(TAG,"应用筛选条件并刷新")
            try {
                // 基础过滤：物品类型 -> 年月 -> 界面筛选
                val itemTypeId = mutableItemTypeId.value
                val typeFiltered = filterByItemType(allRecords, itemTypeId)
                val yearMonthFiltered = filterByYearMonth(typeFiltered, year, month)

                // 应用界面筛选条件
                val filteredRecords = applyFilters(yearMonthFiltered)

                // 生成按日期和名称分组的数据
                val groupedData = groupByDateAndName(filteredRecords, year, month)

                // 过滤当前选中日期的记录
                val finalFilteredRecords = if (mutableUiState.value.selectedDate != null) {
                    filteredRecords.filter { record ->
                        DateTimeUtils.toLocalDate(record.usage_date) == mutableUiState.value.selectedDate
                    }.also {
                        LogUtil.logger.debug(TAG,"按日期筛选后记录数量: ${it.size}")
                    }
                } else {
                    LogUtil.logger.debug(TAG,"显示当前月份记录数量: ${filteredRecords.size}")
                    filteredRecords
                }

                // 更新激活状态
                val hasActiveFilters = mutableFilterState.value.calculateHasActiveFilters()
                LogUtil.logger.debug(TAG,"筛选激活状态: $hasActiveFilters")

                // 更新 UI 状态
                mutableUiState.value = mutableUiState.value.copy(
                    currentYear = year,
                    currentMonth = month,
                    calendarData = groupedData,
                    allRecords = yearMonthFiltered,
                    filteredRecords = finalFilteredRecords,
                )

                // 更新筛选状态
                mutableFilterState.value = mutableFilterState.value.copy(
                    hasActiveFilters = hasActiveFilters
                )
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable(TAG,"筛选数据失败: ${e.message}", e)
                mutableUiState.value = mutableUiState.value.copy(
                    error = "筛选数据失败: ${e.message}"
                )
            }
        }
    }

    // 数量计算用的筛选，不含归档状态过滤
    private fun applyCountFilters(records: List<UsageRecordWithItem>): List<UsageRecordWithItem> {
        val filterState = mutableFilterState.value

        LogUtil.logger.debug(TAG,"应用数量计算筛选: search=${filterState.searchQuery}, category=${filterState.selectedCategoryId}, " +
                "location=${filterState.selectedLocationId}, storage=${filterState.selectedStorageId}, " +
                "itemStatus=${filterState.selectedItemStatus}")

        val itemTypeId = resolveSelectedItemTypeId()
        val filtered = records.filter { item ->
            // 搜索过滤
            val searchMatch = filterState.searchQuery.isBlank() || item.item_name.contains(filterState.searchQuery, ignoreCase = true)
            // 分类过滤
            val categoryMatch = CategoryFilterManager.matchesCategory(
                item.category_id, filterState.selectedCategoryId, uiState.value.categoryIndexes, itemTypeId
            )
            // 位置过滤
            val locationMatch = CategoryFilterManager.matchesPosition(
                item.location_id, filterState.selectedLocationId, uiState.value.categoryIndexes
            )
            // 存储过滤
            val storageMatch = CategoryFilterManager.matchesStorage(
                item.storage_method_id, filterState.selectedStorageId, uiState.value.categoryIndexes
            )
            // 物品状态过滤
            val itemStatusMatch = filterState.selectedItemStatus == null || filterByItemStatusForCount(listOf(item), filterState.selectedItemStatus).isNotEmpty()

            searchMatch && categoryMatch && locationMatch && storageMatch && itemStatusMatch
        }

        LogUtil.logger.debug(TAG,"数量计算筛选完成, 剩余记录数: ${filtered.size}")
        return filtered
    }
    // 根据状态筛选
    private fun filterByItemStatus(records: List<UsageRecordWithItem>, itemStatus: Int?): List<UsageRecordWithItem> {
        return when {
            itemStatus == null || itemStatus == -999999999 -> records
            itemStatus == -100 -> {
                records.filter {
                    it.item_status >= itemStatus
                }
            }
            itemStatus == 3000 -> {
                records.filter {
                    it.item_status >= itemStatus
                }
            }
            else -> {
                records.filter {
                    it.item_status == itemStatus.toLong()
                }
            }
        }
    }

    // 用于数量计算的物品状态过滤方法
    private fun filterByItemStatusForCount(records: List<UsageRecordWithItem>, itemStatus: Int?): List<UsageRecordWithItem> {
        // Used only on the counting path, with the same branches and thresholds as
        // filterByItemStatus.
        return when {
            itemStatus == null || itemStatus == -999999999 -> records
            itemStatus == -100 -> {
                records.filter {
                    it.item_status >= itemStatus
                }
            }
            itemStatus == 3000 -> {
                records.filter {
                    it.item_status >= itemStatus
                }
            }
            else -> {
                records.filter {
                    it.item_status == itemStatus.toLong()
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and reads allRecords as it is at that moment.
     * Records whose type id is not in the ProductCategories list are never counted. For example,
     * filtered types [1, 1, 2] with list ids 1, 2, 3 give {1=2, 2=1, 3=0}.
     */
    private fun updateItemTypeCounts() {
        try {
            LogUtil.logger.debug("UsageCalendarVM","开始计算物品类型数量，总记录数: ${allRecords.size}")

            // 使用数量计算筛选条件重新计算各类型数量
            val newCounts = mutableMapOf<Long, Int>()

            // 获取所有物品类型
            val allItemTypes = ProductCategories.getNameToIdList()

            // 应用数量计算筛选条件（不含物品类型筛选）
            val filteredRecordsForCount = applyCountFilters(allRecords)

            allItemTypes.forEach { (_, typeId) ->
                val count = filteredRecordsForCount.count { it.item_type_id == typeId }
                newCounts[typeId] = count
                LogUtil.logger.debug("UsageCalendarVM","物品类型 $typeId 数量: $count")
            }

            mutableCategoryCounts.value = newCounts
            LogUtil.logger.debug("UsageCalendarVM","物品类型数量计算完成: $newCounts")

        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("UsageCalendarVM","计算物品类型数量失败", e)
            // 出错时设置为空映射
            mutableCategoryCounts.value = emptyMap()
        }
    }


    /**
     * The callback runs from the launched coroutine once the lookup returns and may receive null.
     */
    fun getItemById(itemId: String, callback: (Item?) -> Unit) {
        screenModelScope.launch {
            val item = itemRepository.getItemById(itemId)
            callback(item)
        }
    }

    // 选择物品类型
    fun selectItemType(typeId: Long) {
        // The type is set before the launch so that loadCategoryIndexes and the later steps all
        // see the new type. Indexes are rebuilt because the owner-type set depends on it.
        mutableItemTypeId.value = typeId
        screenModelScope.launch {
            val indexes = loadCategoryIndexes()
            // 在这里更新物品类型数量统计
            updateItemTypeCounts()
            updateDisplayedMonth(year, month, indexes)
            loadUsageSummary(mutableSelectedTime.value)
        }
    }

    // 加载所有记录
    fun loadAllRecords() {
        // Sets isLoading, which only updateDisplayedMonth's coroutine or this catch clears.
        // allRecords must be assigned before counting and display, since both read the field. The
        // usage summary is not loaded here.
        screenModelScope.launch {
            try {
                mutableUiState.value = mutableUiState.value.copy(isLoading = true)
                val indexes = loadCategoryIndexes()
                // 获取所有记录（不按物品类型过滤）
                allRecords = itemRepository.getAllUsageRecordsWithItems()
                // 在这里更新物品类型数量统计
                updateItemTypeCounts()

                updateDisplayedMonth(year, month, indexes)
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable(TAG,"Error loading all records: ${e.message}", e)
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }


    // 加载分类索引
    suspend fun loadCategoryIndexes(): CategoryRepository.CategoryIndexes? {
        // Takes only the first emission of the categories flow, keeps categories owned by the
        // selected type ids, and builds indexes from them. Any failure returns null, and
        // updateDisplayedMonth then keeps the indexes it already had.
        return try {
            val allCategories = CategoryDataManager.categoriesFlow.first()
            val itemIds = getSelectedItemTypeIds()
            val derivedCategories = ArrayList<ItemCategory>()
            for (cat in allCategories) {
                if (itemIds.contains(cat.category_owner_type)) {
                    derivedCategories.add(cat)
                }
            }
            categoryRepository.buildIndexes(derivedCategories)
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(TAG,"Error loading category indexes: ${e.message}", e)
            null
        }
    }

    // 选择分类
    fun selectCategory(path: List<String?>){
        // The last path element is the chosen id. An empty path clears the filter, and a null last
        // element also clears it.
        val categoryId = if (path.isNotEmpty()) path.last() else null
        LogUtil.logger.debug(TAG,"选择分类: $categoryId, 完整路径: $path")

        val newState = mutableFilterState.value.copy(selectedCategoryId = categoryId)
        // The active flag is derived from the state that includes the new id, so it reflects this
        // change before the refresh runs.
        val hasActiveFilters = newState.calculateHasActiveFilters()

        mutableFilterState.value = mutableFilterState.value.copy(
            selectedCategoryId = categoryId,
            hasActiveFilters = hasActiveFilters
        )

        // 更新物品类型数量统计
        updateItemTypeCounts()
        applyFiltersAndRefresh()
    }
    // 选择物品状态
    fun selectItemStatus(status: Int?) {
        // Only the status is stored here. hasActiveFilters is brought up to date later inside
        // applyFiltersAndRefresh.
        mutableFilterState.value = mutableFilterState.value.copy(
            selectedItemStatus = status
        )
        updateItemTypeCounts()
        applyFiltersAndRefresh()
    }

    // 选择位置
    fun selectLocation(path: List<String?>){
        val locationId = if (path.isNotEmpty()) path.last() else null
        LogUtil.logger.debug(TAG,"选择位置: $locationId, 完整路径: $path")

        val newState = mutableFilterState.value.copy(selectedLocationId = locationId)
        val hasActiveFilters = newState.calculateHasActiveFilters()

        mutableFilterState.value = mutableFilterState.value.copy(
            selectedLocationId = locationId,
            hasActiveFilters = hasActiveFilters
        )

        // 更新物品类型数量统计
        updateItemTypeCounts()
        applyFiltersAndRefresh()
    }

    // 设置是否显示归档商品
    fun setShowArchived(show: Boolean) {
        // Counts are not recomputed because the count filters ignore the archived flag.
        mutableFilterState.value = mutableFilterState.value.copy(showArchived = show)
        applyFiltersAndRefresh()
    }

    // 选择存储方式
    fun selectStorage(path: List<String?>){
        val storageId = if (path.isNotEmpty()) path.last() else null
        LogUtil.logger.debug(TAG,"选择存储方式: $storageId, 完整路径: $path")

        val newState = mutableFilterState.value.copy(selectedStorageId = storageId)
        val hasActiveFilters = newState.calculateHasActiveFilters()

        mutableFilterState.value = mutableFilterState.value.copy(
            selectedStorageId = storageId,
            hasActiveFilters = hasActiveFilters
        )

        // 更新物品类型数量统计
        updateItemTypeCounts()
        applyFiltersAndRefresh()
    }
    // 刷新数据
    fun refreshData() {
        // Refetches records but does not rebuild category indexes. updateDisplayedMonth is called
        // without indexes, so the stored ones are kept.
        screenModelScope.launch {
            try {
                mutableUiState.value = mutableUiState.value.copy(isLoading = true)
                // 重新加载所有记录
                allRecords = itemRepository.getAllUsageRecordsWithItems()
                // 在这里更新物品类型数量统计
                updateItemTypeCounts()
                updateDisplayedMonth(year, month)
                loadUsageSummary(mutableSelectedTime.value)
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable(TAG,"Error refreshing data: ${e.message}", e)
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    // 重置筛选条件
    fun resetFilters() {
        LogUtil.logger.debug(TAG,"重置筛选条件")
        // A fresh SimpleFilterState also resets showArchived and showFilterSheet to their
        // defaults, not just the selections.
        mutableFilterState.value = SimpleFilterState()
        updateItemTypeCounts()
        applyFiltersAndRefresh()
    }

    /**
     * Tapping the already selected date clears the selection. Selecting a date filters the month's
     * type-filtered allRecords by date alone. Clearing it re-applies the UI filters to the same
     * month records.
     */
    fun selectDate(date: LocalDate) {
        val currentState = mutableUiState.value
        val selectedDate = if (currentState.selectedDate == date) null else date

        val filteredRecords = if (selectedDate != null) {
            currentState.allRecords.filter { record ->
                DateTimeUtils.toLocalDate(record.usage_date) == selectedDate
            }
        } else {
            applyFilters(currentState.allRecords)
        }

        mutableUiState.value = currentState.copy(
            selectedDate = selectedDate,
            filteredRecords = filteredRecords
        )
    }
    /**
     * Only stores the range. The summary is recomputed when loadUsageSummary is called, for
     * example from selectItemType or refreshData.
     */
    fun setSelectedTime(range: TimeRange) {
        mutableSelectedTime.value = range
    }

    /**
     * 汇总当前物品类型的使用记录：总次数，以及所选范围（本年，否则本月）内的次数与数量
     */
    fun loadUsageSummary(range: TimeRange) {
        // Fetches records afresh instead of using allRecords, and measures against today's date,
        // not the calendar's month. Any range other than YEARLY counts as the current month. For
        // example, 10 records of the type with 3 this month of quantities 1, 2 and 2.5 give (10,
        // 3, 5.5).
        screenModelScope.launch {
            val records = filterByItemType(itemRepository.getAllUsageRecordsWithItems(), mutableItemTypeId.value)
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val inRange = records.filter { record ->
                val date = DateTimeUtils.toLocalDate(record.usage_date)
                date.year == today.year && (range == TimeRange.YEARLY || date.monthNumber == today.monthNumber)
            }
            mutableUsageSummary.value = UsageStatistics(records.size, inRange.size, inRange.sumOf { it.used_quantity })
        }
    }

    // 显示或隐藏筛选面板
    fun setShowFilterSheet(show: Boolean) {
        // Changes visibility only and triggers no refresh.
        mutableFilterState.value = mutableFilterState.value.copy(showFilterSheet = show)
    }


    /**
     * Uses the passed year and month, not the stored fields. It always clears selectedDate and
     * records the current type in selectedItemType. A null categoryIndexes keeps the previous
     * indexes. isLoading is set and cleared within this one coroutine.
     */
    fun updateDisplayedMonth(
        year: Int,
        month: Int,
        categoryIndexes: CategoryRepository.CategoryIndexes? = null
    ) {
        screenModelScope.launch {
            try {
                mutableUiState.value = mutableUiState.value.copy(isLoading = true)

                val itemTypeId = mutableItemTypeId.value
                val typeFiltered = filterByItemType(allRecords, itemTypeId)
                val yearMonthFiltered = filterByYearMonth(typeFiltered, year, month)

                // 应用界面筛选条件
                val filteredRecords = applyFilters(yearMonthFiltered)

                // 生成按日期和名称分组的数据
                val groupedData = groupByDateAndName(filteredRecords, year, month)

                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    currentYear = year,
                    currentMonth = month,
                    calendarData = groupedData,
                    allRecords = yearMonthFiltered,
                    filteredRecords = filteredRecords,
                    selectedDate = null,
                    categoryIndexes = categoryIndexes ?: mutableUiState.value.categoryIndexes,
                    selectedItemType = mutableItemTypeId.value
                )
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable(TAG,"Error updating displayed month: ${e.message}", e)
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }
    // 更新搜索查询
    fun updateSearchQuery(query: String) {
        LogUtil.logger.debug(TAG,"更新搜索查询: $query")
        val newState = mutableFilterState.value.copy(searchQuery = query)
        val hasActiveFilters = newState.calculateHasActiveFilters()

        // Every query change recomputes counts over all records and then refreshes the calendar.
        mutableFilterState.value = newState.copy(hasActiveFilters = hasActiveFilters)

        updateItemTypeCounts()
        applyFiltersAndRefresh()
    }

    /**
     * Only delegates. No launched work is cancelled here beyond what the scope itself handles.
     */
    override fun onDispose() {
        super.onDispose()
    }

    // 按日期和名称分组
    fun groupByDateAndName(
        records: List<UsageRecordWithItem>,
        year: Int,
        month: Int
    ): Map<LocalDate, List<DailyUsageSummary>> {
        // Groups by local date, then by item name within each day. Days with no records are absent
        // from the map. Summaries follow the first-appearance order of names, because groupBy
        // preserves insertion order.
        val result = mutableMapOf<LocalDate, List<DailyUsageSummary>>()
        
        records.groupBy { record ->
            val usageDate = DateTimeUtils.toLocalDate(record.usage_date)
            usageDate
        }.forEach { (date, dayRecords) ->
            // 按名称分组
            val nameGroups = dayRecords.groupBy { it.item_name }

            // For example, two "Milk" records on one day of 1 L and 2 L give ("Milk", 3, L), while
            // 1 L and 500 ml give a null unit because the units differ.
            val summaries = nameGroups.map { (name, records) ->
                // 计算总数量
                val totalQuantity = records.sumOf { it.used_quantity }

                // 处理单位（如果同名的记录单位不同，则不显示单位）
                val unit = records.map { it.quantity_unit }.let { units ->
                    if (units.distinct().size > 1) {
                        null // 不单独显示单位
                    } else {
                        records.first().quantity_unit
                    }
                }

                DailyUsageSummary(name, totalQuantity, unit)
            }

            result[date] = summaries
        }
        
        return result
    }


    // 按年月筛选
    fun filterByYearMonth(records: List<UsageRecordWithItem>, year: Int, month: Int): List<UsageRecordWithItem> {
        // Both the year and the month number (1 to 12) must match the converted usage date.
        return records.filter { record ->
            val date = DateTimeUtils.toLocalDate(record.usage_date)
            date.year == year && date.monthNumber == month
        }
    }

    /**
     * Stores the month first so that later filter refreshes use it, then redraws while keeping the
     * existing category indexes.
     */
    fun setYearMonth(year: Int, month: Int) {
        this.year = year
        this.month = month
        updateDisplayedMonth(year,month)
    }

    /**
     * Clears only the error and leaves the rest of the state as it is.
     */
    fun clearError() {
        mutableUiState.value = uiState.value.copy(error = null)
    }
}
