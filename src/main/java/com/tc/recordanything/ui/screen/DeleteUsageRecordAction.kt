/*
 * Deletes one usage record through the repository, keyed by its record_id, then refreshes the
 * calendar view model on success. A false result or an exception is only logged. The shared
 * recordToDelete state is reset to null in every case.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Action for deleting usage record
 */
private class DeleteUsageRecordAction(
    private val itemRepository: ItemRepository,
    private val record: UsageRecordWithItem,
    private val viewModel: UsageCalendarViewModel,
    private val recordToDelete: MutableState<UsageRecordWithItem?>
) {
    /**
     * The scope argument is not used; the delete and refresh run in the caller's coroutine.
     */
    suspend fun invoke(scope: CoroutineScope) {
        try {
            // 执行删除逻辑
            val success = itemRepository.deleteUsageRecord(record.record_id)

            // refreshData runs only on a true result, so a failed delete leaves the shown data as
            // it was.
            if (success) {
                LogUtil.logger.info("UsageCalendarScreen", "使用记录删除成功")
                // 重新加载数据
                viewModel.refreshData()
            } else {
                LogUtil.logger.warn("UsageCalendarScreen", "使用记录删除失败")
            }
        } catch (e: Exception) {
            // Exceptions are caught here, so none reaches the caller, and the finally block still
            // clears the target.
            LogUtil.logger.error("UsageCalendarScreen", "删除使用记录异常", e)
        } finally {
            // 清除删除目标
            recordToDelete.value = null
        }
    }
}
