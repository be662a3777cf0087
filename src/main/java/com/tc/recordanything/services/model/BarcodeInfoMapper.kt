/*
 * Turns a barcode DTO and the item's present state into a list of FieldMapping entries. Each entry
 * pairs the text shown for the current value with a proposed new value and a lambda that applies
 * it. Name, price, unit spec and supplier are applied by copying the Item. The brand is applied
 * through applyAttr, which edits a caller-supplied attribute list keyed by a fixed template id.
 * Each apply lambda captures the dto, rechecks for a blank value and returns the item untouched
 * when needUpdate is false. Mappings whose new value is blank or textually equal to the current
 * display value are dropped.
 */
package com.tc.recordanything.services.model

import app.catalog.UnitCatalog
import com.tc.recordanything.util.UnitStringParser
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.util.newRandomId
import com.tc.recordanything.util.currentTimeSeconds
import product.Item
import product.ItemAttribute

/**
 * BarcodeInfoDto 到 Item 字段映射器
 * 
 * 使用字段映射框架，将 BarcodeInfoDto 的字段映射到 Item 相应字段
 */
object BarcodeInfoMapper {
    
    /**
     * 将 BarcodeInfoDto 转换为 FieldMapping 列表
     * @param dto 条码商品信息
     * @param currentItem 当前的 Item 对象（用于获取当前值）
     * @param currentAttributes 当前的自定义属性列表（用于处理品牌属性）
     */
    fun toFields(dto: BarcodeInfoDto, currentItem: Item, currentAttributes: List<ItemAttribute>): List<FieldMapping> {
        LogUtil.debug("BarcodeInfoMapper", "开始转换BarcodeInfoDto到字段映射")
        LogUtil.debug("BarcodeInfoMapper", "商品名称: ${dto.goodsName}, 价格: ${dto.price}, 规格: ${dto.standard}")
        
        // Brand lives in a custom attribute rather than on Item, so this lambda mutates the passed
        // list in place. It is attached only to the brand mapping. Any attribute it creates takes
        // its owner id from currentItem.item_id.
        val updateItemAttributesFunction: ((MutableList<ItemAttribute>, Boolean) -> Unit)? = { attrs, needUpdate ->
            if (needUpdate && dto.brand.isNotBlank()) {
                updateOrCreateBrandAttribute(attrs, dto.brand, currentItem.item_id)
            }
        }
        
        // The currentValue strings are display text with placeholders for missing data, and the
        // final filter compares them as text. So price "12" against a stored 12.0 shown as "12.0"
        // still counts as a change and is kept.
        val mappings = listOf(
            // 商品名称
            FieldMapping(
                key = "name",
                displayName = "物品名称",
                currentValue = currentItem.name ?: "未设置",
                newValue = dto.goodsName,
                apply = { item, needUpdate ->
                    if (needUpdate && dto.goodsName.isNotBlank()) {
                        item.copy(name = dto.goodsName)
                    } else {
                        item
                    }
                }
            ),
            
            // 价格
            FieldMapping(
                key = "price",
                displayName = "价格",
                currentValue = currentItem.price?.toString() ?: "0.0",
                newValue = dto.price,
                apply = { item, needUpdate ->
                    if (needUpdate && dto.price.isNotBlank()) {
                        val priceValue = dto.price.toDoubleOrNull()
                        // A price that fails to parse, such as "12元", leaves the old price.
                        item.copy(price = priceValue ?: item.price)
                    } else {
                        item
                    }
                },
                valueType = FieldValueType.CURRENCY
            ),
            
            // 规格（使用UnitStringParser解析到单位换算字段）
            FieldMapping(
                key = "unit",
                displayName = "规格/单位换算率",
                currentValue = formatCurrentUnit(currentItem),
                newValue = formatNewUnit(dto.standard),
                apply = { item, needUpdate ->
                    if (needUpdate && dto.standard.isNotBlank()) {
                        // Always sets usage_unit and unit_conversion_rate; quantity_unit changes
                        // only when the fraction form parses.
                        parseUnitConversion(dto.standard, item)
                    } else {
                        item
                    }
                },
                valueType = FieldValueType.UNIT
            ),
            
            // 品牌 (自定义属性)
            FieldMapping(
                key = "brand",
                displayName = "品牌（自定义属性）",
                currentValue = getCurrentBrandValue(currentAttributes),
                newValue = dto.brand,
                apply = { item, _ -> item }, // 不通过 item 设置
                applyAttr = updateItemAttributesFunction
            ),
            
            // 供应商 (描述)
            FieldMapping(
                key = "supplier",
                displayName = "供应商（描述）",
                currentValue = extractCurrentSupplier(currentItem.description),
                newValue = dto.supplier,
                apply = { item, needUpdate ->
                    if (needUpdate && dto.supplier.isNotBlank()) {
                        val currentDescription = item.description ?: ""
                        // The regex takes the label, either colon and everything up to the next
                        // comma. So "shop, 供应商：A, note" becomes "shop, 供应商：B, note", and a
                        // half-width colon is rewritten as full-width.
                        val newDescription = if (currentDescription.contains("供应商")) {
                            // 更新现有的供应商信息
                            currentDescription.replace(Regex("供应商[：:][^,]*"), "供应商：${dto.supplier}")
                        } else {
                            // 添加供应商信息
                            if (currentDescription.isBlank()) {
                                "供应商：${dto.supplier}"
                            } else {
                                "$currentDescription, 供应商：${dto.supplier}"
                            }
                        }
                        // Only the description field changes, and the label text stays inside
                        // free-form description rather than a dedicated field.
                        item.copy(description = newDescription)
                    } else {
                        item
                    }
                }
            )
        ).filter { it.newValue.isNotBlank() && it.newValue != it.currentValue }
        
        LogUtil.debug("BarcodeInfoMapper", "字段映射转换完成: ${mappings.size} 个有效字段")
        return mappings
    }
    
    /**
     * 解析规格字符串，转换为单位换算字段（复用UnitStringParser）
     */
    private fun parseUnitConversion(standard: String, currentItem: Item): Item {
        // 1. 尝试解析分子/分母格式：10毫升/瓶
        val fractionFormat = UnitStringParser.parseQuantityAndUnit(standard)
        // The parsed triple maps as quantity to unit_conversion_rate, base unit to usage_unit and
        // main unit to quantity_unit. A null unit is normalised from an empty string.
        if (fractionFormat != null) {
            val (quantity, baseUnit, mainUnit) = fractionFormat
            val normalizedBaseUnit = UnitCatalog.normalizeUnit(baseUnit.orEmpty())
            val normalizedMainUnit = UnitCatalog.normalizeUnit(mainUnit.orEmpty())
            return currentItem.copy(
                usage_unit = normalizedBaseUnit,
                quantity_unit = normalizedMainUnit,
                unit_conversion_rate = quantity
            )
        }
        
        // 2. 回退处理单一单位格式（例如：1盒）
        val quantity = UnitStringParser.parseLeadingNumber(standard)
        val unitRaw = UnitStringParser.extractTrailingUnit(standard)
        val unit = unitRaw?.let { UnitCatalog.normalizeUnit(it) } ?: ""
        return currentItem.copy(
            usage_unit = unit,
            unit_conversion_rate = quantity
        )
    }
    
    /**
     * 获取当前单位换算信息的格式化显示
     */
    private fun formatCurrentUnit(currentItem: Item): String {
        val conversionRate = currentItem.unit_conversion_rate
        val quantityUnit = currentItem.quantity_unit
        val usageUnit = currentItem.usage_unit
        
        // Shows rate, space, usage unit, slash, quantity unit. A rate of zero or less, or a blank
        // usage unit, shows the placeholder instead.
        return if (conversionRate != null && conversionRate > 0 && !usageUnit.isNullOrBlank()) {
            "$conversionRate $usageUnit/$quantityUnit"
        } else {
            "未设置"
        }
    }
    
    /**
     * 格式化新的单位/规格显示
     */
    private fun formatNewUnit(standard: String): String {
        // Empty text makes the filter in toFields drop the unit mapping.
        if (standard.isBlank()) return ""
        val fraction = UnitStringParser.parseQuantityAndUnit(standard)
        if (fraction != null) {
            val (qty, baseRaw, mainRaw) = fraction
            val catalog = UnitCatalog
            val base = catalog.normalizeUnit(baseRaw.orEmpty())
            val main = catalog.normalizeUnit(mainRaw.orEmpty())
            // This follows the same parsing path as parseUnitConversion, so the preview shows what
            // apply would store. The slash part is left out when both units normalise to the same
            // string.
            return if (main != base) "$qty $base/$main" else "$qty $base"
        }
        val qty = UnitStringParser.parseLeadingNumber(standard)
        val unitRaw = UnitStringParser.extractTrailingUnit(standard)
        val unit = unitRaw?.let { UnitCatalog.normalizeUnit(it) } ?: ""
        // With no trailing unit found, the preview is the number followed by a trailing space.
        return "$qty $unit"
    }
    
    /**
     * 获取当前品牌值
     */
    private fun getCurrentBrandValue(currentAttributes: List<ItemAttribute>): String {
        // Brand is found only by template id, and the first match wins. A null value_ also yields
        // the placeholder.
        val brandAttribute = currentAttributes.find { 
            it.attribute_template_id == "tmpl_clothing_brand" 
        }
        return brandAttribute?.value_ ?: "未设置"
    }
    
    /**
     * 更新或创建品牌属性
     */
    private fun updateOrCreateBrandAttribute(attrs: MutableList<ItemAttribute>, brandValue: String, itemId: String) {
        // On an edit, one timestamp becomes updated_at. A new attribute gets it in both of its
        // time arguments.
        val now = currentTimeSeconds()
        val existingAttribute = attrs.find { 
            it.attribute_template_id == "tmpl_clothing_brand" 
        }
        
        if (existingAttribute != null) {
            // 更新现有属性
            val updatedAttribute = existingAttribute.copy(
                value_ = brandValue,
                updated_at = now
            )
            // Both find and indexOf scan from the start, so the replaced slot is that of the first
            // attribute with this template id.
            val index = attrs.indexOf(existingAttribute)
            attrs[index] = updatedAttribute
        } else {
            // 创建新属性
            val newAttribute = ItemAttribute(
                0L,
                newRandomId(),
                itemId,
                "tmpl_clothing_brand",
                brandValue,
                1L,
                0L,
                null,
                now,
                now,
                "品牌",
                "物品的品牌信息",
                "TEXT",
                null,
                null,
                0L
            )
            // The list is appended to in place, so the caller sees the new attribute without any
            // return value.
            attrs.add(newAttribute)
        }
    }
    
    /**
     * 从当前描述中提取供应商信息
     */
    private fun extractCurrentSupplier(description: String?): String {
        // Takes the text after the first label and colon, up to the next comma, trimmed. For
        // example, "a, 供应商: Foo , b" gives "Foo", which toFields then compares with dto.supplier.
        if (description.isNullOrBlank()) return "未设置"
        
        val supplierPattern = Regex("供应商[：:]([^,]*)")
        val match = supplierPattern.find(description)
        return match?.groupValues?.get(1)?.trim() ?: "未设置"
    }
}
