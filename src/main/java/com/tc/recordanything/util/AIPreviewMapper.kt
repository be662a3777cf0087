/*
 * Turns Item records into AIPreviewItem values for the assistant's preview, converting quantity,
 * price and expiry into display strings while passing identifiers, status, barcode and text
 * through unchanged. toPreviewItems maps a list through toPreviewItem, which calls the three
 * formatters. Each formatter returns null or a fixed string instead of throwing, so one odd field
 * does not stop a conversion.
 */
package com.tc.recordanything.util

import com.tc.recordanything.services.model.AIPreviewItem
import com.tc.recordanything.util.log.LogUtil
import product.Item

/**
 * AI预览项目映射工具类
 * 将Item实体转换为AI助手的预览格式
 */
object AIPreviewMapper {
    
    /**
     * 格式化过期时间
     */
    fun formatExpirationDate(expirationTimestamp: Long?): String? {
        // Null, zero and negative timestamps all give null, so no expiry text is shown for them.
        return expirationTimestamp?.takeIf { it > 0 }?.let {
            DateTimeUtils.formatDate(it)
        }
    }
    
    /**
     * 格式化价格
     */
    fun formatPrice(priceValue: Double?): String? {
        // Zero or negative prices give null; 12.5 becomes "¥12.50" and 12.0 becomes "¥12", because
        // formatDecimal drops an all-zero decimal part.
        return priceValue?.takeIf { it > 0.0 }?.let { price ->
            "¥${NumberFormatUtils.formatNumber(price, 2)}"
        }
    }
    
    /**
     * 格式化数量显示，根据记录类型动态显示
     */
    fun formatQuantity(item: Item): String {
        return try {
            val calculatedRemaining = ProductUnitHelper.calculateRemainingStock(item)
            val unit = item.usage_unit ?: "个"

            // Only record type 0 gets the "剩余" prefix; any other type shows the bare amount and
            // unit, e.g. 3.0 with unit "瓶" gives "3瓶".
            if (item.use_record_type == 0L) {
                "剩余${NumberFormatUtils.formatDecimal(calculatedRemaining)}${unit}"
            } else {
                "${NumberFormatUtils.formatDecimal(calculatedRemaining)}${unit}"
            }
        } catch (e: Exception) {
            // Any exception from the stock calculation is logged, and the quantity becomes the
            // fixed text "1个".
            LogUtil.logger.error("IntentAI", "格式化数量显示失败: ${e.message}")
            "1个" // 默认值
        }
    }

    /**
     * 将Item实体转换为AI助手的预览格式
     */
    fun toPreviewItem(item: Item): AIPreviewItem {
        LogUtil.logger.debug("IntentAI", "开始转换物品为预览格式: ${item.name}")

        val previewItem = AIPreviewItem(
            itemId = item.item_id,
            name = item.name,
            imageUrl = item.product_image,
            quantity = formatQuantity(item),
            price = formatPrice(item.price),
            expiryDate = formatExpirationDate(item.expiration_date),
            status = item.status,
            barcode = item.barcode,
            description = item.description,
            expirationTimestamp = item.expiration_date
        )

        return previewItem
    }
    
    /**
     * 批量转换物品列表为预览格式
     */
    fun toPreviewItems(items: List<Item>): List<AIPreviewItem> {
        LogUtil.logger.debug("IntentAI", "开始批量转换 ${items.size} 个物品")

        val previewItems = items.map { item ->
            toPreviewItem(item)
        }

        LogUtil.logger.debug("IntentAI", "批量转换完成，共 ${previewItems.size} 个预览物品")

        return previewItems
    }
}
