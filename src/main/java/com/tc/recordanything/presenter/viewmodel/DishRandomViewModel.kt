/*
 * Runs a random dish picker: it loads all items, keeps those with item type 3 as the dish pool,
 * and narrows that pool to the selected categories and their subcategories using the category
 * tree. Dish loading, category tree updates and the add, remove and clear calls all end in
 * updateFilteredDishes, which rebuilds the filtered list, the selected category pairs and the
 * current index. A spin picks random indexes into the filtered list it was started with, writing
 * them from a background coroutine on the Main dispatcher. getCurrentItem and addCurrentItemToCart
 * resolve the current index against whatever the filtered list is now. The cart count mirrors the
 * repository's summary flow.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import product.Item

/**
 * 菜品随机点餐界面的 ViewModel
 *
 * 负责状态管理、业务逻辑与日志记录。
 */
class DishRandomViewModel : ScreenModel {
    private val logTag = "DishRandomViewModel"

    private val itemRepository = ItemRepository()

    private val dishOrderRepository = DishOrderRepository()

    /**
     * Holds the loaded dish list and any toast or error message; loading replaces it whole, while
     * message updates copy it.
     */
    private val _uiState = MutableStateFlow(DishRandomUiState())

    private val _spinning = MutableStateFlow(false)

    /**
     * Index into the filtered dish list, moved by the spin animation and reset by filtering when
     * it falls out of range.
     */
    private val _currentIndex = MutableStateFlow(0)

    private val _cartCount = MutableStateFlow(0L)

    private val _selectedCategoryIds = MutableStateFlow<Set<String>>(emptySet())

    private val _selectedCategoryNames = MutableStateFlow<List<String>>(emptyList())

    /**
     * Pairs of category id and name for the selected ids that resolve under type 3 in the tree;
     * ids not found there get no pair.
     */
    private val _categoryPairs = MutableStateFlow<List<Pair<String, String>>>(emptyList())

    private val _filteredDishes = MutableStateFlow<List<Item>>(emptyList())

    // 分类树缓存，用于筛选子分类
    private var categoryTree: CategoryRepository.CategoryIndexes? = null

    // 暴露的状态流
    val uiState: StateFlow<DishRandomUiState> = _uiState
    val spinning: StateFlow<Boolean> = _spinning
    val currentIndex: StateFlow<Int> = _currentIndex
    val cartCount: StateFlow<Long> = _cartCount
    private val selectedCategoryIds: StateFlow<Set<String>> = _selectedCategoryIds
    private val selectedCategoryNames: StateFlow<List<String>> = _selectedCategoryNames
    val categoryPairs: StateFlow<List<Pair<String, String>>> = _categoryPairs
    val filteredDishes: StateFlow<List<Item>> = _filteredDishes

    // 原始菜品数据，用于筛选
    private var allDishes: List<Item> = emptyList()

    /**
     * Holds the running animation so a new start or a stop can cancel it first.
     */
    private var spinJob: Job? = null

    init {
        // 监听分类树更新
        screenModelScope.launch {
            // This collector lives as long as the screen model scope; until the first tree arrives
            // categoryTree stays null and any category filter is ignored.
            CategoryDataManager.categoryIndexFlow.collect { indexes ->
                categoryTree = indexes
                updateFilteredDishes()
            }
        }

        // Launches its own coroutine, so init returns before any dishes are loaded.
        loadDishItems()
        observeCartCount()
        LogUtil.logger.info("DishRandomViewModel", "DishRandomViewModel 初始化完成")
    }

    /** 刷新菜品数据（从数据库重新加载最新数据） */
    fun refreshDishItems() {
        screenModelScope.launch {
            try {
                LogUtil.logger.info(logTag, "开始刷新菜品数据")
                loadDishItems()
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "刷新菜品数据失败", e)
                _uiState.value = _uiState.value.copy(
                    errorMessage = "刷新失败: ${e.message}",
                    showToast = true
                )
            }
        }
    }

    /**
     * 添加分类筛选
     */
    fun addCategory(categoryId: String) {
        val currentSet = _selectedCategoryIds.value
        // Adding an id already selected changes nothing and skips the recompute.
        if (!currentSet.contains(categoryId)) {
            _selectedCategoryIds.value = currentSet + categoryId
            updateFilteredDishes()
        }
    }

    /**
     * 移除分类筛选
     */
    fun removeCategory(categoryId: String) {
        val currentSet = _selectedCategoryIds.value
        if (currentSet.contains(categoryId)) {
            _selectedCategoryIds.value = currentSet - categoryId
            updateFilteredDishes()
        }
    }

    /**
     * 清空所有分类筛选
     */
    fun clearCategories() {
        _selectedCategoryIds.value = emptySet()
        updateFilteredDishes()
    }

    override fun onDispose() {
        super.onDispose()
    }

    /** 清理消息（Toast/错误） */
    fun clearMessage() {
        // Clears both message kinds at once, so one dismiss hides whichever was shown.
        _uiState.value = _uiState.value.copy(showToast = false, toastMessage = null, errorMessage = null)
    }

    /**
     * 获取当前展示的条目
     *
     * @return 当前索引对应的菜品条目，如果列表为空则返回null
     */
    fun getCurrentItem(): Item? {
        val dishes = _filteredDishes.value
        val index = _currentIndex.value
        // Returns null for an empty list or an out-of-range index, for example index 4 with three
        // filtered dishes.
        return dishes.getOrNull(index)
    }

    /** 开始抽奖（随机点菜） */
    fun startSpin() {
        val dishes = _filteredDishes.value
        // With no dishes the spinning flag is left untouched.
        if (dishes.isEmpty()) {
            LogUtil.logger.info(logTag, "菜品为空，无法开始抽奖")
            return
        }

        LogUtil.logger.info(logTag, "开始菜品随机播放")
        _spinning.value = true

        // 取消之前的循环任务
        spinJob?.cancel()

        // 启动新的循环任务
        spinJob = screenModelScope.launch(Dispatchers.Default) {
            startRandomSwitching(dishes)
        }
    }

    /**
     * 开始随机切换菜品
     *
     * 采用渐进减速动画：
     * - 第1阶段：持续快速随机切换，间隔逐渐加长
     * - 第2阶段：减速切换三次，最后停留在随机选中的菜品
     */
    private suspend fun startRandomSwitching(dishes: List<Item>) {
        LogUtil.logger.info(logTag, "开始随机切换动画")

        val startTime = DateTimeUtils.currentEpochSeconds()
        val totalDurationMs = 3000L // 第1阶段时长
        var switchCount = 0

        // 第1阶段：渐进减速随机切换
        while (true) {
            // Phase one ends once the difference between two currentEpochSeconds readings reaches
            // totalDurationMs; the delay below is picked from the same ratio.
            if (DateTimeUtils.currentEpochSeconds() - startTime >= totalDurationMs) break
            switchCount++

            // 随机切换到一个菜品
            val randomIndex = dishes.indices.random()
            withContext(Dispatchers.Main) {
                _currentIndex.value = randomIndex
                LogUtil.logger.debug(logTag, "切换菜品到索引: $randomIndex")
            }

            // 计算当前时间在总时长中的占比
            val elapsed = (DateTimeUtils.currentEpochSeconds() - startTime).toFloat()
            // Example: an elapsed value of 1200 gives progress 0.4, which selects the 120 ms step.
            val progress = elapsed / totalDurationMs

            // 根据进度动态调整切换间隔（从快到慢）
            val delay = when {
                progress < 0.3 -> 80L   // 前30%：很快（80ms）
                progress < 0.6 -> 120L  // 中间30%：较快（120ms）
                else -> 200L            // 后40%：较慢（200ms）
            }

            delay(delay)
        }

        LogUtil.logger.info(logTag, "进入减速阶段")

        // 第2阶段：最后几次切换，停在最终菜品
        val finalIndex = dishes.indices.random()
        val finalSlowdownSteps = 3
        repeat(finalSlowdownSteps) { step ->
            // 最后一次切换到最终结果
            val targetIndex = if (step < finalSlowdownSteps - 1) {
                dishes.indices.random() // 前期还是随机
            } else {
                finalIndex // 最后一次到达最终结果
            }

            withContext(Dispatchers.Main) {
                _currentIndex.value = targetIndex
                LogUtil.logger.debug(logTag, "减速切换第${step + 1}次，索引: $targetIndex")
            }

            // 逐渐增加延迟，带动减速效果
            val delayTime = when (step) {
                0 -> 300L
                1 -> 500L
                else -> 800L
            }
            delay(delayTime)
        }

        // Reached only when the loop is not cancelled; a cancel throws out of delay, and stopSpin
        // has already reset the flag.
        withContext(Dispatchers.Main) {
            _spinning.value = false
            val selectedDish = dishes.getOrNull(finalIndex)
            if (selectedDish != null) {
                _uiState.value = _uiState.value.copy()
                LogUtil.logger.info(logTag, "随机播放完成，选中菜品: ${selectedDish.name} (索引: $finalIndex)")
            }
        }
    }

    /**
     * 手动停止随机播放
     */
    fun stopSpin() {
        LogUtil.logger.info(logTag, "手动停止随机播放")
        // The flag is cleared before the cancel, so the UI stops at once even though the job ends
        // at its next suspension point.
        _spinning.value = false
        spinJob?.cancel()
        spinJob = null
    }

    /**
     * 切换播放状态
     */
    fun toggleSpin() {
        if (_spinning.value) {
            stopSpin()
        } else {
            startSpin()
        }
    }

    /** 添加当前展示的菜品到点餐车 */
    fun addCurrentItemToCart() {
        val currentDish = getCurrentItem()
        // With no current dish nothing is added and no message is shown.
        if (currentDish == null) return

        screenModelScope.launch {
            try {
                LogUtil.logger.info(logTag, "添加菜品到点餐车: ${currentDish.name}")
                // Uses the dish resolved when the call was made; true shows a toast, false or an
                // exception sets an error message.
                val success = dishOrderRepository.addDishToCart(currentDish.item_id)
                if (success) {
                    _uiState.value = _uiState.value.copy(
                        toastMessage = "已添加 ${currentDish.name} 到点餐车",
                        showToast = true
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = "添加失败，请重试",
                        showToast = true
                    )
                }
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "添加菜品到点餐车失败", e)
                _uiState.value = _uiState.value.copy(
                    errorMessage = "添加失败: ${e.message}",
                    showToast = true
                )
            }
        }
    }

    /**
     * 更新当前筛选结果
     */
    private fun updateFilteredDishes() {
        val filterIds = _selectedCategoryIds.value
        val categoryIndexes = categoryTree

        // With no selected ids, or before the category tree is known, every dish passes.
        val filtered = if (filterIds.isEmpty() || categoryIndexes == null) {
            allDishes
        } else {
            // 3 为菜品类型 ID
            val allSubCategoryIds = filterIds.flatMap { id ->
                CategoryFilterManager.getSubCategoryIds(categoryIndexes, 3L, id)
            }.toSet()
            // Once a filter is active, dishes with a null category_id are always excluded.
            allDishes.filter { dish ->
                dish.category_id?.let { allSubCategoryIds.contains(it) } ?: false
            }
        }

        _filteredDishes.value = filtered

        // 更新已选的分类名称和ID信息
        val pairs = filterIds.mapNotNull { id ->
            val categoryName = categoryIndexes?.idToNode?.get(3L)
                ?.get(id)?.data?.name
            categoryName?.let { id to it }
        }
        _categoryPairs.value = pairs
        _selectedCategoryNames.value = pairs.map { it.second }

        // 重置索引到筛选后的第一个
        val currentIdx = _currentIndex.value
        // Resets only an out-of-range index: index 5 with two filtered dishes becomes 0, index 1
        // with two dishes stays. An empty result keeps the index, so getCurrentItem returns null.
        if (filtered.isNotEmpty() && (currentIdx < 0 || currentIdx >= filtered.size)) {
            _currentIndex.value = 0
        }

        LogUtil.logger.info(logTag, "筛选完成: 原${allDishes.size}个，筛选后${filtered.size}个，筛选条件=${filterIds}")
    }

    /** 加载所有菜品数据 */
    private fun loadDishItems() {
        screenModelScope.launch {
            try {
                LogUtil.logger.info(logTag, "开始加载菜品数据")
                val allItems = itemRepository.getAllItems()
                // 3 为菜品类型 ID
                val dishes = allItems.filter { it.item_type_id == 3L }
                LogUtil.logger.info(logTag, "加载到菜品数量: ${dishes.size}")

                // 保存原始数据用于筛选
                allDishes = dishes

                // Builds a fresh state, which also drops any pending toast or error message.
                _uiState.value = DishRandomUiState(dishItems = dishes, loading = false)

                // 应用筛选
                updateFilteredDishes()
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "加载菜品失败", e)
                // On failure allDishes keeps its previous value and the filter is not rerun.
                _uiState.value = DishRandomUiState(loading = false, errorMessage = "加载菜品失败: ${e.message}")
            }
        }
    }

    /** 监听点餐车数量 */
    private fun observeCartCount() {
        screenModelScope.launch {
            try {
                // collect suspends for the life of the scope; if it throws, observation ends and
                // the count keeps its last value.
                dishOrderRepository.observeCartSummary().collect { summary ->
                    _cartCount.value = summary
                    LogUtil.logger.debug(logTag, "点餐车数量更新: $summary 份")
                }
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "观察点餐车数量失败", e)
            }
        }
    }
}

/**
 * 菜品随机点餐界面的 UI 状态
 *
 * @param dishItems 菜品数据列表
 * @param loading 是否正在加载
 * @param showToast 是否显示提示
 * @param toastMessage 提示消息
 * @param errorMessage 错误信息
 */
data class DishRandomUiState(
    val dishItems: List<Item> = emptyList(),
    val loading: Boolean = false,
    val showToast: Boolean = false,
    val toastMessage: String? = null,
    val errorMessage: String? = null
)
