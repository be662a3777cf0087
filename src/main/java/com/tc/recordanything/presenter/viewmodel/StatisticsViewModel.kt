/*
 * Screen model for a statistics page that filters stored items, groups them by name and publishes
 * purchase, usage, stock and waste figures for each group as state flows. Every public setter
 * changes one piece of filter, time or sort state and then calls loadStatisticsData. That call
 * cancels any running load and recomputes everything for every type id from ProductCategories. It
 * then writes the badge counts, the summary and the sorted list of the current template. The time
 * window is either a year/month pair, where year 0 and a null month mean no limit, or an inclusive
 * custom day range that takes precedence while it is enabled.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.usecase.AggregatedItem
import com.tc.recordanything.datamodel.usecase.StatisticsFilters
import com.tc.recordanything.datamodel.usecase.StatisticsUiState
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.StatisticsUtil
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import product.Item
import app.catalog.ProductCategories

/**
 * 统计页面ViewModel
 * 支持 type_id 切换和分类/位置/存储方式联动筛选
 */
class StatisticsViewModel : ScreenModel, KoinComponent {
    private val tag = "StatisticsViewModel"

    // ========== 状态流定义 ==========
    private val _uiState = MutableStateFlow(StatisticsUiState())
    /**
     * Carries the loading flag, the sorted aggregated list of the current template and the filters
     * that list was built from; the list is only replaced when a load completes.
     */
    val uiStateFlow = _uiState.asStateFlow()

    /**
     * The aggregated list is filled only when this value equals one of the ids returned by
     * ProductCategories.getNameToIdList; it is also passed to the category match in filterItems.
     */
    private val _templateId = MutableStateFlow(0L)
    val templateIdFlow = _templateId.asStateFlow()

    /**
     * Null until categoriesFlow emits its first value; filterItems hands whatever value is current
     * at load time to CategoryFilterManager.
     */
    private val _categoryIndex = MutableStateFlow<CategoryRepository.CategoryIndexes?>(null)
    val categoryIndexFlow = _categoryIndex.asStateFlow()

    /**
     * Maps each type id to the number of name groups left after filtering, replaced as a whole at
     * the end of each load.
     */
    private val _counts = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val countsFlow = _counts.asStateFlow()

    /**
     * A value of 0 disables the year check wherever a year is compared.
     */
    private val _selectedYear = MutableStateFlow(DateTimeUtils.currentYear())
    val selectedYearFlow = _selectedYear.asStateFlow()
    /**
     * Null disables the month check; setDateRangeAll sets this and the year to their no-limit
     * values together.
     */
    private val _selectedMonth = MutableStateFlow<Int?>(DateTimeUtils.currentMonth())
    val selectedMonthFlow = _selectedMonth.asStateFlow()
    /**
     * When true, every date check goes through isDateInRange and the year/month pair is ignored;
     * setMonth, resetDateRange, setDateRangeAll and disableCustomRange turn it off, but setYear
     * does not.
     */
    private val _customRangeEnabled = MutableStateFlow(false)
    val customRangeEnabledFlow = _customRangeEnabled.asStateFlow()
    /**
     * The custom bounds default to the whole current year, January 1 through December 31, but they
     * apply only after setCustomDateRange enables the range.
     */
    private val _customStartYear = MutableStateFlow(DateTimeUtils.currentYear())
    val customStartYearFlow = _customStartYear.asStateFlow()
    private val _customStartMonth = MutableStateFlow(1)
    val customStartMonthFlow = _customStartMonth.asStateFlow()
    private val _customStartDay = MutableStateFlow(1)
    val customStartDayFlow = _customStartDay.asStateFlow()
    private val _customEndYear = MutableStateFlow(DateTimeUtils.currentYear())
    val customEndYearFlow = _customEndYear.asStateFlow()
    private val _customEndMonth = MutableStateFlow(12)
    val customEndMonthFlow = _customEndMonth.asStateFlow()
    private val _customEndDay = MutableStateFlow(31)
    val customEndDayFlow = _customEndDay.asStateFlow()

    private val _filters = MutableStateFlow(StatisticsFilters())
    val filtersFlow = _filters.asStateFlow()

    /**
     * Holds the running load so that the next call to loadStatisticsData can cancel it.
     */
    private var loadJob: Job? = null

    // 统一从 Koin 获取仓库实例
    private val itemRepository: ItemRepository by inject()
    /**
     * Used for the per-item usage-record lookups, while itemRepository supplies the item lists by
     * type id.
     */
    private val fallbackItemRepository: ItemRepository by inject()
    private val categoryRepository: CategoryRepository by inject()

    // 统计摘要数据流
    private val _summary = MutableStateFlow(StatisticsSummary())
    /**
     * Totals for the current template's aggregated list, written by updateSummary after each
     * completed load.
     */
    val summaryFlow: StateFlow<StatisticsSummary> = _summary

    // 排序状态
    private val _sort = MutableStateFlow(StatisticsSort.ByUsageQuantity)
    /**
     * Read only inside sortAggregatedItems, which runs at the end of a load.
     */
    val sortFlow: StateFlow<StatisticsSort> = _sort

    // 排序方向（true=升序，false=降序）
    private val _ascending = MutableStateFlow(false) // 默认降序
    val ascendingFlow: StateFlow<Boolean> = _ascending

    /**
     * Both calls launch coroutines, so the first statistics load may run before any category index
     * has arrived.
     */
    init {
        LogUtil.logger.debug(tag, "StatisticsViewModel 初始化")
        loadCategoryIndexes()
        loadStatisticsData()
    }

    /**
     * 为物品列表构建使用记录统计映射
     */
    private suspend fun getUsageStatistics(items: List<Item>): Map<String, UsageStatistics> {
        // Builds one entry per item_id; items rejected by the status filter get no entry, so they
        // add nothing to usage totals later.
        val usageStats = mutableMapOf<String, UsageStatistics>()
        val selectedYear = _selectedYear.value
        val selectedMonth = _selectedMonth.value
        items.forEach { item ->
            // 若物品已被状态过滤剔除，则跳过
            if (filterByStatus(listOf(item), _filters.value.itemStatus).isEmpty()) return@forEach
            val itemId = item.item_id
            // totalUsageCount counts every record fetched here, whatever the time window.
            val allUsageRecords = fallbackItemRepository.getUsageRecordsByItemId(item.item_id)
            // A custom range compares full dates; otherwise only year and month are checked, and
            // year 0 with a null month keeps all records without converting any date.
            val timeFiltered = if (_customRangeEnabled.value) {
                allUsageRecords.filter { record ->
                    val (y, m, d) = DateTimeUtils.toYearMonthDayTriple(record.usage_date * 1000)
                    isDateInRange(y, m, d)
                }
            } else {
                if (selectedYear == 0 && selectedMonth == null) allUsageRecords else allUsageRecords.filter { record ->
                    val (y, m) = DateTimeUtils.cachedYearMonth(record.usage_date * 1000)
                    (selectedYear == 0 || y == selectedYear) && (selectedMonth == null || m == selectedMonth)
                }
            }
            // A null used_quantity counts as 0, so a record with no quantity still raises the
            // usage count but adds nothing to the quantity. Each record is taken from its own unit
            // into the item's usage unit.
            val usageUnit = item.usage_unit ?: "个"
            val totalUsed = timeFiltered.sumOf {
                ProductUnitHelper.convertQuantity(it.used_quantity ?: 0.0, it.quantity_unit ?: usageUnit, usageUnit)
            }
            // Example: 3 records, of which two are in range with used_quantity 1.5 and null in the
            // usage unit, give total 3, in-range count 2 and quantity 1.5.
            val stats = UsageStatistics(allUsageRecords.size, timeFiltered.size, totalUsed)
            usageStats[itemId] = stats
        }
        return usageStats
    }

    /**
     * 按物品名称聚合
     */
    private fun groupItemsByName(items: List<Item>): Map<String, MutableList<Item>> {
        // mutableMapOf yields a LinkedHashMap, so groups keep the order in which each name first
        // appears and items keep their input order; all items with a null name share the fallback
        // group.
        val groupedByName: MutableMap<String, MutableList<Item>> = mutableMapOf()
        items.forEach { item ->
            val groupName: String = item.name ?: "未命名物品"
            if (!groupedByName.containsKey(groupName)) {
                groupedByName[groupName] = mutableListOf()
            }
            groupedByName[groupName]?.add(item)
        }
        return groupedByName
    }

    /**
     * 某日期是否在自定义时间段内
     */
    private fun isDateInRange(year: Int, month: Int, day: Int): Boolean {
        // Dates become yyyymmdd integers so that a plain numeric comparison works: 2024-03-05
        // gives 20240305, which lies in 20240101..20241231. Both ends are inclusive, and a start
        // key above the end key matches nothing.
        val key = year * 10000 + month * 100 + day
        val startKey = _customStartYear.value * 10000 + _customStartMonth.value * 100 + _customStartDay.value
        val endKey = _customEndYear.value * 10000 + _customEndMonth.value * 100 + _customEndDay.value
        return key in startKey..endKey
    }

    /**
     * 判断物品在时间范围内是否"活跃"
     */
    private suspend fun isItemActiveThisMonth(item: Item): Boolean {
        // An item is active if its purchase date or any of its usage records falls in the window;
        // a missing purchase date is treated as 0 and skips the purchase check.
        val purchaseDate = item.purchase_date ?: 0L
        // Usage records are not consulted in this case, so an item without a purchase date is
        // never active here even if it has usage.
        if (!_customRangeEnabled.value && _selectedYear.value == 0 && _selectedMonth.value == null) {
            // 全时段：只要购买日期存在即可视为活跃
            return purchaseDate > 0
        }
        if (purchaseDate > 0) {
            val (pYear, pMonth, pDay) = DateTimeUtils.toYearMonthDayTriple(purchaseDate * 1000)
            val purchaseMatch = if (_customRangeEnabled.value) {
                isDateInRange(pYear, pMonth, pDay)
            } else {
                val yearMatch = _selectedYear.value == 0 || pYear == _selectedYear.value
                val monthMatch = _selectedMonth.value == null || pMonth == _selectedMonth.value
                yearMatch && monthMatch
            }
            if (purchaseMatch) {
                LogUtil.logger.debug(tag, "[活跃判定] ${item.name}（购买日期匹配）")
                return true
            }
        }
        // Reached only when the purchase date is missing or outside the window; one matching usage
        // record is enough to make the item active.
        val usageRecords = fallbackItemRepository.getUsageRecordsByItemId(item.item_id)
        val hasUsageInRange = usageRecords.any { record ->
            val (year, month, day) = DateTimeUtils.toYearMonthDayTriple(record.usage_date * 1000)
            if (_customRangeEnabled.value) {
                isDateInRange(year, month, day)
            } else {
                val yearMatch = _selectedYear.value == 0 || year == _selectedYear.value
                val monthMatch = _selectedMonth.value == null || month == _selectedMonth.value
                yearMatch && monthMatch
            }
        }
        if (hasUsageInRange) {
            LogUtil.logger.debug(tag, "[活跃判定] ${item.name}（使用记录匹配）")
        } else {
            LogUtil.logger.debug(tag, "[活跃判定] ${item.name}（无匹配记录，不活跃）")
        }
        return hasUsageInRange
    }

    /**
     * 判断物品的购买日期是否在当前时间范围内（自定义优先，否则按年月）
     */
    private fun isItemInRange(item: Item): Boolean {
        // Unlike isItemActiveThisMonth, this needs a positive purchase date even for the no-limit
        // window, so undated items never count toward time-range purchases or spending.
        val purchaseDate = item.purchase_date ?: 0L
        if (purchaseDate <= 0) return false
        val (year, month, day) = DateTimeUtils.toYearMonthDayTriple(purchaseDate * 1000L)
        return if (_customRangeEnabled.value) {
            isDateInRange(year, month, day)
        } else {
            val yearMatch = _selectedYear.value == 0 || year == _selectedYear.value
            val monthMatch = _selectedMonth.value == null || month == _selectedMonth.value
            yearMatch && monthMatch
        }
    }

    /**
     * 加载分类索引
     * 收集分类数据并构建分类索引，用于分类/位置/存储方式筛选。
     */
    private fun loadCategoryIndexes() {
        // collect does not return while the flow stays active, so this coroutine lives as long as
        // screenModelScope. Each emission rebuilds and replaces the index but does not start a new
        // statistics load.
        screenModelScope.launch {
            try {
                CategoryDataManager.categoriesFlow.collect { categories ->
                    val indexes = categoryRepository.buildIndexes(categories)
                    _categoryIndex.value = indexes
                    LogUtil.logger.debug(tag, "分类索引加载完成")
                }
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable(tag, "加载分类索引失败: ${e.message}", e)
            }
        }
    }

    /**
     * 加载统计数据
     * 流程：
     * 1) 遍历所有模板（type_id），按当前筛选条件过滤物品并聚合
     * 2) 以聚合后数量作为各模板的计数
     * 3) 当前模板的聚合结果用于统计摘要，并排序后用于列表展示
     */
    private fun loadStatisticsData() {
        // Cancellation is cooperative: the old job stops at its next suspension point or at
        // ensureActive, before it writes counts or the list.
        loadJob?.cancel()
        loadJob = screenModelScope.launch {
            try {
                // Each setter starts a new load and cancels the previous one, so only the latest
                // load writes the state.
                _uiState.update { it.copy(isLoading = true) }
                // Filters are read once so that the whole load uses one snapshot of them; time and
                // sort values are read live by the helper methods.
                val filters = _filters.value
                val hideInactive = filters.hideInactiveThisMonth

                // 获取所有type_id的统计数据（用于上方图标筛选器徽标）
                val allTypeCounts = mutableMapOf<Long, Int>()
                // Every known type id is processed, not only the current one, so each load runs
                // one item query per type plus usage-record queries for that type's items.
                val allTypeIds: List<Long> = ProductCategories.getNameToIdList().map { it.second.toLong() }
                var currentTypeItems: List<AggregatedItem> = emptyList()

                // Example: with ids 1, 2 and 3 and template 2, counts get three entries and only
                // the list for type 2 is kept.
                for (typeId in allTypeIds) {
                    val items = itemRepository.getAllItemsByTypeId(typeId)
                    val filteredItems = filterItems(items, filters)
                    val typeUsageStats = getUsageStatistics(filteredItems)
                    // 使用聚合后数量作为 Tab 徽标显示，保证与列表展示一致
                    val aggregatedList = aggregateItemsWithStatisticsNew(filteredItems, typeUsageStats, hideInactive)
                    // The count is the number of name groups, so several items sharing a name
                    // count once.
                    allTypeCounts[typeId] = aggregatedList.size
                    if (typeId == _templateId.value) currentTypeItems = aggregatedList
                }
                // 更新徽标计数（聚合后数量）
                ensureActive()
                // The ensureActive call just above throws if this job was cancelled during the
                // loop, so a superseded load does not overwrite the counts.
                _counts.value = allTypeCounts
                LogUtil.logger.debug(tag, "所有Tab类型计数: $allTypeCounts")
                // The summary is taken from the unsorted list, since its sums do not depend on
                // order.
                updateSummary(currentTypeItems)
                currentTypeItems = sortAggregatedItems(currentTypeItems)
                _uiState.update { it.copy(isLoading = false, aggregatedItems = currentTypeItems, filters = filters) }
            } catch (e: Exception) {
                // Rethrowing keeps a superseded load from being logged as a failure and from
                // clearing the loading flag that the newer load has set.
                if (e is CancellationException) throw e
                LogUtil.logger.errorWithThrowable(tag, "加载统计数据失败: ${e.message}", e)
                // On failure the previous aggregated list, counts and summary stay in place; only
                // the loading flag is cleared.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * 应用分类筛选
     */
    fun selectCategoryPath(path: List<String>) {
        LogUtil.logger.debug(tag, "选择分类路径: $path")
        // Only the last element of the path is matched, in filterItems.
        _filters.value = _filters.value.copy(categoryPath = path)
        loadStatisticsData()
    }

    fun setTemplateId(templateId: Long) {
        LogUtil.logger.debug(tag, "切换物品模板: $templateId")
        // The template id also changes which category ids match, because filterItems passes it to
        // matchesCategory.
        _templateId.value = templateId
        // 切换模板后，重新应用当前筛选和时间设置
        loadStatisticsData()
    }

    fun setLocationPath(path: List<String>) {
        LogUtil.logger.debug(tag, "选择位置路径: $path")
        _filters.value = _filters.value.copy(locationPath = path)
        loadStatisticsData()
    }

    fun setStoragePath(path: List<String>) {
        LogUtil.logger.debug(tag, "选择存储方式路径: $path")
        _filters.value = _filters.value.copy(storagePath = path)
        loadStatisticsData()
    }

    fun setItemStatus(status: Int?) {
        LogUtil.logger.debug(tag, "选择物品状态: $status")
        _filters.value = _filters.value.copy(itemStatus = status)
        loadStatisticsData()
    }

    fun setHideInactive(hide: Boolean) {
        LogUtil.logger.debug(tag, "隐藏非活跃物品: $hide")
        _filters.value = _filters.value.copy(hideInactiveThisMonth = hide)
        loadStatisticsData()
    }

    fun setShowArchived(show: Boolean) {
        LogUtil.logger.debug(tag, "显示已归档物品: $show")
        _filters.value = _filters.value.copy(showArchived = show)
        loadStatisticsData()
    }

    fun setSearchText(search: String) {
        LogUtil.logger.debug(tag, "搜索条件变更: $search")
        _filters.value = _filters.value.copy(search = search)
        loadStatisticsData()
    }

    fun setYear(year: Int) {
        LogUtil.logger.debug(tag, "选择年份: $year")
        // While a custom range is enabled this has no effect on results, because the range takes
        // precedence in every date check.
        _selectedYear.value = year
        loadStatisticsData()
    }

    fun setMonth(month: Int?) {
        LogUtil.logger.debug(tag, "选择月份: $month")
        _selectedMonth.value = month
        // 基础月份切换时关闭自定义段
        _customRangeEnabled.value = false
        loadStatisticsData()
    }

    /**
     * The bounds are stored as given; isDateInRange compares them as yyyymmdd numbers built from
     * these six values.
     */
    fun setCustomDateRange(startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int) {
        LogUtil.logger.debug(tag, "自定义时间段: $startYear.$startMonth.$startDay ~ $endYear.$endMonth.$endDay")
        _customStartYear.value = startYear
        _customStartMonth.value = startMonth
        _customStartDay.value = startDay
        _customEndYear.value = endYear
        _customEndMonth.value = endMonth
        _customEndDay.value = endDay
        _customRangeEnabled.value = true
        loadStatisticsData()
    }

    fun resetDateRange() {
        LogUtil.logger.debug(tag, "重置时间范围为当前年月")
        // The custom bounds are left as they were and can be enabled again only through
        // setCustomDateRange.
        _selectedYear.value = DateTimeUtils.currentYear()
        _selectedMonth.value = DateTimeUtils.currentMonth()
        _customRangeEnabled.value = false
        loadStatisticsData()
    }

    fun setDateRangeAll() {
        LogUtil.logger.debug(tag, "设置时间范围为全部")
        _selectedYear.value = 0
        _selectedMonth.value = null
        _customRangeEnabled.value = false
        loadStatisticsData()
    }

    fun disableCustomRange() {
        _customRangeEnabled.value = false
        loadStatisticsData()
    }

    fun resetAllFilters() {
        LogUtil.logger.debug(tag, "重置所有筛选条件")
        // Sort field, sort direction and template id are not touched by this reset.
        _filters.value = StatisticsFilters()
        // resetDateRange starts its own load and another one follows, which cancels the first.
        resetDateRange()
        loadStatisticsData()
    }

    /**
     * 按当前筛选条件过滤物品集合。
     */
    private fun filterItems(items: List<Item>, filters: StatisticsFilters): List<Item> {
        // Search is a case-insensitive substring match on the name; a blank query keeps all items,
        // and any non-blank query drops items whose name is null.
        var filteredBySearch = items
        if (filters.search.isNotBlank()) {
            filteredBySearch = items.filter { item ->
                item.name?.contains(filters.search, ignoreCase = true) == true
            }
        }
        val statusFilteredList = filterByStatus(filteredBySearch, filters.itemStatus)

        // 使用当前选中的模板ID
        val currentTemplateId = _templateId.value

        // An empty path disables its check; otherwise only the last path element is matched
        // through CategoryFilterManager against the current index. All four checks must pass.
        return statusFilteredList.filter { item ->
            val catOk = filters.categoryPath.isEmpty() || CategoryFilterManager.matchesCategory(
                item.category_id,
                filters.categoryPath.last(),
                _categoryIndex.value,
                currentTemplateId
            )
            val posOk = filters.locationPath.isEmpty() || CategoryFilterManager.matchesPosition(
                item.location_id,
                filters.locationPath.last(),
                _categoryIndex.value
            )
            val storeOk = filters.storagePath.isEmpty() || CategoryFilterManager.matchesStorage(
                item.storage_method_id,
                filters.storagePath.last(),
                _categoryIndex.value
            )
            // With showArchived off, only items whose archived value is exactly 0 are kept.
            val archivedOk = if (filters.showArchived) true else item.archived == 0L
            catOk && posOk && storeOk && archivedOk
        }
    }

    /**
     * 按物品状态过滤。
     * - 支持具体值或组：
     *   -100: status >= -100
     *   3000: status >= 3000
     * - 当 status 为 null 或哨兵值 -999999999 时不过滤，直接返回原列表。
     */
    private fun filterByStatus(items: List<Item>, status: Int?): List<Item> {
        if (status == null || status == -999999999) return items

        // Any code other than the two group codes is an exact match, so status 5 keeps only items
        // whose status is 5.
        if (status == -100) {
            return items.filter { item -> item.status >= status }
        } else if (status == 3000) {
            return items.filter { item -> item.status >= status }
        } else {
            // 具体状态：等于该值
            return items.filter { item -> item.status == status.toLong() }
        }
    }

    /**
     * Sorting happens only at the end of a load, so a sort change triggers a full recomputation
     * rather than resorting the current list.
     */
    fun setSort(newSort: StatisticsSort) {
        _sort.value = newSort
        loadStatisticsData()
    }

    fun setAscending(asc: Boolean) {
        _ascending.value = asc
        loadStatisticsData()
    }

    /**
     * 根据当前排序字段与方向对聚合结果排序。
     */
    private fun sortAggregatedItems(items: List<AggregatedItem>): List<AggregatedItem> {
        // Descending order comes from negating the key under compareBy. sortedWith is stable, so
        // equal keys keep the grouping order. Example: quantities 2, 5, 3 descending give keys -2,
        // -5, -3, which sort to 5, 3, 2.
        return when (_sort.value) {
            StatisticsSort.ByUsageQuantity -> items.sortedWith(compareBy {
                if (!_ascending.value) -it.timeRangeUsageQuantity else it.timeRangeUsageQuantity
            })
            StatisticsSort.ByPurchaseCount -> items.sortedWith(compareBy {
                if (!_ascending.value) -it.timeRangePurchaseCount else it.timeRangePurchaseCount
            })
            StatisticsSort.ByPurchaseAmount -> items.sortedWith(compareBy {
                if (!_ascending.value) -it.timeRangePurchaseSpending else it.timeRangePurchaseSpending
            })
            StatisticsSort.ByWasteValue -> items.sortedWith(compareBy {
                if (!_ascending.value) -StatisticsUtil.wasteTotal(it) else StatisticsUtil.wasteTotal(it)
            })
        }
    }

    /**
     * 计算统计摘要（花费、浪费、次数以及总量/余量单位转换）。
     */
    private fun updateSummary(items: List<AggregatedItem>) {
        // Purchase count and spending use each group's in-range figures, while the waste loop
        // scans every child regardless of date.
        var periodSpending = 0.0  // 时间范围内花费：购买日期在时间范围内的购入金额总和
        var wasteValue = 0.0
        var totalPurchaseCount = 0

        items.forEach { aggregatedItem ->
            // 聚合项的timeRangePurchaseSpending已包含时间范围过滤的价格总和
            periodSpending += aggregatedItem.timeRangePurchaseSpending
            totalPurchaseCount += aggregatedItem.timeRangePurchaseCount

            // 计算浪费值：遍历子项，对 status=-8000 且不按使用记录计量的项按剩余比例计算价值
            aggregatedItem.childItems.forEach { child ->
                if (child.status == -8000L && !StatisticsUtil.isUseRecord(child)) {
                    // 按比例计算剩余价值：总价值 * (残量/库存量)
                    val stockInBase = ProductUnitHelper.calculateStockInBase(child)    // 库存量（基准单位）
                    val remainingStock = ProductUnitHelper.calculateRemainingStock(child) // 残量（基准单位）
                    // Example: price 20 with 10 in stock and 4 remaining adds 8 to the waste
                    // value; zero stock adds nothing instead of dividing by zero.
                    val wasteRatio = if (stockInBase > 0) remainingStock / stockInBase else 0.0
                    wasteValue += ((child.price ?: 0.0) * wasteRatio)
                }
            }
        }

        // 更新summary状态
        val (summaryTotal, summaryRemaining) = buildSummaryUnits(items)
        _summary.value = StatisticsSummary(
            totalSpending = periodSpending,  // 时间范围内花费
            wasteValue = wasteValue,
            purchaseCount = totalPurchaseCount,
            totalStockDisplay = summaryTotal,
            totalRemainingDisplay = summaryRemaining
        )
        LogUtil.logger.debug(tag, "统计摘要: 时间范围内花费=$periodSpending, 浪费值=$wasteValue, 时间范围内购买次数=$totalPurchaseCount, 总量=$summaryTotal, 余量=$summaryRemaining")
    }

    private fun buildSummaryUnits(items: List<AggregatedItem>): Pair<String?, String?> {
        // Returns the total label and the remaining label, or two nulls when there is nothing to
        // sum or the units cannot be combined.
        if (items.isEmpty()) return Pair(null, null)
        // 汇总所有子项：单一单位组直接展示；
        // 含“克 或 毫升”的混合分组不显示统计总量/余量。
        val allItems: List<Item> = items.flatMap { it.childItems }
        if (allItems.isEmpty()) return Pair(null, null)
        val summary = ProductUnitHelper.summarizeItems(allItems)
        // A single unit group shows its own totals with its display unit appended.
        return if (summary.isSingleUnit) {
            val g = summary.firstEntry ?: return Pair(null, null)
            val usageLabel = NumberFormatUtils.formatDecimal(g.totalStock) + g.displayUnit
            val remainingLabel = NumberFormatUtils.formatDecimal(g.totalRemaining) + g.displayUnit
            LogUtil.logger.debug(tag, "统计总量(单一单位组): $usageLabel, 剩余总量: $remainingLabel")
            Pair(usageLabel, remainingLabel)
        } else {
            // 若任一分组为重量（克）或容积（毫升），则不展示统计总量/余量
            val weightOrVolume = setOf("克", "毫升")
            for (grp in summary.entries) {
                if (weightOrVolume.contains(grp.baseUnitName)) {
                    LogUtil.logger.debug(tag, "混合单位类型(含重量/容积)，不显示统计总量/余量，单位组数=${summary.entries.size}")
                    return Pair(null, null)
                }
            }
            // 混合计数单位：累加各分组的总量与余量，以 xN 展示
            var totalInBase = 0.0
            var remainingInBase = 0.0
            summary.entries.forEach { e -> totalInBase += e.totalStock }
            summary.entries.forEach { e -> remainingInBase += e.totalRemaining }
            val usageLabel = "x" + NumberFormatUtils.formatDecimal(totalInBase)
            val remainingLabel = "x" + NumberFormatUtils.formatDecimal(remainingInBase)
            LogUtil.logger.debug(tag, "统计总量(混合计数单位累加): $usageLabel, 剩余总量: $remainingLabel")
            Pair(usageLabel, remainingLabel)
        }
    }

    /**
     * 计算时间范围内“活跃”的物品名称集合。
     */
    private suspend fun getActiveItemNamesThisMonth(items: List<Item>): Set<String> {
        // A name is active when at least one item in its group is active, so a single matching
        // item keeps the whole same-named group.
        val activeNames = mutableSetOf<String>()
        val groupedItems = groupItemsByName(items)
        groupedItems.forEach { (itemName: String, group: MutableList<Item>) ->
            val hasActive = group.any { item -> isItemActiveThisMonth(item) }
            if (hasActive) activeNames.add(itemName)
        }
        LogUtil.logger.debug(tag, "本月活跃物品名称有: $activeNames")
        return activeNames
    }

    /**
     * 按物品名称聚合
     * - childItems 为已过筛选的原始物品列表，按购买日期从新到旧排序
     * - 计算每个聚合项在所选时间范围的汇总指标（用于展示统计信息）
     * - hideInactive 为 true 时仅保留时间范围内活跃的物品名称
     */
    private suspend fun aggregateItemsWithStatisticsNew(
        items: List<Item>,
        usageStats: Map<String, UsageStatistics>,
        hideInactive: Boolean
    ): List<AggregatedItem> {
        val groupedItems = groupItemsByName(items)
        // Active names are computed only when hiding is on; a null set means every group is kept.
        val activeItemNames: Set<String>? = if (hideInactive) {
            getActiveItemNamesThisMonth(items)
        } else null

        val aggregatedItems = mutableListOf<AggregatedItem>()
        groupedItems.forEach { (itemName: String, items: MutableList<Item>) ->
            val shouldInclude = !hideInactive || activeItemNames == null || activeItemNames.contains(itemName)
            if (!shouldInclude) return@forEach

            LogUtil.logger.debug(tag, "处理聚合项: $itemName, 物品数量=${items.size}")

            // 聚合库存量：按子项单位分组汇总
            var itemTotalStock = 0.0
            var itemTotalRemaining = 0.0
            var stockUnit = "个"        // 库存量单位（默认"个"）

            // A single unit group takes the summary's display unit and totals. Otherwise stock and
            // remaining are summed in base units, labelled with the first item's usage or quantity
            // unit.
            val stockSummary = ProductUnitHelper.summarizeItems(items)
            if (stockSummary.isSingleUnit && stockSummary.firstEntry != null) {
                val g = stockSummary.firstEntry!!
                stockUnit = g.displayUnit
                itemTotalStock = g.totalStock
                itemTotalRemaining = g.totalRemaining
            } else {
                // 混合单位：逐项累加基准单位库存与残量，单位取首个子项的 usage_unit 或 quantity_unit
                stockUnit = items.firstOrNull()?.usage_unit ?: items.firstOrNull()?.quantity_unit ?: stockUnit
                items.forEach { item ->
                    val stockInBase = ProductUnitHelper.calculateStockInBase(item)
                    itemTotalStock += stockInBase
                }
                items.forEach { item ->
                    val remaining = ProductUnitHelper.calculateRemainingStock(item)
                    itemTotalRemaining += remaining
                }
            }

            // 聚合项级别的金额/次数统计（基于原始物品 purchase_date/price）
            val timeRangePurchaseCount = items.count { isItemInRange(it) }
            val timeRangePurchaseQuantity = items.filter { isItemInRange(it) }.sumOf {
                it.quantity.toDouble()
            }
            val timeRangePurchaseAmount = items.filter { isItemInRange(it) }.sumOf { it.price ?: 0.0 }
            val totalPurchaseCount = items.size
            val totalPurchaseAmount = items.sumOf { it.price ?: 0.0 }

            // 汇总使用记录统计（仅用于展示，不改变聚合结构）
            var timeRangeUsageCountAgg = 0
            var totalUsageCountAgg = 0
            var timeRangeUsageQuantityAgg = 0.0
            // Items with no entry in usageStats, such as those removed by the status filter, add
            // nothing to the usage totals.
            items.forEach { item ->
                val stats = usageStats[item.item_id]
                if (stats != null) {
                    timeRangeUsageCountAgg += stats.timeRangeUsageCount
                    totalUsageCountAgg += stats.totalUsageCount
                    // Recorded in the item's usage unit; shown beside stockUnit, so converted to it.
                    timeRangeUsageQuantityAgg += ProductUnitHelper.convertQuantity(
                        stats.timeRangeUsageQuantity, item.usage_unit ?: "个", stockUnit
                    )
                }
            }

            LogUtil.logger.debug(
                tag,
                "聚合项 $itemName: 时间范围内购买次数=$timeRangePurchaseCount, 时间范围内购买金额=$timeRangePurchaseAmount, 总金额=$totalPurchaseAmount"
            )
            // Logs each item's in-range result and does not affect the output.
            items.forEachIndexed { index: Int, item: Item ->
                val isInRange = isItemInRange(item)
                LogUtil.logger.debug(
                    tag,
                    "  物品[$index]: ${item.name}, 购买日期=${item.purchase_date}, 价格=${item.price}, 在时间范围内=$isInRange"
                )
            }

            // The image and quantityUnit come from the first item in input order, not from the
            // newest item in sortedChildren.
            val firstImagePath = items.firstOrNull()?.product_image

            // 以每个物品为子项：按购买日期从新到旧排序
            val sortedChildren = items.sortedByDescending { it.purchase_date ?: 0L }

            val displayUnit = items.firstOrNull()?.quantity_unit ?: "个"

            aggregatedItems.add(
                AggregatedItem(
                    aggregateKey = itemName, // 以物品名称作为分组键
                    itemName = itemName,
                    totalStockQuantity = itemTotalStock,
                    totalRemainingQuantity = itemTotalRemaining,
                    // 按时间范围筛选的购买统计
                    timeRangePurchaseCount = timeRangePurchaseCount,
                    timeRangePurchaseQuantity = timeRangePurchaseQuantity,
                    timeRangePurchaseSpending = timeRangePurchaseAmount,
                    totalPurchaseCount = totalPurchaseCount,
                    totalPurchaseSpending = totalPurchaseAmount,
                    // 汇总后的使用记录统计（同一组内全部物品）
                    timeRangeUsageCount = timeRangeUsageCountAgg,
                    totalUsageCount = totalUsageCountAgg,
                    timeRangeUsageQuantity = timeRangeUsageQuantityAgg,
                    childItems = sortedChildren.toMutableList(), // 子项即为每个物品（按购买日期排序）
                    productImage = firstImagePath,
                    usageUnit = stockUnit,
                    quantityUnit = displayUnit
                )
            )
        }
        return aggregatedItems
    }
}
