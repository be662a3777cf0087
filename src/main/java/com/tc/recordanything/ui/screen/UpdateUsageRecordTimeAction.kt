/*
 * Moves a usage record to a new date. Every field of the given record is copied into a fresh
 * UsageRecord, with only usage_date replaced by newDate and updated_at set to the current time in
 * seconds. The record is then saved through the repository, and the view model is refreshed on
 * success. Exceptions are logged, and editingUsageEventRecord is cleared to null in every case.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import product.UsageRecord

/**
 * Action for updating usage record time
 */
private class UpdateUsageRecordTimeAction(
    private val record: UsageRecordWithItem,
    private val newDate: Long,
    private val itemRepository: ItemRepository,
    private val viewModel: UsageCalendarViewModel,
    private val editingUsageEventRecord: MutableState<UsageRecordWithItem?>
) {
    /**
     * The scope argument is not used; the update runs in the caller's coroutine.
     */
    suspend fun invoke(scope: CoroutineScope) {
        try {
            // 构建更新后的记录
            val updatedRecord = UsageRecord(
                id = record.id,
                record_id = record.record_id,
                item_id = record.item_id,
                used_quantity = record.used_quantity,
                quantity_unit = record.quantity_unit,
                usage_type = record.usage_type,
                usage_details = record.usage_details,
                usage_date = newDate,  // 更新时间
                related_attribute_id = record.related_attribute_id,
                order_id = record.order_id,
                created_at = record.created_at,
                updated_at = DateTimeUtils.currentTimeSeconds(),
                archived = record.archived,
                archived_at = record.archived_at
            )

            // 直接调用ItemRepository的更新方法
            val success = itemRepository.updateUsageRecord(updatedRecord)

            // The result and target date are logged before branching, so both outcomes leave a
            // trace.
            LogUtil.logger.info("UsageCalendarScreen", "更新按次使用时间 result=$success, newDate=$newDate")

            // A false result skips the refresh and adds no warning, so the old date stays on
            // screen.
            if (success) {
                // 重新加载数据
                viewModel.refreshData()
            }
        } catch (e: Exception) {
            LogUtil.logger.error("UsageCalendarScreen", "更新按次使用时间异常", e)
        } finally {
            // 清除编辑事件记录
            editingUsageEventRecord.value = null
        }
    }
}
