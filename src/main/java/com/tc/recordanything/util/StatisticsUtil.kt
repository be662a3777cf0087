/*
 * Computes cost or waste figures for an AggregatedItem from its child items and turns them into
 * labelled, formatted display rows. buildStatistics picks the branch by whether the first child is
 * a use record: the cost branch combines averageCost and dailyAverageCost, each formatted to two
 * decimals, and the waste branch sums the unused share of the price of children with status -8000
 * that are not use records. A figure that is not positive is left out of the rows rather than
 * shown as zero.
 */
package com.tc.recordanything.util

import com.tc.recordanything.datamodel.usecase.AggregatedItem
import com.tc.recordanything.util.log.LogUtil
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import product.Item

/**
 * 物品统计工具类
 *
 * 提供物品统计相关的纯计算方法，不依赖任何UI框架
 * 所有统计方法都基于传入的聚合/子项数据计算，不设置默认值
 *
 * ### 设计原则
 * - 纯工具函数：无状态、无副作用
 * - 不设置默认值：数据不满足条件时返回0.0或空列表
 * - 复用现有方法：调用ProductUnitHelper等工具类
 */
object StatisticsUtil {

    // === 统计项数据类 ===

    /**
     * 统计项
     *
     * 表示一项统计数据，包含标签、值和单位。
     * 供UI层展示统计信息时使用。
     *
     * @property label 统计项标签（如"平均成本"、"日均成本"、"浪费总值"）
     * @property value 统计值（格式化后的字符串）
     * @property unit 单位（如"元/次"、"元/天"、"元"）
     */
    data class StatItem(
        val label: String,
        val value: String,
        val unit: String
    )

    // === 成本统计方法 ===

    /**
     * 成本统计项列表（核心格式）
     *
     * 输出: 平均成本, 日均成本 各一项
     */
    fun costStatItems(aggregatedItem: AggregatedItem): List<StatItem> {
        val items = mutableListOf<StatItem>()
        val avgCost = averageCost(aggregatedItem)
        /**
         * A row is added only for a positive value, so the list may hold zero, one or two rows.
         */
        if (avgCost > 0.0) {
            items.add(
                StatItem(label = "平均成本",
                    value = NumberFormatUtils.formatNumber(avgCost),
                    unit = "元/次")
            )
        }
        val dailyCost = dailyAverageCost(aggregatedItem)
        if (dailyCost > 0.0) {
            items.add(
                StatItem(label = "日均成本",
                    value = NumberFormatUtils.formatNumber(dailyCost),
                    unit = "元/天")
            )
        }
        return items
    }

    /**
     * 计算平均成本
     *
     * 计算每次使用的平均成本。
     * 使用总使用次数（使用记录条数）计算。
     *
     * @param aggregatedItem 聚合项
     * @return 平均成本（元/次），数据不满足条件时返回0.0
     */
    fun averageCost(aggregatedItem: AggregatedItem): Double {
        val totalPurchaseValue = aggregatedItem.totalPurchaseSpending
        val totalUsageCount = aggregatedItem.totalUsageCount  // 总使用次数（使用记录条数之和）

        // The negated comparison also rejects NaN spending. Example: 100.0 spent over 3 uses gives
        // 33.333…, which is formatted to two decimals as 33.33 and parsed back to a Double.
        if (totalUsageCount <= 0 || !(totalPurchaseValue > 0.0)) {
            return 0.0
        }

        // 使用记录数 → 小数位数固定为 2（金额精度）
        return NumberFormatUtils.formatDecimal(
            totalPurchaseValue / totalUsageCount.toDouble(),
            2
        ).toDouble()
    }

    /**
     * 计算日均成本
     *
     * 计算每天的平均使用成本。
     * 获取聚合项关联的全部数据中最早的购买日期，计算总成本除以持续天数。
     *
     * 不设置默认值：无购买日期时返回0.0
     *
     * @param aggregatedItem 聚合项
     * @return 日均成本（元/天），数据不满足条件时返回0.0
     */
    fun dailyAverageCost(aggregatedItem: AggregatedItem): Double {
        // 获取最早购买日期
        val targetPurchaseDate = aggregatedItem.childItems
            .filter { it.purchase_date != null && it.purchase_date!! > 0 }
            .minOfOrNull { it.purchase_date!! }

        val totalPurchaseValue = aggregatedItem.totalPurchaseSpending

        // 无购买价值或无购买日期时返回空
        if (totalPurchaseValue <= 0.0 || targetPurchaseDate == null || targetPurchaseDate <= 0) {
            return 0.0
        }

        // 计算持续天数
        try {
            // purchase_date is read as epoch seconds; the earliest positive date across all
            // children is used, and null or non-positive dates are ignored.
            val purchaseDate = Instant.fromEpochSeconds(targetPurchaseDate)

            // inWholeDays truncates, so less than a day, or a date in the future, gives 0 or less
            // and is raised to 1 below; for example, 300.0 spent with the earliest purchase 10.5
            // days ago gives 300 / 10 = 30.00 per day.
            val daysElapsed = Clock.System.now().minus(purchaseDate).inWholeDays

            // 避免除零：至少为1天
            // 不设置默认值：如果天数<=0使用1（最小单位限制，非默认值）
            val effectiveDays = if (daysElapsed < 1) 1L else daysElapsed

            // 日均成本 = 总购买价值 / 天数
            if (effectiveDays <= 0L) {
                return 0.0
            }

            return NumberFormatUtils.formatDecimal(
                totalPurchaseValue / effectiveDays.toDouble(),
                2
            ).toDouble()
        } catch (e: Exception) {
            // 数据格式错误时返回0.0（不设置默认值）
            LogUtil.e("StatisticsUtil", "计算日均成本失败: ${e.message}", e)
            // Any exception during the calculation is logged and the daily rate becomes 0.0, which
            // costStatItems then leaves out.
            return 0.0
        }
    }

    // === 浪费统计方法 ===

    /**
     * 浪费统计项列表（核心格式）
     *
     * 输出: 浪费总值 一项
     * 仅在浪费总值 > 0 时包含
     */
    fun wasteStatItems(aggregatedItem: AggregatedItem): List<StatItem> {
        val total = wasteTotal(aggregatedItem)
        // The negated check also drops NaN; with no qualifying children the total is 0.0 and the
        // result is an empty list.
        if (!(total > 0.0)) return emptyList()
        return listOf(
            StatItem(
                label = "浪费总值",
                value = NumberFormatUtils.formatNumber(total),
                unit = "元"
            )
        )
    }

    /**
     * 计算浪费总值
     *
     * 仅统计过期物品的浪费金额。
     * 浪费 = 过期物品 × 剩余比例 × 价格
     *
     * 使用ProductUnitHelper计算：
     * - 基准单位库存 = calculateStockInBase(item)
     * - 剩余库存 = calculateRemainingStock(item)
     * - 剩余比例 = 剩余库存 / 基准库存
     *
     * @param aggregatedItem 聚合项（过期）
     * @return 浪费总值（元）
     */
    fun wasteTotal(aggregatedItem: AggregatedItem): Double {
        var totalWaste = 0.0

        when {
            // ### 遍历所有子项累加过期浪费
            else -> {
                // 累加非使用记录的过期子项
                for (item in aggregatedItem.childItems) {
                    // Use records are skipped even when they have status -8000, so only stock
                    // entries add to the waste.
                    if (item.status == -8000L && !isUseRecord(item)) {
                        // 计算基准单位库存
                        val baseStock = ProductUnitHelper.calculateStockInBase(item)
                        // 计算剩余库存
                        val remaining = ProductUnitHelper.calculateRemainingStock(item)

                        // 计算剩余比例
                        val remainingRatio = if (baseStock > 0.0) {
                            // Example: a base stock of 10 with 4 remaining and a price of 50.0
                            // gives a ratio of 0.4 and a waste of 20.0. A base stock of zero gives
                            // a ratio of 0 instead of dividing by zero, and a null price counts as
                            // 0.
                            remaining / baseStock
                        } else {
                            0.0
                        }

                        // 计算剩余价值（price为总价，直接乘以剩余比例）
                        val wasteValue = (item.price ?: 0.0) * remainingRatio

                        totalWaste += wasteValue
                    }
                }
            }
        }

        return totalWaste
    }

    // === 组合统计方法 ===

    /**
     * 构建统计（标题 + 项列表）
     *
     * 内部判断是否为成本统计，分派给 costStatItems() 或 wasteStatItems()
     */
    fun buildStatistics(aggregatedItem: AggregatedItem): Pair<String, List<StatItem>> {
        return if (isCostStatistic(aggregatedItem)) {
            Pair("成本统计", costStatItems(aggregatedItem))
        } else {
            Pair("浪费统计", wasteStatItems(aggregatedItem))
        }
    }

    /**
     * 判断是否为成本统计
     *
     * 成本统计：使用记录 (use_record_type == 1)
     * 浪费统计：过期物品未使用部分
     *
     * 检查首个子项的 use_record_type
     *
     * @param aggregatedItem 聚合项
     * @return true表示成本统计，false表示浪费统计
     */
    fun isCostStatistic(aggregatedItem: AggregatedItem): Boolean {
        // An empty child list yields false, so an aggregate with no children gets the waste
        // branch, which then returns an empty list.
        return aggregatedItem.childItems.firstOrNull()?.let { isUseRecord(it) } == true
    }

    /**
     * 判断物品是否为使用记录
     *
     * @param item 物品
     * @return true=成本统计（使用记录），false=浪费统计（库存记录）
     */
    fun isUseRecord(item: Item?): Boolean {
        // A null item, or any use_record_type other than exactly 1, is treated as not a use
        // record.
        return item?.use_record_type == 1L
    }
}
