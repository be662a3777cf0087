/*
 * Converts item quantities between stock, usage and display units, and validates and summarizes
 * usage, using conversion factors and sibling-unit lists from UnitCatalog. An item's stock is its
 * quantity times unit_conversion_rate. Its remaining amount subtracts quantity_used and floors at
 * zero, and the summaries, formatting and depletion checks all build on that pair. Weight and
 * volume amounts are multiplied by their catalog factor into a base amount, then passed to
 * toDisplayUnit, which picks the largest sibling unit the value reaches. When units are unknown or
 * belong to different groups, the conversion helpers return the input quantity unchanged instead
 * of failing.
 */
package com.tc.recordanything.util

import app.catalog.UnitCatalog
import com.tc.recordanything.util.log.LogUtil
import product.Item

object ProductUnitHelper {

    /**
     * Groups items by UnitCatalog.getDisplayName of their usage unit and sums stock and remaining
     * amounts in base terms for each group. An empty list yields an aggregation with no groups.
     */
    fun summarizeItems(items: List<Item>): UnitAwareAggregation {
        if (items.isEmpty()) {
            return UnitAwareAggregation(emptyList())
        }

        // Running totals for one group. sampleUsageUnit keeps the usage unit of the first item
        // seen in the group, and it is the label used for groups that are not weight or volume.
        data class UnitGroupAccum(
            var totalStockInBase: Double = 0.0,
            var totalRemainingInBase: Double = 0.0,
            val baseUnitName: String,
            val sampleUsageUnit: String
        )

        val accumulationMap = mutableMapOf<String, UnitGroupAccum>()

        items.forEach { item ->
            val usageUnit = item.usage_unit ?: "个"
            val baseUnit = UnitCatalog.getDisplayName(usageUnit)
            /**
             * A unit missing from unitFactors counts with factor 1, so its amounts are summed
             * unscaled.
             */
            val factor = UnitCatalog.unitFactors[usageUnit] ?: 1.0
            val stock = calculateStockInBase(item)
            val remaining = calculateRemainingStock(item)
            /**
             * getOrPut keys on the display name, so items whose different usage units map to the
             * same name share one accumulator.
             */
            val accumulator = accumulationMap.getOrPut(baseUnit) {
                UnitGroupAccum(baseUnitName = baseUnit, sampleUsageUnit = usageUnit)
            }
            /**
             * For example, an item with quantity 2, rate 500 and a usage unit of factor 1 adds
             * 1000 to the stock total.
             */
            accumulator.totalStockInBase += stock * factor
            accumulator.totalRemainingInBase += remaining * factor
        }

        val groups = accumulationMap.values.map { accumulator ->
            if (accumulator.baseUnitName in setOf("克", "毫升")) {
                // 重量/体积单位：转换为更友好的单位显示（如 1000g = 1kg）
                val stockInDisplayUnit = accumulator.totalStockInBase
                val remainingInDisplayUnit = accumulator.totalRemainingInBase

                // Only the stock total chooses the display unit. The remaining amount is divided
                // by that same unit's factor, so both numbers share one unit. If the chosen factor
                // is 1000, stock 1500 and remaining 400 become 1.5 and 0.4.
                val (displayUnit, displayStock) = toDisplayUnit(accumulator.totalStockInBase, accumulator.baseUnitName)
                val (_, displayRemaining) = toDisplayUnit(accumulator.totalRemainingInBase, accumulator.baseUnitName)
                // 剩余量按库存所选的显示单位换算
                val displayFactor = UnitCatalog.unitFactors[displayUnit] ?: 1.0

                // The positional arguments are display unit, display stock, display remaining,
                // base stock, base remaining and base unit name, followed by a flag that is true
                // only in this branch.
                UnitGroupEntry(
                    displayUnit,
                    displayStock,
                    remainingInDisplayUnit / displayFactor,
                    stockInDisplayUnit,
                    remainingInDisplayUnit,
                    accumulator.baseUnitName,
                    true
                )
            } else {
                // 其他单位：保持原样显示
                UnitGroupEntry(
                    accumulator.sampleUsageUnit,
                    accumulator.totalStockInBase,
                    accumulator.totalRemainingInBase,
                    accumulator.totalStockInBase,
                    accumulator.totalRemainingInBase,
                    accumulator.baseUnitName,
                    false
                )
            }
        }

        return UnitAwareAggregation(groups)
    }

    /**
     * A missing conversion rate counts as 1. For example, quantity 3 with rate 4 gives 12.
     */
    fun calculateStockInBase(item: Item): Double {
        val rate = item.unit_conversion_rate ?: 1.0
        return item.quantity * rate
    }

    /**
     * A missing quantity_used counts as 0, and the result is floored at 0, so stock 12 with 15
     * used gives 0 rather than -3.
     */
    fun calculateRemainingStock(item: Item): Double {
        val stockInBase = calculateStockInBase(item)
        val used = item.quantity_used ?: 0.0
        return (stockInBase - used).coerceAtLeast(0.0)
    }

    /**
     * Only the five listed weight and volume units are rescaled. Any other unit, including the
     * default 个, prints the raw remaining number followed by the unit.
     */
    fun formatRemainingStock(item: Item): String {
        val remaining = calculateRemainingStock(item)
        val usageUnit = item.usage_unit ?: "个"

        return if (usageUnit in setOf("毫克", "克", "千克", "毫升", "升")) {
            // 重量/体积单位：转换为更友好的单位显示
            val factor = UnitCatalog.unitFactors[usageUnit] ?: 1.0
            // toDisplayUnit expects a value in base terms, so the remaining amount is scaled by
            // its unit factor first.
            val stockInBase = remaining * factor
            val baseUnit = UnitCatalog.getDisplayName(usageUnit)
            val (displayUnit, displayValue) = toDisplayUnit(stockInBase, baseUnit)
            NumberFormatUtils.formatDecimal(displayValue) + displayUnit
        } else {
            // 其他单位：保持原样显示
            NumberFormatUtils.formatDecimal(remaining) + usageUnit
        }
    }

    fun remainingStockOrZero(item: Item): Double {
        // Any exception from the calculation becomes 0, so hasRemainingStock reports false instead
        // of throwing.
        return runCatching { calculateRemainingStock(item) }.getOrDefault(0.0)
    }

    fun isDepleted(item: Item): Boolean {
        // Returns true at exactly zero, since calculateRemainingStock never goes below zero.
        return calculateRemainingStock(item) <= 0.0
    }

    fun hasRemainingStock(item: Item): Boolean {
        return remainingStockOrZero(item) > 0.0
    }

    /**
     * Describes the full stock and ignores quantity_used. The total is quantity times conversion
     * rate, rescaled for weight and volume units the same way formatRemainingStock does.
     */
    fun describeStock(item: Item): String {
        val stockQuantity = item.quantity
        val stockUnit = item.quantity_unit ?: "个"
        val usageUnit = item.usage_unit ?: "个"
        val conversionRate = item.unit_conversion_rate ?: 1.0

        LogUtil.logger.debug("ProductUnitHelper", "库存信息: stock=${stockQuantity}${stockUnit}, usageUnit=${usageUnit}, rate=${conversionRate}")

        // 计算使用单位中的总量
        val totalInUsageUnit = stockQuantity * conversionRate

        // 对于重量/体积单位，转换为更友好的单位显示
        val formattedTotal = if (usageUnit in setOf("毫克", "克", "千克", "毫升", "升")) {
            val factor = UnitCatalog.unitFactors[usageUnit] ?: 1.0
            val stockInBase = totalInUsageUnit * factor
            val baseUnit = UnitCatalog.getDisplayName(usageUnit)
            val (displayUnit, displayValue) = toDisplayUnit(stockInBase, baseUnit)
            NumberFormatUtils.formatDecimal(displayValue) + displayUnit
        } else {
            // 其他单位：保持原样显示
            NumberFormatUtils.formatDecimal(totalInUsageUnit) + usageUnit
        }

        // Compares the unit strings after both default to 个, so two missing units count as equal
        // and take the shorter format.
        return if (stockUnit == usageUnit) {
            // 单位相同，显示格式：共12g
            "共" + formattedTotal
        } else {
            // 单位不同，显示格式：3个 共12g
            NumberFormatUtils.formatDecimal(stockQuantity.toDouble()) + stockUnit + " 共" + formattedTotal
        }
    }

    /**
     * 验证使用数量是否合法
     * @return 验证结果，包含是否合法和错误信息
     */
    fun validateUsageQuantity(
        usedQuantity: Double,
        usedUnit: String,
        totalAvailableQuantity: Double,
        usageUnit: String
    ): UsageValidationResult {
        // 基本数值验证
        if (usedQuantity <= 0) {
            // Zero and negative amounts are rejected before any unit lookup or conversion.
            return UsageValidationResult(false, "使用数量必须大于0")
        }
        
        LogUtil.logger.debug("ProductUnitHelper", "validateUsageQuantity usedQuantity: $usedQuantity, usedUnit: $usedUnit, totalAvailableQuantity: $totalAvailableQuantity, usageUnit: $usageUnit")

        // 计算在当前单位下的剩余可用量
        val maxUsableInSelectedUnit = calculateMaxUsableQuantity(totalAvailableQuantity, usageUnit, usedUnit)
        
        LogUtil.logger.debug("ProductUnitHelper", "validateUsageQuantity maxUsable: $maxUsableInSelectedUnit")
        
        // The limit is totalAvailableQuantity expressed in usedUnit. A request equal to the limit
        // passes, and only a strictly larger one fails.
        if (usedQuantity > maxUsableInSelectedUnit) {
            return UsageValidationResult(false, "使用数量不能超过剩余量")
        }
        
        return UsageValidationResult(true, null)
    }

    /**
     * 计算剩余总量（扣除已使用量）
     * @param totalQuantity 库存总量（库存单位）
     * @param usedQuantity 已使用数量
     * @param usedUnit 已使用数量的单位
     * @param usageUnit 标准使用单位
     * @return 剩余总量（库存单位）
     */
    fun calculateRemainingTotalQuantity(
        totalQuantity: Double,
        usedQuantity: Double,
        usedUnit: String,
        usageUnit: String
    ): Double {
        // A used amount in a unit outside usageUnit's sibling list is subtracted unconverted. If
        // anything throws, the full total is returned.
        return try {
            // 先统一使用量单位到标准使用单位（usage_unit）以进行减法
            val usedInUsageUnit = if (usedUnit == usageUnit) {
                usedQuantity
            } else if (getCompatibleUnits(usageUnit).contains(usedUnit)) {
                // convertQuantity itself returns its input unchanged when either factor is missing
                // or the display-name groups differ.
                convertQuantity(usedQuantity, usedUnit, usageUnit)
            } else {
                usedQuantity
            }
            LogUtil.logger.debug("ProductUnitHelper", "calculateRemainingTotalQuantity usedInUsageUnit: $usedInUsageUnit")

            (totalQuantity - usedInUsageUnit).coerceAtLeast(0.0)
        } catch (e: Exception) {
            totalQuantity
        }
    }

    /**
     * 计算最大可用量
     * @param totalAvailableQuantity 总可用量（库存总量，按库存单位计）
     * @param usageUnit 标准使用单位
     * @param selectedUnit 选择使用的单位
     * @return 在选择单位下的最大可用量
     */
    fun calculateMaxUsableQuantity(
        totalAvailableQuantity: Double,
        usageUnit: String,
        selectedUnit: String
    ): Double {
        // Follows the same three-way choice as calculateRemainingTotalQuantity but converts from
        // usageUnit into selectedUnit. Incompatible units and exceptions both give back the total
        // unchanged.
        return try {
            if (selectedUnit == usageUnit) {
                totalAvailableQuantity
            } else if (getCompatibleUnits(usageUnit).contains(selectedUnit)) {
                val converted = convertQuantity(totalAvailableQuantity, usageUnit, selectedUnit)
                converted
            } else {
                LogUtil.logger.debug("ProductUnitHelper", "calculateMaxUsableQuantity: 不同单位组，无法转换")
                totalAvailableQuantity
            }
        } catch (e: Exception) {
            LogUtil.logger.error("ProductUnitHelper", "calculateMaxUsableQuantity error: ${e.message}")
            totalAvailableQuantity
        }
    }

    fun computeClampedPercentage(remaining: Double, total: Double): Double {
        // A non-positive total gives 0. Otherwise the ratio is clamped to 0..100, so 30 remaining
        // of a total of 20 gives 100.
        if (total <= 0.0) return 0.0
        val percent = (remaining / total) * 100
        return percent.coerceIn(0.0, 100.0)
    }

    fun computePercentage(part: Double, total: Double): Double {
        // With a non-positive total, any positive part reads as 100 and anything else as 0.
        // Example: part 5, total 0 gives 100.
        if (total <= 0.0) return if (part <= 0.0) 0.0 else 100.0
        val percent = (part / total) * 100
        return percent.coerceIn(0.0, 100.0)
    }

    /**
     * 检查两个单位是否兼容（可以相互转换）
     */
    fun areUnitsCompatible(fromUnit: String, toUnit: String): Boolean {
        if (fromUnit == toUnit) return true
        
        // 使用 UnitCatalog 中的分组信息来判断单位兼容性
        val group1 = getCompatibleUnits(fromUnit)
        val group2 = getCompatibleUnits(toUnit)
        // Checks both directions, so being listed under either unit's siblings is enough. A unit
        // missing from the map is compatible only with itself.
        return group1.contains(toUnit) || group2.contains(fromUnit)
    }

    /**
     * 获取与指定单位兼容的所有单位
     */
    fun getCompatibleUnits(unit: String): List<String> {
        val siblings = UnitCatalog.unitSiblings
        // A unit missing from unitSiblings gets a one-element list containing itself.
        return siblings[unit] ?: listOf(unit)
    }

    /**
     * 将数值转换为更友好的单位显示（用于重量/体积类单位）
     * @param value 基础单位值（如克、毫升）
     * @param baseUnit 基础单位（如"克"、"毫升"）
     * @return 友好的单位及对应数值
     */
    fun toDisplayUnit(value: Double, baseUnit: String): Pair<String, Double> {
        val siblings = UnitCatalog.unitSiblings[baseUnit] ?: return baseUnit to value
        // 从大到小排序，优先用大单位
        val sorted = siblings.sortedByDescending { UnitCatalog.unitFactors[it] ?: 0.0 }
        for (unit in sorted) {
            val factor = UnitCatalog.unitFactors[unit] ?: continue
            // The first unit whose factor the value reaches wins. With only factors 1000 and 1,
            // 1500 becomes 1.5 in the larger unit, while 0.5 matches neither and falls through to
            // the base unit.
            if (value >= factor) {
                return unit to (value / factor)
            }
        }
        return baseUnit to value
    }

    /**
     * 检查物品类型是否属于不支持开封的类型
     * @param itemType 物品类型
     * @return 是否属于不支持开封的类型
     */
    fun isOpenableType(itemType: Long?): Boolean = when (itemType) {
        // Types 1, 2 and 3 give true, and everything else, including null, gives false.
        // canOpenItem treats true as a reason to refuse opening.
        2L, 1L, 3L -> true
        else -> false
    }

    /**
     * 安全地比较单位并转换数量
     * @param fromQuantity 原始数量
     * @param fromUnit 原始单位
     * @param toUnit 目标单位
     * @return 转换后的数量
     */
    fun convertQuantity(fromQuantity: Double, fromUnit: String, toUnit: String): Double {
        // Identical units return before any catalog lookup, so even a unit absent from unitFactors
        // converts to itself.
        if (fromUnit == toUnit) {
            LogUtil.logger.debug("ProductUnitHelper", "单位相同，直接返回: $fromQuantity")
            return fromQuantity
        }

        val factors = UnitCatalog.unitFactors
        // 找不到换算系数时原样返回
        val fromBase = factors[fromUnit] ?: return fromQuantity
        val toBase = factors[toUnit] ?: return fromQuantity
        
        LogUtil.logger.debug("ProductUnitHelper", "convertQuantity: $fromQuantity$fromUnit -> $toUnit")
        LogUtil.logger.debug("ProductUnitHelper", "转换系数: fromBase=$fromBase, toBase=$toBase")
        
        // 检查转换的合理性：只允许同一单位组内的转换
        val fromGroup = UnitCatalog.getDisplayName(fromUnit)
        val toGroup = UnitCatalog.getDisplayName(toUnit)
        
        LogUtil.logger.debug("ProductUnitHelper", "单位组检查: $fromUnit($fromGroup) -> $toUnit($toGroup)")
        
        // Units in different display-name groups return the input unchanged. Callers cannot tell
        // this refusal from a conversion between equal-sized units.
        if (fromGroup != toGroup) {
            LogUtil.logger.debug("ProductUnitHelper", "不同单位组，无法转换: $fromGroup != $toGroup")
            return fromQuantity
        }
        
        // Conversion goes through base units. For example, 2 in a unit of factor 1000 becomes 2000
        // base, then 2000 in a unit of factor 1.
        val baseQuantity = fromQuantity * fromBase
        val result = baseQuantity / toBase
        LogUtil.logger.debug("ProductUnitHelper", "转换结果: $fromQuantity$fromUnit = $baseQuantity 基础单位 = $result$toUnit")
        return result
    }
    
    /**
     * 检查物品是否可以开启
     * @param totalQuantity 总数量
     * @param openQuantity 已开封数量
     * @param currentUnit 当前单位
     * @param itemType 物品类型
     * @return 是否可以开启
     */
    fun canOpenItem(
        totalQuantity: Long,
        openQuantity: Long?,
        currentUnit: String,
        itemType: Long?
    ): Boolean {
        // 已有开封的则不能再开启
        if (openQuantity != null && openQuantity > 0L) return false
        
        // 检查物品类型是否支持开封
        if (isOpenableType(itemType)) {
            // This point is reached only when openQuantity is null or zero. totalQuantity and
            // currentUnit never affect the result.
            LogUtil.logger.debug("ProductUnitHelper", "物品类型不支持开封: $itemType")
            return false
        }
        
        // 支持所有单位类型的开封
        return true
    }
}
