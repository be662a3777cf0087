/*
 * Loads the non-archived items from ItemRepository and turns them into monthly and cumulative
 * dashboard figures, all published through one HomeUiState flow. It also drives two popups:
 * restock reminders and promotions. initialize loads the data and checks promotions in parallel,
 * and keeps loading true until both finish; refresh reruns only the data load. The overview mode
 * is read from AppPreferences when the model is built and saved again on each toggle. Each data
 * load carries the current mode into the new state. The reminder is considered once per instance
 * and at most once per calendar day, and the promotion check runs once per instance.
 */
package com.tc.recordanything.presenter.viewmodel

import androidx.compose.runtime.mutableStateOf
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.platform.Platform
import com.tc.recordanything.services.PromotionManager
import com.tc.recordanything.services.model.AppPromotion
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import product.Item

class HomeViewModel : ScreenModel {

    /**
     * One repository per screen model; it is the only source of items for every figure and
     * reminder below.
     */
    private val itemRepository = ItemRepository()

    // 统一的状态流
    private val _overviewState = MutableStateFlow(HomeUiState())
    /**
     * loadHomeData replaces the whole state, while the mode methods copy only overviewMode, so a
     * mode change never clears the loaded figures.
     */
    val overview: StateFlow<HomeUiState> = _overviewState
    /**
     * Only initialize sets this; refresh leaves it false while it reloads.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    // Promotion
    private var promotionChecked = false
    /**
     * Compose state rather than a flow, so the popup flag is read as a plain Boolean and
     * composables reading it recompose on change.
     */
    private val _promoVisible = mutableStateOf(false)
    val promoVisible: Boolean get() = _promoVisible.value
    private val _promotions = MutableStateFlow<List<AppPromotion>>(emptyList())
    val promotions: StateFlow<List<AppPromotion>> = _promotions.asStateFlow()

    // Reminder
    private var reminderShown = false
    private val _reminderVisible = mutableStateOf(false)
    val reminderVisible: Boolean get() = _reminderVisible.value
    /**
     * Filled only by the first load's reminder check, already sorted by ValueRatioComparator.
     */
    private val _reminderItems = MutableStateFlow<List<RestockAlertItem>>(emptyList())
    val reminderItems: StateFlow<List<RestockAlertItem>> = _reminderItems.asStateFlow()

    // Overview mode
    init {
        // The saved mode is applied with copy, so figures already written by a concurrent
        // initialize stay in place.
        screenModelScope.launch {
            restoreOverviewMode()
        }
    }

    fun initialize() {
        screenModelScope.launch {
            _loading.value = true
            try {
                // coroutineScope waits for both children, so the finally clears loading only after
                // both end; an exception rethrown by loadHomeData cancels the sibling and reaches
                // the catch below.
                coroutineScope {
                    // 并行执行首页数据加载和推广检查
                    launch {
                        loadHomeData()
                    }

                    // 推广检查也并行执行
                    if (!promotionChecked) {
                        launch {
                            checkPromotions()
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("HomeViewModel", "初始化主页数据失败: ${e.message}", e)
            } finally {
                _loading.value = false
            }
        }
    }


    private suspend fun loadHomeData() {
        try {
            val items = itemRepository.getAllItemsNotArchived()
            LogUtil.logger.debug("HomeViewModel", "加载物品数据: ${items.size} 条")

            // 统一计算首页仪表盘数据
            val thisMonthNewItems = countNewThisMonth(items)
            val restockNeededWithinMonth = countRestockNeeded(items)
            // Counts items whose status is exactly 4000; the value is stored as openedCount.
            val archivedWithinMonth = countCompleted(items)
            val spendingThisMonth = monthlySpending(items)
            val wasteThisMonth = monthlyWaste(items)
            val expiringSoon = countExpiringSoon(items)

            // 计算新增字段
            val totalItems = items.size
            val totalToBeRefilled = countRestockNeeded(items)
            val discardedItems = countDiscarded(items)
            val totalSpent = sumPrices(items)
            val totalWasted = sumDiscardedValue(items)
            val totalPurchases = countItems(items)
            // For example, 90.0 spent over 3 items gives 30.0; with no items the result is 0.0
            // rather than a division by zero.
            val averagePurchaseCost = averageCost(totalSpent, totalPurchases)

            // 更新状态
            _overviewState.value = HomeUiState(
                overviewMode = _overviewState.value.overviewMode,
                newItemsCount = thisMonthNewItems,
                restockAlertCount = restockNeededWithinMonth,
                openedCount = archivedWithinMonth,
                totalSpending = spendingThisMonth,
                wasteValue = wasteThisMonth,
                expiringThisMonthCount = expiringSoon,
                totalItemsCount = totalItems,
                totalRestockAlertCount = totalToBeRefilled,
                discardedCount = discardedItems,
                cumulativeTotalSpending = totalSpent,
                cumulativeWasteValue = totalWasted,
                totalPurchaseCount = totalPurchases,
                averagePurchaseCost = averagePurchaseCost,
                isLoading = false
            )

            LogUtil.logger.debug(
                "HomeViewModel",
                "主页数据计算完成: 新增=$thisMonthNewItems, 补货提醒=$restockNeededWithinMonth, 已开封=$archivedWithinMonth, 本月花费=$spendingThisMonth, 本月浪费=$wasteThisMonth, 本月到期=$expiringSoon, 总物品=$totalItems, 总待补货=$totalToBeRefilled, 丢弃物品=$discardedItems, 累计花费=$totalSpent, 累计浪费=$totalWasted, 总购买次数=$totalPurchases, 平均购买成本=$averagePurchaseCost"
            )

            // 只在第一次调用时检查聚合补货提醒
            if (!reminderShown) {
                // Set before the daily check, so even a skipped or empty check is not repeated by
                // refresh on this instance.
                reminderShown = true
                val now = DateTimeUtils.currentTimeSeconds()
                // Start of today in seconds; a stored alert time at or after it means a reminder
                // was already shown today.
                val todayStart = DateTimeUtils.startOfDay(now)

                val lastAlertTime = AppPreferences.getLastRestockAlertTime()
                if (lastAlertTime >= todayStart) {
                    LogUtil.logger.debug("HomeViewModel", "聚合补货提醒: 今天已经提醒过，跳过")
                } else {
                    val aggregated = buildReminders(items)

                    if (aggregated.isNotEmpty()) {
                        _reminderItems.value = aggregated
                        setReminderVisible(true)
                        // The timestamp is saved only when something is shown, so a day with no
                        // candidates still allows a later reminder that day.
                        AppPreferences.setLastRestockAlertTime(now)
                        LogUtil.logger.debug("HomeViewModel", "聚合补货提醒: ${aggregated.size} 个物品需要补货")
                    } else {
                        LogUtil.logger.debug("HomeViewModel", "聚合补货提醒: 没有需要补货的物品")
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("HomeViewModel","加载主页数据失败", e)
            // Rethrown so initialize's coroutineScope sees the failure; refresh catches it itself.
            throw e
        }
    }

    private fun countItems(items: List<Item>): Int {
        return items.size
    }

    private fun averageCost(total: Double, count: Int): Double {
        return if (count > 0) total / count else 0.0
    }

    private fun sumPrices(items: List<Item>): Double {
        return items.sumOf { it.price ?: 0.0 }
    }

    private fun sumDiscardedValue(items: List<Item>): Double {
        // Status -8000 is the value that discardedCount and both waste totals filter on.
        val discardedItems = items.filter { it.status == -8000L }
        return discardedItems.sumOf { item -> itemCost(item) }
    }

    private fun countDiscarded(items: List<Item>): Int {
        return items.count { it.status == -8000L }
    }


    private fun itemCost(item: Item): Double {
        // 按剩余比例折算价格
        return if (item.use_record_type == 0L) {
            val full = ProductUnitHelper.calculateStockInBase(item)
            val remain = ProductUnitHelper.calculateRemainingStock(item)
            val usedPercent = if (full > 0) (remain / full) else 0.0
            (item.price ?: 0.0) * usedPercent
        } else {
            0.0
        }
    }

    /**
     * Counts items expiring between the start and end of the current month (inclusive) whose
     * status is non-negative; items with no expiration date are skipped.
     */
    private fun countExpiringSoon(items: List<Item>): Int {
        val now = DateTimeUtils.currentTimeSeconds()
        val monthStart = DateTimeUtils.startOfMonth(now)
        val monthEnd = DateTimeUtils.endOfMonth(now)
        return items.count { item ->
            val exp = item.expiration_date ?: return@count false
            exp in monthStart..monthEnd && item.status >= 0L
        }
    }

    private fun monthlyWaste(items: List<Item>): Double {
        // The month window is compared against updated_at, so a status -8000 item counts toward
        // this month's waste when it was last updated this month.
        val now = Clock.System.now().epochSeconds
        val start = DateTimeUtils.startOfMonth(now)
        val end = DateTimeUtils.endOfMonth(now)
        val discarded = items.filter {
            it.status == -8000L
                    && it.updated_at >= start && it.updated_at <= end
        }
        return discarded.sumOf { item -> itemCost(item) }
    }

    /**
     * 比较两个物品的相对用量比例 (remaining / totalStock)
     * 用于计算补货优先级：比例越小，越应该优先补货
     *
     * @return 负数表示 a 优先级更高，正数表示 b 优先级更高，0 表示同等
     */
    private class ValueRatioComparator : Comparator<RestockAlertItem> {
        /**
         * Ratio is remaining over stock, with stock floored at 1 to avoid dividing by zero;
         * ascending order puts the lowest ratio first, e.g. 2/10 (0.2) before 5/10 (0.5).
         */
        override fun compare(a: RestockAlertItem, b: RestockAlertItem): Int {
            val aRatio = a.totalRemaining / maxOf(a.totalStock, 1.0)
            val bRatio = b.totalRemaining / maxOf(b.totalStock, 1.0)
            return aRatio.compareTo(bRatio)
        }
    }

    /**
     * An item counts when its percentage is below 20 with something left, or when at most one unit
     * remains out of a stock above one, e.g. remaining 1 of 3. Status must be at least -100, and
     * remaining 0 never counts.
     */
    private fun countRestockNeeded(items: List<Item>): Int {
        return items.count { it ->
            val full = ProductUnitHelper.calculateStockInBase(it)
            val remain = ProductUnitHelper.calculateRemainingStock(it)
            val pct = ProductUnitHelper.computePercentage(remain, full)
            val needByPercent = pct < 20 && remain > 0.0
            // 当remain > 0 且只剩下1个时，也认为是补货提示，当然也要满足最小值
            val needByMinStock = (remain <= 1 && remain > 0.0 && full > 1) //至少进货>1
            (needByPercent || needByMinStock) && it.status >= -100L
        }
    }

    private fun countCompleted(items: List<Item>): Int {
        return items.count { it.status == 4000L }
    }

    private fun countNewThisMonth(items: List<Item>): Int {
        val now = DateTimeUtils.currentTimeSeconds()
        // cachedYearMonth takes milliseconds, so the seconds values are multiplied by 1000 and
        // both pair components must match.
        val currentYM = DateTimeUtils.cachedYearMonth(now * 1000L)
        LogUtil.logger.debug("HomeViewModel", "计算本月新增物品数量: ${currentYM}")
        return items.count { item ->
            val created = item.created_at
            val originalCreated = created * 1000L
            val ym = DateTimeUtils.cachedYearMonth(originalCreated)
            val isThisMonth = ym.first == currentYM.first && ym.second == currentYM.second
            if (isThisMonth) {
                LogUtil.logger.debug("HomeViewModel", "物品 $item 是否为本月新增: $isThisMonth")
            }
            return@count isThisMonth
        }
    }


    private fun monthlySpending(items: List<Item>): Double {
        // Inclusive window in seconds; purchase_date is used when present, otherwise created_at.
        // Null prices add 0.0.
        val start = DateTimeUtils.startOfMonth(DateTimeUtils.currentTimeSeconds())
        val end = DateTimeUtils.endOfMonth(DateTimeUtils.currentTimeSeconds())
        LogUtil.logger.debug("HomeViewModel", "计算当月总花费: $start ~ $end")
        val thisMonthItems = items.filter {
            val ts = it.purchase_date ?: it.created_at
            ts in start..end
        }
        return thisMonthItems.sumOf { it.price ?: 0.0 }
    }


    // 推荐功能相关方法
    private suspend fun checkPromotions() {
        try {
            // The flag is set before any suspension, so a second call returns at once even if this
            // one later fails.
            if (promotionChecked) return
            promotionChecked = true
            delay(1500)
            // "ANDROID" is sent when Platform.isSupported() is true, otherwise "IOS".
            val platform = if (Platform.isSupported()) "ANDROID" else "IOS"
            val version = Platform.getVersionCode()

            val validPromotions = PromotionManager.getValidPromotions(platform)
            if (validPromotions.isNotEmpty()) {
                _promotions.value = validPromotions
                setPromoVisible(true)
                // Each promotion being displayed is passed to markShownIfDaily once the popup is
                // made visible.
                PromotionManager.let { manager ->
                    validPromotions.forEach { promotion ->
                        manager.markShownIfDaily(promotion)
                    }
                }
                LogUtil.logger.debug("HomeViewModel", "显示推荐弹窗，共 ${validPromotions.size} 个广告")
            } else {
                LogUtil.logger.debug("HomeViewModel", "没有符合条件的推荐广告")
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("HomeViewModel", "检查推荐广告失败", e)
        }
    }

    /**
     * The whole popup is hidden at once; the click is reported in the background.
     */
    fun onPromotionAction(promo: AppPromotion) {
        setPromoVisible(false)
        screenModelScope.launch { PromotionManager.onPromotionClicked(promo) }
    }

    fun stopShowingPromotion(promo: AppPromotion) {
        screenModelScope.launch {
            PromotionManager.onPromotionClosed(promo)
            // Entries are removed by id after the close is reported; the popup stays open until
            // none remain.
            _promotions.value = _promotions.value.filter { it.id != promo.id }
            if (_promotions.value.isEmpty()) {
                setPromoVisible(false)
            }
        }
    }

    /**
     * Items with status at least -100 are grouped by name (null names share one default key), and
     * only names with two or more items can produce an alert.
     */
    private fun buildReminders(items: List<Item>): List<RestockAlertItem> {
        val candidateItems = items.filter { it.status >= -100L }
        val groups = candidateItems.groupBy { it.name ?: "未命名物品" }
        return groups.mapNotNull { (groupName, groupItems) ->
            if (groupItems.size >= 2) {
                val summarizedGroups = com.tc.recordanything.util.ProductUnitHelper.summarizeItems(groupItems).entries
                // The first summarized entry that passes the same two thresholds as
                // countRestockNeeded is used, so each name yields at most one alert.
                val qualifyingGroup = summarizedGroups.firstOrNull { ug ->
                    val tot = ug.totalStock
                    val rem = ug.totalRemaining
                    val pct = com.tc.recordanything.util.ProductUnitHelper.computePercentage(rem, tot)
                    val byPercent = pct < 20 && rem > 0.0
                    val byLowStock = (rem <= 1 && rem > 0.0 && tot > 1)
                    byPercent || byLowStock
                }

                if (qualifyingGroup != null) {
                    val tot = qualifyingGroup.totalStock
                    val rem = qualifyingGroup.totalRemaining
                    // itemCount is the size of the whole name group, not of the chosen summarized
                    // entry.
                    RestockAlertItem(
                        itemName = groupName,
                        totalRemaining = rem,
                        totalStock = tot,
                        displayUnit = qualifyingGroup.displayUnit,
                        itemCount = groupItems.size
                    )
                } else null
            } else null
        }.sortedWith(ValueRatioComparator())
    }

    /**
     * Does not touch loading or promotions, and the reminder is not reconsidered because
     * reminderShown is already true.
     */
    fun refresh() {
        screenModelScope.launch {
            try {
                loadHomeData()
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("HomeViewModel", "刷新主页数据失败: ${e.message}", e)
            }
        }
    }


    fun setPromoVisible(visible: Boolean) {
        _promoVisible.value = visible
    }

    fun setReminderVisible(visible: Boolean) {
        _reminderVisible.value = visible
    }

    fun hidePromo() {
        setPromoVisible(false)
    }

    fun hideReminder() {
        setReminderVisible(false)
    }

    // 切换首页概览模式
    fun toggleOverviewMode() {
        screenModelScope.launch {
            val currentMode = _overviewState.value.overviewMode
            // Two-way toggle: MONTHLY becomes HISTORY and any other mode becomes MONTHLY. The
            // state updates before the choice is saved.
            val newMode = if (currentMode == HomeOverviewMode.MONTHLY) HomeOverviewMode.HISTORY else HomeOverviewMode.MONTHLY
            _overviewState.value = _overviewState.value.copy(overviewMode = newMode)
            AppPreferences.setHomeOverviewMode(newMode.name)
        }
    }



    // 恢复首页概览模式
    private suspend fun restoreOverviewMode() {
        try {
            val savedMode = AppPreferences.getHomeOverviewMode()
            val mode = if (savedMode != null) {
                // valueOf throws on an unknown stored name; the catch below then logs it and keeps
                // the current mode.
                HomeOverviewMode.valueOf(savedMode)
            } else {
                HomeOverviewMode.MONTHLY // 默认值
            }
            _overviewState.value = _overviewState.value.copy(overviewMode = mode)
        } catch (t: Throwable) {
            LogUtil.logger.errorWithThrowable("HomeViewModel", "恢复首页概览模式失败", t)
        }
    }
}
