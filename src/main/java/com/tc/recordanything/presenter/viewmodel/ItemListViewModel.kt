/*
 * Backs an item list screen. It restores saved layout, image and sort preferences, then turns the
 * repository's stream of all items into a filtered, sorted list stored in ItemListUiState. Filter
 * and sort changes from the screen are written to _filters. Together with statsRefreshKey and the
 * selected item type, that write restarts the pipeline in startDataFlow, which filters, sorts and
 * then loads usage statistics; new statistics can bump statsRefreshKey once more to re-sort.
 * Per-type counts, category summaries and a scroll-to-top counter are side outputs for the UI.
 * start() must run first, refreshOnResume does nothing before it, and onDispose cancels the
 * background scope.
 */
package com.tc.recordanything.presenter.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import app.catalog.ProductCategories
import com.tc.recordanything.datamodel.usecase.ItemDisplayMode
import com.tc.recordanything.datamodel.usecase.ItemImageDisplayMode
import com.tc.recordanything.datamodel.usecase.ItemListFilters
import com.tc.recordanything.datamodel.usecase.ItemListSort
import com.tc.recordanything.datamodel.usecase.ItemListUiState
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.ToastState.ToastData
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.log.LogUtil
import product.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * initialFilters is the baseline. start() applies the saved sort and direction on top of it, and
 * resetFilters and recreateScreenData rebuild from it rather than from the current filters.
 */
class ItemListViewModel(private val initialFilters: ItemListFilters) : ScreenModel {
    private val categoryRepository = CategoryRepository()
    /**
     * Internal rather than private. The action objects built in discardItem, refreshSingleItem,
     * addDishToCart and onDelete receive this whole view model.
     */
    internal val itemRepository = ItemRepository()
    internal val dishOrderRepository = DishOrderRepository()

    /**
     * Holds the items, filters and category indexes. Filter changes are written both here and to
     * _filters, because the pipeline watches _filters while the screen reads filters from this
     * state.
     */
    internal val _uiState = MutableStateFlow(ItemListUiState())
    val uiStateFlow: StateFlow<ItemListUiState> = _uiState.asStateFlow()

    /**
     * Own background scope, separate from screenModelScope. The item pipeline, the derived
     * category flows, the scroll signal and deletes run here, and only onDispose cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    // 显示模式
    private val _displayMode = MutableStateFlow(ItemDisplayMode.DETAIL)
    val displayModeFlow: StateFlow<ItemDisplayMode> = _displayMode.asStateFlow()

    // 图片显示模式
    private val _imageDisplayMode = MutableStateFlow(ItemImageDisplayMode.CROP)
    val imageDisplayModeFlow: StateFlow<ItemImageDisplayMode> = _imageDisplayMode.asStateFlow()

    // FAB 显示状态
    private val _fabVisible = MutableStateFlow(false)
    val fabVisibleFlow: StateFlow<Boolean> = _fabVisible.asStateFlow()
    
    /**
     * An epoch-millisecond tick whose only job is to re-run the pipeline. StateFlow ignores a
     * write equal to the current value, so two bumps in the same millisecond count as one.
     */
    private val statsRefreshKey = MutableStateFlow(0L)

    // 筛选状态
    private val _filters = MutableStateFlow(
        ItemListFilters()
    )

    // 当前选中的物品类型（使用 StateFlow 以便在 combine 中使用）
    private val _selectedItemType = MutableStateFlow(0L)
    val selectedItemTypeFlow: StateFlow<Long> = _selectedItemType.asStateFlow()

    // 滚动到顶部的信号（使用计数器，每次触发都递增，避免状态合并问题）
    private val _scrollToTopCount = MutableStateFlow(0)
    /**
     * Because of the increment, each trigger is a new value even when nothing else changed.
     * resetScrollToTop puts it back to 0, so the next trigger emits 1 again.
     */
    val scrollToTopCountFlow: StateFlow<Int> = _scrollToTopCount.asStateFlow()

    // 吐司消息
    internal val _toast = MutableStateFlow<ToastData?>(null)
    val toastFlow: StateFlow<ToastData?> = _toast.asStateFlow()

    private val _refreshing = MutableStateFlow(false)

    private val busy: MutableState<Boolean> = mutableStateOf(false)

    // 滚动位置状态 - 网格布局
    private val _gridScrollState = MutableStateFlow(LazyGridState())
    val gridScrollStateFlow: StateFlow<LazyGridState> = _gridScrollState.asStateFlow()

    /**
     * Four list scroll states created once and never replaced in this class, so every reader of
     * these flows gets the same instance.
     */
    private val _listStateA = MutableStateFlow(LazyListState())
    private val _listStateB = MutableStateFlow(LazyListState())
    private val _listStateC = MutableStateFlow(LazyListState())
    private val _listStateD = MutableStateFlow(LazyListState())
    val listStateAFlow: StateFlow<LazyListState> = _listStateA.asStateFlow()
    val listStateBFlow: StateFlow<LazyListState> = _listStateB.asStateFlow()
    val listStateCFlow: StateFlow<LazyListState> = _listStateC.asStateFlow()
    val listStateDFlow: StateFlow<LazyListState> = _listStateD.asStateFlow()
    
    // 使用统计数据缓存 Map<itemId, (totalUsage, monthlyUsage)>
    private val _usageStats = MutableStateFlow<Map<String, Pair<Int, Int>>>(emptyMap())
    val usageStatsFlow: StateFlow<Map<String, Pair<Int, Int>>> = _usageStats.asStateFlow()

    // 按物品类型的数量缓存
    private val _typeCounts = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val typeCountsFlow: StateFlow<Map<Long, Int>> = _typeCounts.asStateFlow()
    
    // 分类刷新计数
    private val _categoryTick = MutableStateFlow(0)
    val categoryTickFlow: StateFlow<Int> = _categoryTick.asStateFlow()

    // 偏好仓库用于保存用户设置
    private val userPreferences = UserPreferenceDao()
    
    // 快速筛选器展开/收起状态
    private val _quickFilterMode = MutableStateFlow(true)
    val quickFilterModeFlow: StateFlow<Boolean> = _quickFilterMode.asStateFlow()
    
    /**
     * 切换快速筛选器模式
     */
    fun toggleQuickFilterMode() {
        _quickFilterMode.value = !_quickFilterMode.value
        LogUtil.log("ItemListVM", "Toggle quick filter mode: ${_quickFilterMode.value}")
    }

    /**
     * Returns the filters to initialFilters with search, creation date, restock and month flags
     * cleared and the default sort for the current type. It then saves that sort, forces a reload
     * and scrolls up. itemTypeId comes from initialFilters, not from the current filters as in
     * resetFilters.
     */
    fun recreateScreenData() {
        
        setBusy(false)
        // 根据物品类型获取对应的默认排序方式
        val newDefaultSort = defaultSortFor(_selectedItemType.value)
        val newFilters = initialFilters.copy(
            search = "",
            sort = newDefaultSort,
            createdAfter = null,
            restockAlert = false,
            expireThisMonth = false,
            hasActiveFilters = false
        )
        LogUtil.log("ItemListVM", "重新创建数据，排序: $newDefaultSort, 物品类型: ${_selectedItemType.value}")
        // Written directly instead of through updateFilters, so hasActiveFilters is set to false
        // above rather than recomputed.
        _filters.value = newFilters
        // 重建时也更新 UiState 的筛选为默认值
        _uiState.update { it.copy(filters = newFilters) }
        // 保存新的排序方式到偏好设置
        screenModelScope.launch { userPreferences.setString("sp_key_item_list_sort_mode", newDefaultSort.name) }
        // Forces the pipeline to re-run even when newFilters equals the current filters.
        statsRefreshKey.value = Clock.System.now().toEpochMilliseconds()
        triggerScrollToTop()
    }

    /**
     * Re-runs the pipeline without changing filters. The rerun reloads usage statistics through
     * onEach as well.
     */
    fun refreshUsage() {
        statsRefreshKey.value = Clock.System.now().toEpochMilliseconds()
        // 刷新后也回到顶部
        triggerScrollToTop()
    }

    // 一级分类列表
    val level1Categories: StateFlow<List<String>> = combine(_uiState, _selectedItemType) { state, itemType ->
            CategoryIndexHelper.summarizeTopLevel(state.categoryIndexes, itemType)
        }.stateIn(scope, SharingStarted.Lazily, emptyList())

    /**
     * Like the category flow above, but fixed to type 4 and recomputed only when the UI state
     * changes. Both flows start on first collection (Lazily) in the background scope.
     */
    val specialCategories: StateFlow<List<String>> = _uiState
        .map { state ->
            CategoryIndexHelper.summarizeTopLevel(state.categoryIndexes, 4L)
        }
        .stateIn(scope, SharingStarted.Lazily, emptyList())

    // 初始化/重置
    private var initStarted = false

    // 刷新物品列表
    fun refreshOnResume() {
        // Ignored until start() has run, so a resume before initialisation doesn't trigger a load.
        if (!initStarted) return
        LogUtil.log("ItemListVM", "refreshOnResume")
        statsRefreshKey.value = Clock.System.now().toEpochMilliseconds()
    }

    // 应用分类索引（仅保留当前物品类型及类型 4、5）
    fun applyCategoryIndexes(indexes: CategoryRepository.CategoryIndexes) {
        // Keeps only entries for the selected type plus types 4 and 5 in all three index maps. For
        // example, with type 2 selected, keys 2, 4 and 5 remain and the rest are dropped.
        val types = setOf(_selectedItemType.value, 4L, 5L)
        _uiState.update { prev ->
            prev.copy(
                categoryIndexes = indexes.copy(
                    trees = indexes.trees.filterKeys { it in types },
                    breadcrumbs = indexes.breadcrumbs.filterKeys { it in types },
                    idToNode = indexes.idToNode.filterKeys { it in types }
                )
            )
        }
    }

    /**
     * Guards against a second subscription to the item pipeline. onDispose does not reset it, so
     * the pipeline cannot be started again after disposal.
     */
    private var dataFlowStarted = false

    // 初始化：恢复偏好设置并启动数据流
    fun start() {
        // A repeated call returns at once, so preferences are restored only once per view model.
        if (initStarted) return
        initStarted = true
        LogUtil.log("ItemListVM", "start data init")

        // Preferences are read one after another in a single coroutine. The pipeline starts only
        // after _filters holds the restored values, so the first list emitted already uses the
        // saved sort.
        screenModelScope.launch {
            // 恢复布局模式与图片显示模式
            userPreferences.getString("sp_key_item_list_layout_mode")?.let { raw ->
                try {
                    // valueOf throws for an unknown stored name. The catch logs the error and the
                    // default mode stays.
                    val mode = ItemDisplayMode.valueOf(raw)
                    _displayMode.value = mode
                    LogUtil.log("ItemListVM", "已恢复布局模式: $mode")
                } catch (e: Exception) {
                    LogUtil.error("ItemListVM", "恢复布局模式失败", e)
                }
            }
            userPreferences.getString("sp_key_item_list_image_display_mode")?.let { raw2 ->
                try {
                    val mode2 = ItemImageDisplayMode.valueOf(raw2)
                    _imageDisplayMode.value = mode2
                    LogUtil.log("ItemListVM", "已恢复图片显示模式: $mode2")
                } catch (e: Exception) {
                    LogUtil.error("ItemListVM", "恢复图片显示模式失败", e)
                }
            }

            // 恢复排序设置（优先使用保存的排序方式，否则使用默认排序）
            var sortAlias = initialFilters.sort
            var order = initialFilters.orderAsc
            
            // A saved sort name overrides initialFilters.sort and a saved direction overrides
            // orderAsc. When a key is absent or its name is unknown, the initial value is kept.
            userPreferences.getString("sp_key_item_list_sort_mode")?.let { name ->
                try {
                    sortAlias = ItemListSort.valueOf(name)
                    LogUtil.log("ItemListVM", "已恢复排序方式: $sortAlias")
                } catch (e: Exception) {
                    LogUtil.error("ItemListVM", "恢复排序方式失败", e)
                }
            }
            
            userPreferences.getBoolean("sp_key_item_list_sort_asc")?.let { 
                order = it
                LogUtil.log("ItemListVM", "已恢复排序方向: $order")
            }

            // hasActiveFilters is calculated on initialFilters itself, before the saved sort and
            // direction are applied.
            val updatedFilters = initialFilters.copy(
                sort = sortAlias, // 使用之前尝试获取的排序方式
                orderAsc = order, // 使用之前尝试获取的排序方向
                hasActiveFilters = initialFilters.calculateHasActiveFilters()
            )

            LogUtil.log("ItemListVM", "最终应用初始状态 -> 排序: ${updatedFilters.sort}, 升序: ${updatedFilters.orderAsc}, 物品模板: ${_selectedItemType.value}")
            _filters.value = updatedFilters
            _uiState.update { it.copy(filters = updatedFilters) }

            // Called only after _filters has been written, so the combine below starts from the
            // restored filters.
            startDataFlow()
        }
        // 监听购物车变化
        observeDishCart()
    }

    // 加载物品列表的 Flow 函数
    fun startDataFlow() {
        // Only the first call subscribes; later calls return immediately.
        if (dataFlowStarted) return
        dataFlowStarted = true
        // Runs on the background scope for the view model's lifetime. After each list, onEach
        // loads usage statistics; if they differ from the cache it bumps statsRefreshKey, which
        // re-enters this pipeline and re-sorts with the new map. The next pass finds equal
        // statistics, so the loop stops. An exception that reaches catch completes the flow, and
        // the guard above keeps it from restarting.
        scope.launch {
            // Any change in filters, the refresh key or the selected type causes an emission. Only
            // the filters are passed on, so the other two exist purely to trigger a rerun.
            combine(_filters, statsRefreshKey, _selectedItemType) { filters, _, itemType ->
                LogUtil.log("ItemListVM", "ItemList Filter $filters itemType $itemType")
                filters
            }
                .flatMapLatest { filters ->
                    LogUtil.log("ItemListVM", "Now dump items")
                    // flatMapLatest cancels the previous repository subscription. When several
                    // changes arrive quickly, such as onItemTypeChange writing the type and then
                    // the filters, only one subscription stays live, using the newest filters.
                    itemRepository.getAllItemsFlow().map { items ->
                        LogUtil.log("ItemListVM", "Dump.size ${items.size}")
                        // 各类型数量按全部物品统计
                        computeTypeCounts(items)
                        // The filters run in this fixed order, and each returns its input
                        // unchanged when its condition is off. Sorting comes last.
                        var out = items
                        // 1) 物品类型
                        out = filterByItemType(out, filters.itemTypeId)
                        // 2) 搜索（名称/条码/备注）
                        out = filterBySearch(out, filters.search)
                        // 3) 通用分类路径
                        out = filterByCategory(out, filters.categoryPath)
                        // 4) 存放路径
                        out = filterByStorage(out, filters.storagePath)
                        // 5) 位置路径
                        out = filterByLocation(out, filters.locationPath)
                        // 6) 保质期到期
                        out = filterByExpireStatus(out, filters.expireStatus)
                        out = filterExpiringThisMonth(out, filters.expireThisMonth)
                        // 7) 物品状态
                        out = filterByItemStatus(out, filters.itemStatus)
                        // 8) 补货中
                        out = filterRestock(out, filters.restockAlert)
                        // 9) 创建时间
                        out = filterCreatedAfter(out, filters.createdAfter)
                        // 10) 已归档
                        out = filterArchived(out, filters.showArchived)
                        // 应用排序
                        out = applySort(out, filters.sort, filters.orderAsc, _usageStats.value)
                        out
                    }
                }
                .onEach { items ->
                    loadUsageStatisticsForItems(items)
                }
                .catch { e ->
                    LogUtil.error("ItemListVM", e.message ?: "unknown error", e)
                }
                .collect { items ->
                    _uiState.update { it.copy(items = items, isLoading = false) }
                    LogUtil.log("ItemListVM", "最终显示 Items count=${items.size}，排序: ${_filters.value.sort}, 升序: ${_filters.value.orderAsc}, 物品类型: ${_selectedItemType.value}")
                }
        }
    }

    // 物品类型筛选函数
    private fun filterByItemType(items: List<Item>, itemType: Long?): List<Item> {
        // null and -1 both mean no type filter. Any other value must equal item_type_id exactly.
        if (itemType == null || itemType == -1L) {
            return items
        }
        return items.filter { it.item_type_id == itemType }
    }

    // 分类筛选函数（按路径最后一级）
    private fun filterByCategory(items: List<Item>, categoryPath: List<String>): List<Item> {
        // Takes the last path element and the currently selected type to get the allowed category
        // ids from the indexes in the UI state. The indexes are read when the pipeline runs, so
        // replacing them alone doesn't re-filter until the next emission.
        if (categoryPath.isEmpty()) return items
        val wantLvl1 = categoryPath.last()
        val allowed = CategoryIndexHelper.summarizeItems(_uiState.value.categoryIndexes, _selectedItemType.value, wantLvl1)
        return items.filter { allowed.contains(it.category_id) }
    }

    // 补货筛选
    private fun filterRestock(items: List<Item>, restock: Boolean): List<Item> {
        // An item qualifies if it has stock left and either its percentage is below 20, or at most
        // 1 base unit remains out of a stock above 1. For example, stock 5 with 1.0 remaining
        // qualifies through the second rule. Items with nothing remaining never qualify.
        if (!restock) return items
        return items.filter { item ->
            val stockInBase = ProductUnitHelper.calculateStockInBase(item)
            val remainingInBase = ProductUnitHelper.calculateRemainingStock(item)
            val remainingPct = ProductUnitHelper.computePercentage(remainingInBase, stockInBase)
            
            val needRestock1 = remainingPct < 20.0 && remainingInBase > 0
            val needRestock2 = (remainingInBase <= 1.0 && remainingInBase > 0 && stockInBase > 1.0)
            needRestock1 || needRestock2
        }
    }

    // 存放筛选函数
    private fun filterByStorage(items: List<Item>, storagePath: List<String>): List<Item> {
        // Same pattern as the category filter, but storage ids are looked up by name alone,
        // without the item type.
        if (storagePath.isEmpty()) return items
        val wantLvl1 = storagePath.last()
        val allowed = CategoryIndexHelper.getStorageIds(_uiState.value.categoryIndexes, wantLvl1)
        return items.filter { allowed.contains(it.storage_method_id) }
    }

    // 位置筛选函数
    private fun filterByLocation(items: List<Item>, locationPath: List<String>): List<Item> {
        // Same as the storage filter, matched against location_id.
        if (locationPath.isEmpty()) return items
        val wantLvl1 = locationPath.last()
        val allowed = CategoryIndexHelper.getLocationIds(_uiState.value.categoryIndexes, wantLvl1)
        return items.filter { allowed.contains(it.location_id) }
    }

    private fun filterByExpireStatus(items: List<Item>, expiredState: Int?): List<Item> {
        // null or -999999999 leaves the list unchanged. Codes not handled in the when below also
        // keep every item.
        if (expiredState == null || expiredState == -999999999) {
            return items
        }

        // 当前时间（秒）
        val now = Clock.System.now().epochSeconds
        val result = when (expiredState) {
            -100000 -> items.filter { item ->
                item.expiration_date?.let { it != 0L && it < now } == true
            }
            -100003 -> items.filter { item ->
                val exp = item.expiration_date
                // Long division truncates toward zero. An item that expired 12 hours ago gives
                // -43200 / 86400 = 0 and is kept, and one 3 days 23 hours ahead gives 3 and is
                // kept. A null date gives null and is dropped, and a 0 date gives a large negative
                // count and is dropped.
                val days = exp?.let { ((it - now) / 86400) }
                days != null && days in 0..3
            }
            -100007 -> items.filter { item ->
                val exp = item.expiration_date
                val days = exp?.let { ((it - now) / 86400) }
                days != null && days in 0..7
            }
            -100030 -> items.filter { item ->
                val exp = item.expiration_date
                val days = exp?.let { ((it - now) / 86400) }
                days != null && days in 0..30
            }
            -100060 -> items.filter { item ->
                val exp = item.expiration_date
                val days = exp?.let { ((it - now) / 86400) }
                days != null && days in 0..60
            }
            10000 -> items.filter { item ->
                // 无限期：过期日期为空、为 0，或远期（约 99 年以后）
                val exp = item.expiration_date
                exp == null || exp == 0L || exp >= now + 3122064000L
            }
            else -> items
        }
        return result
    }

    // 本月到期筛选（基于过期日期所在月份）
    private fun filterExpiringThisMonth(items: List<Item>, onlyThisMonth: Boolean): List<Item> {
        if (!onlyThisMonth) return items
        val now = Clock.System.now()
        val zone = TimeZone.currentSystemDefault()
        val today = now.toLocalDateTime(zone).date
        // The window runs from local midnight on the 1st of this month up to, but not including,
        // local midnight on the 1st of next month, in the system zone. In December the end bound
        // rolls over to January 1 of the next year.
        val startDate = LocalDate(today.year, today.monthNumber, 1)
        val nextMonthDate = if (today.monthNumber == 12) {
            LocalDate(today.year + 1, 1, 1)
        } else {
            LocalDate(today.year, today.monthNumber + 1, 1)
        }
        val startSec = startDate.atStartOfDayIn(zone).epochSeconds
        val endExclusiveSec = nextMonthDate.atStartOfDayIn(zone).epochSeconds
        return items.filter { item ->
            val exp = item.expiration_date
            // A 0 date is excluded explicitly even though it would fall outside the window anyway.
            exp != null && exp != 0L && exp in startSec until endExclusiveSec
        }
    }

    // 物品状态筛选
    private fun filterByItemStatus(items: List<Item>, itemState: Int?): List<Item> {
        // -100 and 3000 act as lower bounds (>=). Any other non-null code except -999999999 must
        // equal status exactly after widening to Long.
        if (itemState == null || itemState == -999999999) {
            return items
        }

        val result = when (itemState) {
            -100 -> items.filter { it.status >= -100 }
            3000 -> items.filter { it.status >= 3000 }
            else -> items.filter { it.status == itemState.toLong() }
        }
        return result
    }
    private fun filterCreatedAfter(items: List<Item>, createdAfter: Long?): List<Item> {
        if (createdAfter == null) {
            return items
        }

        // The bound is inclusive. createdAfter is compared directly with created_at, so both must
        // use the same time unit.
        return items.filter { it.created_at >= createdAfter }
    }

    /**
     * Types 1, 2 and 3 sort by monthly usage and every other type by expiry date. For example, the
     * initial type 0 gets ByExpireDate.
     */
    private fun defaultSortFor(it: Long): ItemListSort {
        val result = when(it) {
            2L, 1L, 3L -> ItemListSort.ByMonthlyUsage
            else -> ItemListSort.ByExpireDate
        }
        LogUtil.log("ItemListVM", "物品类型 $it 使用默认排序: $result")
        return result
    }

    /**
     * Only items with use_record_type 1 get statistics. Each write to _usageStats here comes with
     * a statsRefreshKey bump, and unchanged results write nothing, which is what ends the re-sort
     * loop started by the pipeline.
     */
    private suspend fun loadUsageStatisticsForItems(items: List<Item>) {
        try {
            LogUtil.log("ItemListVM", "开始批量获取使用统计，物品数量: ${items.size}")
            
            val usageTypeItems = items.filter { it.use_record_type == 1L }
            
            if (usageTypeItems.isEmpty()) {
                // 没有需要统计的入口，清空统计并通过 ticker 触发列表重排
                if (_usageStats.value.isNotEmpty()) {
                    LogUtil.log("ItemListVM", "没有需要统计的按次使用物品，清空统计并刷新一次")
                    _usageStats.value = emptyMap()
                    statsRefreshKey.value = Clock.System.now().toEpochMilliseconds()
                } else {
                    LogUtil.log("ItemListVM", "没有需要统计的按次使用物品，统计为空，无需更新")
                }
                return
            }
            
            val itemIds = usageTypeItems.map { it.item_id }
            LogUtil.log("ItemListVM", "按次使用物品数量: ${itemIds.size}")
            
            // 使用 ItemRepository 方法获取统计数据
            val usageData = itemRepository.getUsageStatisticsForItems(itemIds)
            
            // 仅当统计结果发生变化时才更新，避免无意义的重排
            if (usageData != _usageStats.value) {
                _usageStats.value = usageData
                LogUtil.log("ItemListVM", "使用统计加载完成，共 ${usageData.size} 个物品，触发重新排序刷新")
                // 通过 ticker 触发重新排序，而不是强制重建数据
                statsRefreshKey.value = Clock.System.now().toEpochMilliseconds()
            } else {
                LogUtil.log("ItemListVM", "使用统计与当前一致，跳过刷新")
            }
        } catch (e: Exception) {
            LogUtil.error("ItemListVM", "批量获取使用统计失败", e)
            // 保持现有缓存，不阻断UI
        }
    }

    // 归档筛选
    private fun filterArchived(list: List<Item>, includeArchived: Boolean): List<Item> {
        if (includeArchived) return list
        // Only items with archived equal to 0 remain when archived items are excluded.
        return list.filter { it.archived == 0L }
    }

    // 应用排序
    private fun applySort(list: List<Item>, sort: ItemListSort, asc: Boolean, usageStats: Map<String, Pair<Int, Int>>): List<Item> {
        LogUtil.log("ItemListVM", "应用排序: $sort, 升序: $asc, 使用统计数量: ${usageStats.size}")
        
        // Each sort maps to one comparator. The usage comparators read the stats map passed in,
        // not the live flow.
        val comparator = when (sort) {
            ItemListSort.ByCreatedAt -> CreatedAtComparator()
            ItemListSort.ByUpdatedAt -> UpdatedAtComparator()
            ItemListSort.ByName -> NameComparator()
            ItemListSort.ByPrice -> PriceComparator()
            ItemListSort.ByExpireDate -> ExpiryDateComparator(nullsLast(naturalOrder()))
            ItemListSort.ByPurchaseAt -> PurchaseDateComparator()
            // Both usage comparators already order by descending count, so asc = true puts the
            // most-used items first.
            ItemListSort.ByMonthlyUsage -> MapValueComparator(usageStats) // 按月使用次数降序（更多在上）
            ItemListSort.ByTotalUsage -> MapKeyComparator(usageStats) // 按总使用次数降序（更多在上）
        }

        // reversed() flips the whole comparator, so with asc false the usage sorts put least-used
        // first and ByExpireDate puts null dates first. sortedWith is stable, so ties keep the
        // repository order.
        val sorted = if (asc) {
            list.sortedWith(comparator)
        } else {
            list.sortedWith(comparator.reversed())
        }
        
        // 调试输出：对于使用次数排序，打印前几个结果
        if (sort == ItemListSort.ByMonthlyUsage || sort == ItemListSort.ByTotalUsage) {
            LogUtil.log("ItemListVM", "$sort 排序结果预览 (前5条):")
            sorted.take(5).forEachIndexed { index, item ->
                val stats = usageStats[item.item_id] ?: (0 to 0)
                LogUtil.log("ItemListVM", "  $index. ${item.name}: 本月=${stats.second}次, 总计=${stats.first}次")
            }
        }
        
        LogUtil.log("ItemListVM", "排序完成，结果数量: ${sorted.size}")
        return sorted
    }

    // 执行搜索筛选
    private fun filterBySearch(list: List<Item>, search: String): List<Item> {
        // Blank text means no filter. Otherwise a case-insensitive substring match on name,
        // barcode or description keeps the item, and a null barcode or description never matches.
        if (search.isBlank()) return list
        return list.filter { item ->
            item.name.contains(search, ignoreCase = true) ||
                    (item.barcode?.contains(search, ignoreCase = true) == true) ||
                    (item.description?.contains(search, ignoreCase = true) == true)
        }
    }

    // 触发滚动到顶部（延迟10ms）
    private fun triggerScrollToTop() {
        // The increment runs 10 ms later on the background scope, after the caller's synchronous
        // filter writes.
        scope.launch {
            delay(10)
            // 使用计数器递增来触发，避免状态合并问题
            _scrollToTopCount.value = _scrollToTopCount.value + 1
            LogUtil.log("ItemListVM", "触发滚动到顶部, 新值: ${_scrollToTopCount.value}")
        }
    }

    // 重置滚动到顶部的触发计数
    fun resetScrollToTop() {
        // Writing 0 is itself a new value when the count was above 0, so collectors also see this
        // reset.
        _scrollToTopCount.value = 0
        LogUtil.log("ItemListVM", "触发滚动到顶部, 新值: ${_scrollToTopCount.value}")
    }

    // 更新筛选（带激活计算）
    fun updateFilters(newFilters: ItemListFilters) {
        // The shared path for most filter setters. It recomputes hasActiveFilters, writes _filters
        // (which restarts the pipeline) and the UI state, then scrolls up. Filters equal to the
        // current ones are ignored by StateFlow.
        val hasActive = newFilters.calculateHasActiveFilters()
        val sortAlias = newFilters.sort
        val orderAsc = newFilters.orderAsc

        val final = newFilters.copy(
            hasActiveFilters = hasActive
        )

        LogUtil.log("ItemListViewModel", "筛选激活状态: $hasActive, 排序: $sortAlias, 升序: $orderAsc")
        LogUtil.log(
            "ItemListViewModel",
            "筛选激活状态: $hasActive, 条件: search=${newFilters.search}, category=${newFilters.categoryPath}, location=${newFilters.locationPath}, storage=${newFilters.storagePath}, itemStatus=${newFilters.itemStatus}, expireStatus=${newFilters.expireStatus}, showArchived=${newFilters.showArchived}, createdAfter=${newFilters.createdAfter}, restockAlert=${newFilters.restockAlert}, expireThisMonth=${newFilters.expireThisMonth}"
        )

        _filters.value = final
        _uiState.update { it.copy(filters = final) }

        // 应用筛选后自动滚动到顶部
        triggerScrollToTop()
    }

    // =============== UI 交互方法（供 Screen 使用） ===============
    fun setFabVisible(visible: Boolean) {
        _fabVisible.value = visible
    }



    // 切换分类路径
    fun toggleCategory(name: String?) {
        // null clears the path. Selecting the name already at the head of the path clears it too,
        // and any other name replaces the path with that single name. For example, ["Food"]
        // toggled with "Food" becomes empty.
        if (name == null) {
            onCategoryPathSelected(emptyList())
        } else {
            val f = _filters.value.categoryPath
            if (f.isNotEmpty() && f.first() == name) {
                // 取消选择
                onCategoryPathSelected(emptyList())
            } else {
                onCategoryPathSelected(listOf(name))
            }
        }
    }

    // 切换位置路径
    fun toggleLocation(name: String?) {
        // Same toggle rules as toggleCategory, applied to locationPath.
        if (name == null) {
            onLocationPathSelected(emptyList())
        } else {
            val f = _filters.value.locationPath
            if (f.isNotEmpty() && f.first() == name) {
                // 取消选择
                onLocationPathSelected(emptyList())
            } else {
                onLocationPathSelected(listOf(name))
            }
        }
    }

    /**
     * Goes through updateFilters, so each changed text restarts the pipeline and scrolls to the
     * top.
     */
    fun setSearch(text: String) {
        val f = _filters.value
        val newFilters = f.copy(search = text)
        updateFilters(newFilters)
    }

    fun setExpireThisMonth(only: Boolean) {
        val f = _filters.value
        val newFilters = f.copy(expireThisMonth = only)
        updateFilters(newFilters)
    }

    fun setRestockAlert(only: Boolean) {
        val f = _filters.value
        val newFilters = f.copy(restockAlert = only)
        updateFilters(newFilters)
    }

    /**
     * Bypasses updateFilters, so hasActiveFilters is not recomputed. Unlike filter changes, the
     * direction is also saved to preferences.
     */
    fun onOrderChange(asc: Boolean) {
        LogUtil.log("ItemListVM", "切换排序方向: $asc (当前: ${_filters.value.orderAsc})")
        _filters.update { it.copy(orderAsc = asc) }
        _uiState.update { prev ->
            prev.copy(filters = prev.filters.copy(orderAsc = asc))
        }
        // 保存排序方向到偏好设置
        screenModelScope.launch {
            userPreferences.setBoolean("sp_key_item_list_sort_asc", asc)
            LogUtil.log("ItemListVM", "已保存排序方向: $asc")
        }
        // 改变排序方向后滚动到顶部
        triggerScrollToTop()
        LogUtil.log("ItemListVM", "排序方向已更新: $asc")
    }

    fun setArchivedIncluded(included: Boolean) {
        val f = _filters.value
        val newFilters = f.copy(showArchived = included)
        updateFilters(newFilters)
    }

    /**
     * Like recreateScreenData, but keeps the current itemTypeId and does not scroll.
     */
    fun resetFilters() {
        LogUtil.log("ItemListVM", "重置筛选条件")
        // 根据物品类型获取当前的默认排序方式
        val newDefaultSort = defaultSortFor(_selectedItemType.value)
        val newFilters = initialFilters.copy(
            itemTypeId = _filters.value.itemTypeId,
            search = "",
            sort = newDefaultSort,
            createdAfter = null,
            restockAlert = false,
            expireThisMonth = false,
            hasActiveFilters = false // 重置筛选时，一定是没有激活的筛选了，而不是使用 initialFilters.hasActiveFilters
        )
        LogUtil.log("ItemListVM", "重置后排序: $newDefaultSort, 物品类型: ${_selectedItemType.value}")
        _filters.value = newFilters
        // 重置时也更新 UiState 的筛选为默认值
        _uiState.update { it.copy(filters = newFilters) }
        // 保存新的排序方式到偏好设置
        screenModelScope.launch { userPreferences.setString("sp_key_item_list_sort_mode", newDefaultSort.name) }
        // The key bump forces a reload even when the reset filters equal the current ones.
        statsRefreshKey.value = Clock.System.now().toEpochMilliseconds()
    }

    // 清理 Toast 状态
    fun clearToast() {
        LogUtil.log("ItemListVM", "clearToast")
        // Setting null clears the message for toastFlow collectors.
        _toast.value = null
    }

    // 选择"位置"筛选
    fun onLocationPathSelected(path: List<String>) {
        LogUtil.log("ItemListVM", "onLocationPathSelected: $path")
        val current = _filters.value
        updateFilters(current.copy(locationPath = path))
    }

    // 选择"存放"筛选
    fun onStoragePathSelected(path: List<String>) {
        LogUtil.log("ItemListVM", "onStoragePathSelected: $path")
        val current = _filters.value
        updateFilters(current.copy(storagePath = path))
    }

    // 选择"用途分类"筛选
    fun onCategoryPathSelected(path: List<String>) {
        LogUtil.log("ItemListVM", "onCategoryPathSelected: $path")
        val current = _filters.value
        updateFilters(current.copy(categoryPath = path))
    }

    // 选择"创建时间"筛选（≥ 选定时间）
    fun onCreatedAfterSelected(timestampSeconds: Long?) {
        // null removes the creation-time bound.
        val current = _filters.value
        updateFilters(current.copy(createdAfter = timestampSeconds))
    }

    // 选择"物品类型"筛选
    fun onItemTypeChange(itemType: Long) {
        // Writes the type and the filters directly: categoryPath is emptied, hasActiveFilters is
        // not recomputed and nothing is saved. Both writes feed the combine, and flatMapLatest
        // keeps only the newest.
        LogUtil.log("ItemListVM", "切换物品类型: $itemType")
        _selectedItemType.value = itemType
        val nf = _filters.value.copy(
            itemTypeId = itemType,
            // 切换类型时清空分类路径
            categoryPath = emptyList()
        )

        _filters.value = nf
        _uiState.update { it.copy(filters = nf) }

        // 重新构建分类索引
        screenModelScope.launch {
            val repository = categoryRepository
            // first() waits for one value of the categories flow. The rebuilt indexes are then
            // filtered by the type read inside applyCategoryIndexes, so a type change made before
            // this runs is the one applied.
            val types = CategoryDataManager.categoriesFlow.first()
            val indexes = repository.buildIndexes(types)
            applyCategoryIndexes(indexes)
            triggerScrollToTop()
        }
    }

    // 选择物品状态筛选
    fun onItemStatusChange(status: Int?) {
        val current = _filters.value
        updateFilters(current.copy(itemStatus = status))
    }

    // 选择到期状态筛选
    fun onExpireStatusChange(status: Int?) {
        val current = _filters.value
        updateFilters(current.copy(expireStatus = status))
    }

    // 统计按类型数量
    private fun computeTypeCounts(items: List<Item>) {
        // A pass over all items for each id from ProductCategories. Types missing from that list
        // get no entry, and any exception leaves an empty map.
        try {
            LogUtil.log("ItemListVM", "开始计算物品类型数量，总物品数: ${items.size}")
            val counts = mutableMapOf<Long, Int>()
            val candidateTypes = ProductCategories.getNameToIdList()
            for (type in candidateTypes) {
                // Inside with, this is the pair's second value as a Long; a second value of 2
                // becomes the key 2L.
                with(type.second.toLong()) {
                    val count = items.count { it.item_type_id == this }
                    counts[this] = count
                    LogUtil.log("ItemListVM", "物品类型 $this 数量: $count")
                }
            }
            _typeCounts.value = counts
            LogUtil.log("ItemListVM", "物品类型数量计算完成: $counts")
        } catch (e: Exception) {
            LogUtil.error("ItemListVM", "计算物品类型数量失败", e)
            _typeCounts.value = emptyMap()
        }
    }

    fun isDishType(): Boolean {
        // Type 3 is the only value accepted here, and addDishToCart refuses every other type.
        return _selectedItemType.value == 3L
    }

    // 更新图片显示模式
    fun onImageDisplayModeChange(mode: ItemImageDisplayMode) {
        // The new mode takes effect at once; saving to preferences happens in the background.
        _imageDisplayMode.value = mode
        // 保存图片显示模式到偏好设置
        screenModelScope.launch {
            userPreferences.setString("sp_key_item_list_image_display_mode", mode.name)
            LogUtil.log("ItemListVM", "已保存图片显示模式: ${mode.name}")
        }
    }

    // 删除或归档物品
    fun discardItem(item: Item) {
        screenModelScope.launch {
            // Runs in screenModelScope, so it ends with the screen model. onDelete uses the
            // background scope instead.
            DiscardItemAction(item, this@ItemListViewModel).run()
        }
    }

    fun refreshSingleItem(updatedItem: Item) {
        screenModelScope.launch {
            RefreshSingleItemAction(updatedItem, this@ItemListViewModel).run()
        }
    }

    // 更新显示模式
    fun onDisplayModeChange(mode: ItemDisplayMode) {
        // Saved under the same key start() restores from, and each change is recorded as a usage
        // event.
        _displayMode.value = mode
        // 保存布局模式到偏好设置
        screenModelScope.launch {
            userPreferences.setString("sp_key_item_list_layout_mode", mode.name)
            LogUtil.log("ItemListVM", "已保存布局模式: ${mode.name}")
        }
        // 统计埋点
        UsageStatsManager.record("item_list_mode_change")
    }
    /**
     * Like onOrderChange: bypasses updateFilters, saves the sort name and scrolls up.
     */
    fun onSortChange(sort: ItemListSort) {
        val current = _filters.value
        LogUtil.log("ItemListVM", "切换排序方式: $sort (当前: ${current.sort})")
        _filters.update { it.copy(sort = sort) }
        _uiState.update { prev ->
            prev.copy(filters = prev.filters.copy(sort = sort))
        }
        // 保存排序方式到偏好设置
        screenModelScope.launch {
            userPreferences.setString("sp_key_item_list_sort_mode", sort.name)
            LogUtil.log("ItemListVM", "已保存排序方式: ${sort.name}")
        }
        // 排序变化后滚动到顶部
        triggerScrollToTop()
    }

    // 菜品加入购物车（仅菜品类型）
    fun addDishToCart(item: Item) {
        // Returns silently unless type 3 is selected.
        if (!isDishType()) return
        screenModelScope.launch {
            AddDishToCartAction(item, this@ItemListViewModel).run()
        }
    }

    fun setBusy(busyIt: Boolean) {
        busy.value = busyIt
    }

    fun observeDishCart() {
        // Keeps collecting for the screen model's lifetime; each cart summary is only logged.
        screenModelScope.launch {
            dishOrderRepository.observeCartSummary().collect { summary ->
                LogUtil.log("ItemListVM", "购物车已更新: $summary")
            }
        }
    }

    // 按照总使用次数排序
    private class MapKeyComparator(private val map: Map<String, Pair<Int, Int>>) : Comparator<Item> {
        /**
         * Ranks by the first value of each pair, highest first. An item without an entry counts as
         * -1, below any counted item: with A at 3 and B missing, compare(A, B) = (-1).compareTo(3)
         * = -1, so A comes first.
         */
        override fun compare(o1: Item?, o2: Item?): Int {
            if (o1 == null && o2 == null) return 0
            if (o1 == null) return 1
            if (o2 == null) return -1
            
            val v1 = map[o1.item_id]?.first ?: -1
            val v2 = map[o2.item_id]?.first ?: -1
            
            // 按降序排列（使用次数多的在前）
            return v2.compareTo(v1)
        }
    }
    
    // 按照月使用次数排序
    private class MapValueComparator(private val map: Map<String, Pair<Int, Int>>) : Comparator<Item> {
        /**
         * Same rules as MapKeyComparator, but uses the second value of each pair.
         */
        override fun compare(o1: Item?, o2: Item?): Int {
            if (o1 == null && o2 == null) return 0
            if (o1 == null) return 1
            if (o2 == null) return -1
            
            val v1 = map[o1.item_id]?.second ?: -1
            val v2 = map[o2.item_id]?.second ?: -1
            
            // 按降序排列（使用次数多的在前）
            return v2.compareTo(v1)
        }
    }

    private class CreatedAtComparator : java.util.Comparator<Item> {
        /**
         * Ascending by created_at, with null items placed after non-null ones.
         */
        override fun compare(o1: Item?, o2: Item?): Int {
            if (o1 == null && o2 == null) return 0
            if (o1 == null) return 1
            if (o2 == null) return -1
            return o1.created_at.compareTo(o2.created_at)
        }
    }

    private class UpdatedAtComparator : java.util.Comparator<Item> {
        override fun compare(o1: Item?, o2: Item?): Int {
            if (o1 == null && o2 == null) return 0
            if (o1 == null) return 1
            if (o2 == null) return -1
            // Same as CreatedAtComparator, using updated_at.
            return o1.updated_at.compareTo(o2.updated_at)
        }
    }


    private class NameComparator : java.util.Comparator<Item> {
        /**
         * Null items come first, and names compare by String.compareTo, which is case-sensitive,
         * so "Z" sorts before "a".
         */
        override fun compare(o1: Item?, o2: Item?): Int {
            if (o1 == null && o2 == null) return 0
            if (o1 == null) return -1
            if (o2 == null) return 1
            return o1.name.compareTo(o2.name)
        }
    }

    private class PriceComparator: java.util.Comparator<Item> {
        /**
         * Compares price per unit of quantity, with a null price counted as 0.0. A price of 10
         * over quantity 4 gives 2.5, and a quantity of 0 or less gives Double.MAX_VALUE, which
         * sorts last in ascending order.
         */
        override fun compare(item1: Item?, item2: Item?): Int {
            if (item1 == null && item2 == null) return 0
            if (item1 == null) return -1
            if (item2 == null) return 1
            
            // 计算单位成本（每单位价格），这样可以更公平地比较不同数量的商品
            val price1PerUnit = if (item1.quantity > 0) (item1.price ?: 0.0) / item1.quantity else Double.MAX_VALUE
            val price2PerUnit = if (item2.quantity > 0) (item2.price ?: 0.0) / item2.quantity else Double.MAX_VALUE
            return price1PerUnit.compareTo(price2PerUnit)
        }
    }

    private class PurchaseDateComparator: java.util.Comparator<Item> {
        override fun compare(item1: Item?, item2: Item?): Int {
            if (item1 == null && item2 == null) return 0
            if (item1 == null) return -1
            if (item2 == null) return 1
            // compareValues treats a null purchase date as smaller, so items without one come
            // first in ascending order.
            return compareValues(item1.purchase_date, item2.purchase_date)
        }
    }

    private class ExpiryDateComparator(keyComparator: Comparator<Long?>): Comparator<Item> {
        val keyComparator = keyComparator

        /**
         * Delegates to the supplied key comparator. applySort passes nullsLast(naturalOrder()), so
         * null dates go last and 0 dates first in ascending order.
         */
        override fun compare(item1: Item?, item2: Item?): Int {
            if (item1 == null && item2 == null) return 0
            if (item1 == null) return -1
            if (item2 == null) return 1
            val time1 = item1.expiration_date
            val time2 = item2.expiration_date

            return keyComparator.compare(time1, time2)
        }

    }

    fun onDelete(itemId: String) {
        // Launched on the background scope, so onDispose cancels a delete still in progress.
        scope.launch {
            DeleteItemAction(itemId, this@ItemListViewModel).run()
        }
    }

    override fun onDispose() {
        // Stops the pipeline, the derived category flows and any pending scroll triggers.
        // screenModelScope work is ended separately by the screen model library.
        scope.cancel()
    }
}
