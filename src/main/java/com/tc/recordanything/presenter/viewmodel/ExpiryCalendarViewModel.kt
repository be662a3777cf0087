/*
 * Drives an expiry calendar screen. It keeps a copy of all items and narrows them by item type, by
 * a positive expiration date and by the user's search, category, location, storage, status and
 * archive filters. It then publishes a per-day calendar map and the list for the shown month
 * through uiState. Items arrive either from the repository flow collected by loadInitialData or
 * from the one-shot fetch in refreshData, and both paths store allItems, call computeTypeCounts
 * and then updateMonthView. Each filter setter writes filterState first and only then recounts and
 * rebuilds, because both steps read filterState when they run. currentYear and currentMonth
 * remember the shown month, so every rebuild stays on it.
 */
package com.tc.recordanything.presenter.viewmodel

import app.catalog.ProductCategories
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.usecase.SimpleFilterState
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import product.Item
import kotlinx.datetime.LocalDate

/**
 * 过期日期日历ViewModel
 */
class ExpiryCalendarViewModel : ScreenModel {

    /**
     * Created and owned by this model; it serves the live item flow, the one-shot non-archived
     * fetch and discarding.
     */
    private val itemRepository = ItemRepository()

    // 要绑定到UI的状态
    private val _uiState = MutableStateFlow(ExpiryCalendarUiState())
    val uiState: StateFlow<ExpiryCalendarUiState> = _uiState.asStateFlow()

    // 简化的筛选状态管理
    private val _filterState = MutableStateFlow(SimpleFilterState())
    val filterState: StateFlow<SimpleFilterState> = _filterState.asStateFlow()

    // 物品类型ID的 StateFlow
    private val _itemTypeId = MutableStateFlow(0L)
    val itemTypeId: StateFlow<Long> = _itemTypeId.asStateFlow()

    // 分类索引（仅用于筛选）
    private var categoryIndexes: CategoryRepository.CategoryIndexes? = null

    // 所有物品数据（用于筛选）
    private var allItems: List<Item> = emptyList() // 用于计算各类别数量

    // 当前显示的月份
    private var currentYear = 2024
    /**
     * Both fields are overwritten in init, and every rebuild reads them, so refreshes and filter
     * changes keep the month the user last chose.
     */
    private var currentMonth = 1

    // 物品类型计数 StateFlow
    private val _typeCounts = MutableStateFlow<Map<Long, Int>>(emptyMap())
    /**
     * Maps each catalog type id to the number of items passing applyCountFilters; it stays empty
     * until the first count and is emptied again when counting throws.
     */
    val typeCounts: StateFlow<Map<Long, Int>> = _typeCounts.asStateFlow()

    init {
        // Falls back to January 2024 only when the current time can't be converted to a local
        // date.
        val today = DateTimeUtils.toLocalDateIn(DateTimeUtils.currentTimeSeconds())
        currentYear = today?.year ?: 2024
        currentMonth = today?.monthNumber ?: 1
        loadInitialData()
    }

    /**
     * 设置分类索引（用于递归筛选）
     */
    fun setCategoryIndexes(indexes: CategoryRepository.CategoryIndexes) {
        // Read each time a category, location or storage filter runs; setting it does not trigger
        // a rebuild, so it applies from the next one.
        categoryIndexes = indexes
        LogUtil.logger.debug("ExpiryCalendarViewModel", "设置分类索引完成")
    }

    /**
     * 加载初始数据
     */
    fun loadInitialData() {
        screenModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // loadAllItems suspends while it collects the flow, so this catch sees errors thrown
            // by the flow or by the rebuild each emission drives.
            try {
                // 启动数据流订阅
                loadAllItems()

            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载数据失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 改变显示的月份
     */
    fun changeMonth(year: Int, month: Int) {
        // Stored before the coroutine starts, so any later rebuild from a filter or data change
        // also uses the new month.
        currentYear = year
        currentMonth = month
        screenModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            LogUtil.logger.debug("ExpiryCalendarViewModel", "切换月份: $year 年 $month 月")

            // updateMonthView clears selectedDate, so switching months drops any day selection.
            try {
                // 更新显示月份
                updateMonthView(year, month)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载月份数据失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 选择日期
     */
    fun selectDate(date: LocalDate) {
        // Tapping the selected day again restores the full month list saved in currentMonthItems.
        LogUtil.logger.debug("ExpiryCalendarViewModel", "选择日期: $date")
        // 如果点击当前已选中的日期，取消选中状态
        if (_uiState.value.selectedDate == date) {
            // 重置 filteredItems 为当前月份的所有物品
            _uiState.value = _uiState.value.copy(
                selectedDate = null,
                filteredItems = _uiState.value.currentMonthItems
            )
            LogUtil.logger.debug("ExpiryCalendarViewModel", "取消日期选择，显示月份物品: ${_uiState.value.currentMonthItems.size}")
        } else {
            // 选中新日期
            val itemsForDate = _uiState.value.allItems
                .filter {
                    // The non-null assertion relies on uiState.allItems holding only items with a
                    // positive expiration date, as written by updateMonthView; those items span
                    // all months, so a day outside the shown month still finds its items.
                    val expiryDate = DateTimeUtils.toLocalDateIn(it.expiration_date!!)
                    expiryDate == date
                }
                .sortedWith(ExpiryDateAscComparator())

            _uiState.value = _uiState.value.copy(
                selectedDate = date,
                filteredItems = itemsForDate
            )
            LogUtil.logger.debug("ExpiryCalendarViewModel", "日期 $date 的物品数量: ${itemsForDate.size}")
        }
    }

    /**
     * 选择物品类型
     */
    fun onItemTypeChange(typeId: Long) {
        LogUtil.logger.debug("ExpiryCalendarViewModel", "切换物品类型: $typeId")
        // Counts are recomputed because category matching in applyCountFilters passes
        // resolveItemTypeId, which follows this value.
        _itemTypeId.value = typeId

        // 重新计算各类物品数量
        computeTypeCounts()

        // 使用协程异步更新UI
        screenModelScope.launch {
            updateMonthView(currentYear, currentMonth)
        }
    }

    /**
     * 选择物品状态
     */
    fun selectItemStatus(status: Int?) {
        // hasActiveFilters is not set here; applyFiltersAndRefresh recomputes it after the
        // rebuild.
        val newFilterState = _filterState.value.copy(selectedItemStatus = status)
        _filterState.value = newFilterState
        computeTypeCounts()
        // 触发数据更新
        applyFiltersAndRefresh()
    }

    /**
     * 选择存放方式
     */
    fun selectStorageMethod(path: List<String>) {
        // Only the first path element is used as the filter id; an empty path clears the storage
        // filter.
        val selectedId = if (path.isNotEmpty()) path.first() else null
        LogUtil.logger.debug("ExpiryCalendarViewModel", "选择存储方式: $selectedId, 完整路径: $path")

        // 更新筛选状态
        val newFilterState = _filterState.value.copy(selectedStorageId = selectedId)
        _filterState.value = newFilterState.copy(
            hasActiveFilters = newFilterState.calculateHasActiveFilters()
        )

        computeTypeCounts()

        // 触发数据更新
        applyFiltersAndRefresh()
    }

    /**
     * 选择分类（支持路径参数，用于递归筛选）
     */
    fun selectCategory(path: List<String>) {
        // Same path rule as storage: the first element wins, and an empty path clears the
        // category.
        val selectedId = if (path.isNotEmpty()) path.first() else null
        LogUtil.logger.debug("ExpiryCalendarViewModel", "选择分类: $selectedId, 完整路径: $path")

        // 更新筛选状态
        val newFilterState = _filterState.value.copy(selectedCategoryId = selectedId)
        _filterState.value = newFilterState.copy(
            hasActiveFilters = newFilterState.calculateHasActiveFilters()
        )
        computeTypeCounts()
        applyFiltersAndRefresh()
    }

    /**
     * 选择存放位置（支持路径参数，用于递归筛选）
     */
    fun selectLocation(path: List<String>) {
        // Same path rule: the first element wins, and an empty path clears the location.
        val selectedId = if (path.isNotEmpty()) path.first() else null
        LogUtil.logger.debug("ExpiryCalendarViewModel", "选择位置: $selectedId, 完整路径: $path")

        // 更新筛选状态
        val newFilterState = _filterState.value.copy(selectedLocationId = selectedId)
        _filterState.value = newFilterState.copy(
            hasActiveFilters = newFilterState.calculateHasActiveFilters()
        )
        computeTypeCounts()
        applyFiltersAndRefresh()
    }


    /**
     * 设置是否显示归档物品
     */
    fun setShowArchived(showArchived: Boolean) {
        // Counts aren't recomputed because applyCountFilters ignores the archived flag.
        val newFilterState = _filterState.value.copy(showArchived = showArchived)
        _filterState.value = newFilterState
        applyFiltersAndRefresh()
    }


    /**
     * 更新搜索关键字
     */
    fun updateSearchQuery(query: String) {
        LogUtil.logger.debug("ExpiryCalendarViewModel", "更新搜索查询: $query")
        // 更新筛选状态
        val newFilterState = _filterState.value.copy(searchQuery = query)
        _filterState.value = newFilterState.copy(
            hasActiveFilters = newFilterState.calculateHasActiveFilters()
        )
        computeTypeCounts()
        applyFiltersAndRefresh()
    }

    /**
     * 刷新界面数据
     */
    fun refresh() {
        LogUtil.logger.debug("ExpiryCalendarViewModel", "手动刷新界面，保持月份: $currentYear-$currentMonth")

        // The view turns isLoading off when the rebuild finishes; a failed rebuild clears it in
        // its own catch inside refreshData.
        screenModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            try {
                // 直接重新加载数据
                refreshData()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "刷新数据失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 重置筛选条件
     */
    fun resetFilters() {
        LogUtil.logger.debug("ExpiryCalendarViewModel", "重置筛选条件")

        // A fresh SimpleFilterState clears every selection at once; counts and view are then
        // rebuilt from it.
        _filterState.value = SimpleFilterState()

        computeTypeCounts()

        applyFiltersAndRefresh()
    }

    /**
     * 清除错误信息
     */
    fun clearSelectedDate() {
        // Resets only the error field; the date selection and the lists are left unchanged.
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * 丢弃物品
     */
    fun discardItem(item: Item) {
        screenModelScope.launch {
            LogUtil.logger.debug("ExpiryCalendarViewModel", "丢弃物品: ${item.name}")

            try {
                // A false result shows an error without reloading; true re-fetches through
                // refreshData.
                val success = itemRepository.discardItem(item.item_id)
                if (success) {
                    // 重新加载数据
                    LogUtil.logger.debug("ExpiryCalendarViewModel", "丢弃物品成功，重新加载数据")
                    refreshData()
                } else {
                    _uiState.value = _uiState.value.copy(
                        error = "丢弃物品失败"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    error = "丢弃物品失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Runs in its own coroutine, so failures are caught here rather than by the caller's try;
        // the fetched non-archived items replace allItems without waiting for the flow.
        screenModelScope.launch {
            try {
                // 重新加载所有物品数据
                val updatedItems = itemRepository.getAllItemsNotArchived()
                allItems = updatedItems

                // 重新计算各类物品数量
                computeTypeCounts()

                // 更新当前月份视图
                updateMonthView(currentYear, currentMonth)

            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "刷新数据失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 加载所有物品
     */
    suspend fun loadAllItems() {
        LogUtil.logger.debug("ExpiryCalendarViewModel", "开始加载过期物品数据")
        // 订阅所有物品数据
        itemRepository.getAllItemsFlow().collect { items ->
            allItems = items
            // 重新计算各类物品数量
            computeTypeCounts()

            // 更新当前月份视图
            updateMonthView(currentYear, currentMonth)
        }
    }

    /**
     * 更新显示月份
     */
    suspend fun updateMonthView(
        year: Int,
        month: Int
    ) {
        // Example: A (type 1, March), B (type 1, April), C (type 2) and D (type 1, expiration 0),
        // with type 1, March shown and no filters. finalItems is [A, B], the calendar has A's and
        // B's dates, and both lists are [A]. The day selection is cleared each time.
        LogUtil.logger.debug("ExpiryCalendarViewModel", "更新显示月份: $year 年 $month 月")

        // 步骤1：按 item_type_id 过滤
        var filteredItems = allItems.filter { it.item_type_id == _itemTypeId.value }
        LogUtil.logger.debug("ExpiryCalendarViewModel", "按类型过滤后物品数量: ${filteredItems.size}")

        // 步骤2：按过期日期过滤（确保有过期日期）
        filteredItems = filteredItems.filter { item ->
            item.expiration_date != null && item.expiration_date!! > 0
        }
        LogUtil.logger.debug("ExpiryCalendarViewModel", "有过期日期的物品数量: ${filteredItems.size}")

        // 步骤3：按存放方式、属性、位置、搜索关键词等过滤
        val finalItems = applyUiFilters(filteredItems)
        LogUtil.logger.debug("ExpiryCalendarViewModel", "应用筛选后物品数量: ${finalItems.size}")

        // 步骤4：构建日历数据（基于过滤后的物品）
        val calendarData = buildCalendarMap(finalItems)
        // calendarData covers every month in finalItems so neighbouring months can mark days,
        // while the list that follows keeps only the shown month.
        LogUtil.logger.debug("ExpiryCalendarViewModel", "日历数据天数: ${calendarData.size}")

        // 步骤5：按当前月份过滤物品（用于列表显示）
        val filteredItemsList = filterByYearMonth(finalItems, year, month)
            .sortedWith(ExpiryDateSortComparator())

        // 更新 UI 状态
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            calendarData = calendarData,
            allItems = finalItems,
            currentMonthItems = filteredItemsList,
            filteredItems = filteredItemsList,
            // 重置选中的日期
            selectedDate = null,
            // 更新当前视图月份
            currentYear = year,
            currentMonth = month
        )
        LogUtil.logger.debug("ExpiryCalendarViewModel", "更新完成，视图月份: $year-$month, 选中日期: null, 列表物品数量: ${filteredItemsList.size}")
    }

    /**
     * 应用界面筛选（不包括物品类型筛选）
     */
    fun applyUiFilters(items: List<Item>): List<Item> {
        // One filterState snapshot is used for every item, and each check is skipped when its
        // selection is null or blank. An item must pass all of them, so "milk" with category X
        // only matches named items inside X.
        val filterState = _filterState.value

        LogUtil.logger.debug("ExpiryCalendarViewModel", "应用界面筛选: search=${filterState.searchQuery}, category=${filterState.selectedCategoryId}, location=${filterState.selectedLocationId}, storage=${filterState.selectedStorageId}, itemStatus=${filterState.selectedItemStatus}")

        val filtered = items.filter { item ->
            // 1. 搜索查询
            val matchesSearch = filterState.searchQuery.isBlank() ||
                    item.name.contains(filterState.searchQuery, ignoreCase = true)

            // 2. 分类筛选（支持递归）
            val matchesCategory = filterState.selectedCategoryId == null || run {
                // The non-null assertion holds because the || has already short-circuited when no
                // category is selected.
                val result = CategoryFilterManager.matchesCategory(
                    itemCategoryId = item.category_id,
                    filterCategoryId = filterState.selectedCategoryId!!,
                    index = categoryIndexes,
                    ownerType = resolveItemTypeId()
                )
                result
            }

            // 3. 位置筛选（支持递归）
            val matchesLocation = filterState.selectedLocationId == null || run {
                val result = CategoryFilterManager.matchesPosition(
                    itemPositionId = item.location_id,
                    filterPositionId = filterState.selectedLocationId!!,
                    index = categoryIndexes
                )
                result
            }

            // 4. 存储方式筛选（支持递归）
            val matchesStorage = filterState.selectedStorageId == null || run {
                val result = CategoryFilterManager.matchesStorage(
                    itemStorageId = item.storage_method_id,
                    filterStorageId = filterState.selectedStorageId!!,
                    index = categoryIndexes
                )
                result
            }

            // 6. 物品状态筛选
            val matchesItemStatus = filterState.selectedItemStatus == null || run {
                // Reuses filterByStatus on a one-item list so the status rules live in one place.
                val result = filterByStatus(
                    items = listOf(item),
                    selectedStatus = filterState.selectedItemStatus
                ).isNotEmpty()
                result
            }

            // 7. 归档筛选
            val matchesArchived = filterState.showArchived || item.archived == 0L

            // Archived items (archived != 0) pass only when showArchived is on.
            matchesSearch && matchesCategory && matchesLocation &&
                    matchesStorage && matchesItemStatus && matchesArchived
        }

        LogUtil.logger.debug("ExpiryCalendarViewModel", "界面筛选完成, 剩余物品数: ${filtered.size}")
        return filtered
    }



    /**
     * 应用筛选并刷新数据
     */
    fun applyFiltersAndRefresh() {
        // The view is rebuilt first; then hasActiveFilters is derived from the current filters. On
        // failure the error is logged and shown without touching isLoading.
        screenModelScope.launch {
            LogUtil.logger.debug("ExpiryCalendarViewModel", "应用筛选条件并刷新")
            try {
                // 更新当前月份视图
                updateMonthView(currentYear, currentMonth)

                // 更新筛选状态中的hasActiveFilters
                val hasActiveFilters = _filterState.value.calculateHasActiveFilters()
                LogUtil.logger.debug("ExpiryCalendarViewModel", "筛选激活状态: $hasActiveFilters")
                _filterState.value = _filterState.value.copy(
                    hasActiveFilters = hasActiveFilters
                )
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("ExpiryCalendarViewModel", "筛选数据失败: ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    error = "筛选数据失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 应用界面筛选（用于计算物品类型数量）
     */
    fun applyCountFilters(items: List<Item>): List<Item> {
        // Same checks as applyUiFilters except for the archived flag, and it uses
        // filterByStatusForCount; no type check is done, so each type's count can be taken from
        // one pass.
        val filterState = _filterState.value

        LogUtil.logger.debug("ExpiryCalendarViewModel", "应用数量计算筛选: search=${filterState.searchQuery}, category=${filterState.selectedCategoryId}, location=${filterState.selectedLocationId}, storage=${filterState.selectedStorageId}, itemStatus=${filterState.selectedItemStatus}")

        val filtered = items.filter { item ->
            // 1. 搜索查询
            val matchesSearch = filterState.searchQuery.isBlank() ||
                    item.name.contains(filterState.searchQuery, ignoreCase = true)

            // 2. 分类筛选（支持递归）
            val matchesCategory = filterState.selectedCategoryId == null || run {
                val result = CategoryFilterManager.matchesCategory(
                    itemCategoryId = item.category_id,
                    filterCategoryId = filterState.selectedCategoryId!!,
                    index = categoryIndexes,
                    ownerType = resolveItemTypeId()
                )
                result
            }

            // 3. 位置筛选（支持递归）
            val matchesLocation = filterState.selectedLocationId == null || run {
                val result = CategoryFilterManager.matchesPosition(
                    itemPositionId = item.location_id,
                    filterPositionId = filterState.selectedLocationId!!,
                    index = categoryIndexes
                )
                result
            }

            // 4. 存储方式筛选（支持递归）
            val matchesStorage = filterState.selectedStorageId == null || run {
                val result = CategoryFilterManager.matchesStorage(
                    itemStorageId = item.storage_method_id,
                    filterStorageId = filterState.selectedStorageId!!,
                    index = categoryIndexes
                )
                result
            }

            // 6. 物品状态筛选
            val matchesItemStatus = filterState.selectedItemStatus == null || run {
                val result = filterByStatusForCount(
                    items = listOf(item),
                    selectedStatus = filterState.selectedItemStatus
                ).isNotEmpty()
                result
            }

            matchesSearch && matchesCategory && matchesLocation &&
                    matchesStorage && matchesItemStatus
        }

        LogUtil.logger.debug("ExpiryCalendarViewModel", "数量计算筛选完成, 剩余物品数: ${filtered.size}")
        return filtered
    }

    /**
     * 按月份过滤物品
     */
    fun filterByYearMonth(items: List<Item>, year: Int, month: Int): List<Item> {
        // Requires non-null expiration dates; callers pass items already filtered to positive
        // dates. Year and month are compared on the converted local date.
        val filtered = items.filter { item ->
            val expiryDate = DateTimeUtils.toLocalDateIn(item.expiration_date!!)
            expiryDate != null && expiryDate.year == year && expiryDate.monthNumber == month
        }
        LogUtil.logger.debug("ExpiryCalendarViewModel", "获取 $year 年 $month 月 物品数量: ${filtered.size}")
        return filtered
    }

    /**
     * 构建日历数据Map
     */
    fun buildCalendarMap(items: List<Item>): Map<LocalDate, List<ExpiryItemSummary>> {
        // Example: two items expiring on the same day produce one key whose list holds both
        // summaries, in input order; items whose date can't be converted are left out.
        val map = mutableMapOf<LocalDate, List<ExpiryItemSummary>>()

        items.forEach { item ->
            val date = DateTimeUtils.toLocalDateIn(item.expiration_date!!)
            if (date != null) {
                val summary = ExpiryItemSummary(
                    itemId = item.item_id,
                    itemName = item.name,
                    daysToExpire = daysFromToday(item.expiration_date!!)
                )

                // Appends to the existing list for that day, so earlier summaries are kept.
                map[date] = (map[date] ?: emptyList()) + summary
            }
        }

        return map
    }

    /**
     * 计算距离今天的天数
     */
    fun daysFromToday(timestamp: Long): Int {
        val nowSeconds = DateTimeUtils.currentTimeSeconds()
        // Integer division truncates toward zero: 1.5 days ahead (129600 s) gives 1, and 1.5 days
        // past gives -1.
        return ((timestamp - nowSeconds) / 86400).toInt() // 86400 = 24*60*60
    }

    /**
     * 为每种物品类型计算数量
     */
    fun computeTypeCounts() {
        try {
            LogUtil.logger.debug("ExpiryCalendarVM", "开始计算物品类型数量，总物品数: ${allItems.size}")

            // Example: with three matching items of type 1 and one of type 2, counts becomes {1:
            // 3, 2: 1}, and every other catalog id maps to 0.
            val counts = mutableMapOf<Long, Int>()

            // 使用ProductCategories的nameToIdList获取所有类型
            val allNameToId = ProductCategories.getNameToIdList()

            // 应用界面筛选条件（除了物品类型筛选）
            val filteredItems = applyCountFilters(allItems)

            allNameToId.forEach { (_, idObj) ->
                val id = (idObj as Number).toLong()
                val count = filteredItems.count { it.item_type_id == id }
                counts[id] = count
                LogUtil.logger.debug("ExpiryCalendarVM", "物品类型 $id 数量: $count")
            }

            _typeCounts.value = counts
            LogUtil.logger.debug("ExpiryCalendarVM", "物品类型数量计算完成: $counts")
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ExpiryCalendarVM", "计算物品类型数量失败", e)
            _typeCounts.value = emptyMap()
        }
    }

    /**
     * 按状态筛选物品
     */
    private fun filterByStatus(items: List<Item>, selectedStatus: Int?): List<Item> {
        // -999999999 behaves like null and keeps everything; -100 and 3000 act as lower bounds;
        // any other value needs an exact match. With 3000, status 3500 passes; with 5, only status
        // 5 does.
        return when (selectedStatus) {
            null, -999999999 -> items
            -100 -> items.filter { it.status >= -100 }
            3000 -> items.filter { it.status >= 3000 }
            else -> items.filter { it.status == selectedStatus.toLong() }
        }
    }

    /**
     * 按状态筛选物品（用于数量计算）
     */
    fun filterByStatusForCount(items: List<Item>, selectedStatus: Int?): List<Item> {
        // Same rules as filterByStatus, kept as a separate method for the count pass.
        return when (selectedStatus) {
            null, -999999999 -> items
            -100 -> items.filter { it.status >= -100 }
            3000 -> items.filter { it.status >= 3000 }
            else -> items.filter { it.status == selectedStatus.toLong() }
        }
    }

    /**
     * 获取物品类型ID - 使用基础类型ID
     */
    fun resolveItemTypeId(): Long {

        // Returns the current type id when the catalog lists it, otherwise 0. With type 7 absent
        // from the catalog, category matching receives 0.
        val typeList = ProductCategories.getNameToIdList()
        // 在类型列表中查找匹配的类型状态
        val type = typeList.firstOrNull {
            (it.second as Number).toLong() == _itemTypeId.value
        }

        return if (type != null) (type.second as Number).toLong() else 0L // 找不到时返回默认值
    }
}
