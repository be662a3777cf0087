package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.util.DateTimeUtils
import product.Item
import product.UsageRecord

/**
 * 使用记录对话框状态
 */
data class UsageDialogState(
    val item: Item? = null,
    val existingRecord: UsageRecord? = null,
    val inputQuantity: String = "1",
    val selectedUnit: String = "个",
    val usageDate: Long = DateTimeUtils.currentTimeSeconds(),
    val remainingAvailableQuantity: Double = 0.0,
    val totalAvailableQuantity: Double = 0.0,
    val usageUnit: String = "个",
    val maxUsableQuantity: Double = 0.0,
    val isEditMode: Boolean = false,
    val validationResult: com.tc.recordanything.util.UsageValidationResult =
        com.tc.recordanything.util.UsageValidationResult(true, null)
) {
    /**
     * 验证 item 是否有效
     * @return true 表示 item 有效（不为null且 item_id 不为空）
     */
    fun hasValidItem(): Boolean = item != null && !item.item_id.isBlank()
}
