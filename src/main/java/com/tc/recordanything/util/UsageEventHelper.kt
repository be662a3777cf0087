/*
 * Records item usage according to each item's use_record_type. handleItemUsage is the entry point:
 * type 1 items go through recordUsageEvent, which inserts a usage record on the caller's scope,
 * moves status 0 to 3000 and calls onSuccess, after which the item is re-read and passed to
 * onUpdateItem; type 0 items are passed back unchanged so the caller can open its quantity dialog.
 * Results reach callers only through the callbacks.
 */
package com.tc.recordanything.util

import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import product.Item
import product.UsageRecord

/**
 * 使用事件处理工具类
 */
object UsageEventHelper {

    /**
     * use_record_type for each item type id: 0 通用物品 is used by quantity, 1 衣服, 2 电子产品 and
     * 3 菜品 are used by count (as FirstRunAPPManager sets for existing items).
     */
    private val useRecordTypeByItemType = mapOf(0L to 0L, 1L to 1L, 2L to 1L, 3L to 1L)

    /**
     * Maps an item type id to its use_record_type; unknown ids fall back to 0, so lookupValue(7)
     * gives 0 and lookupValue(2) gives 1.
     */
    fun lookupValue(key: Long): Long {
        return useRecordTypeByItemType[key] ?: 0L
    }

    fun recordUsageEvent(
        item: Item,
        repository: ItemRepository,
        scope: CoroutineScope,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?
    ) {
        scope.launch {
            try {
                LogUtil.logger.debug("UsageEventHelper", "开始记录使用事件，物品ID: ${item.item_id}")
                // Each use becomes one record with a new random id, the item's id, 1.0 with unit 次
                // and the USAGE_EVENT tag; currentTimeSeconds() is called separately for each
                // timestamp field.
                val record = UsageRecord(
                    0L,
                    ItemStatusUtil.newRandomId(),
                    item.item_id,
                    1.0,
                    "次",
                    "USAGE_EVENT",
                    "使用事件记录",
                    currentTimeSeconds(),
                    null,
                    null,
                    currentTimeSeconds(),
                    currentTimeSeconds(),
                    0L,
                    null
                )
                repository.insertUsageRecord(record)
                // Only an item still in status 0 moves to 3000 (logged as in use), so later uses
                // leave the status as it is.
                if (item.status == 0L) {
                    val updatedItem = item.copy(status = 3000L)
                    repository.updateItem(updatedItem)
                    LogUtil.logger.debug("UsageEventHelper", "物品状态更新为使用中")
                }
                LogUtil.logger.debug("UsageEventHelper", "使用事件记录成功")
                // onSuccess runs only after both writes succeed; an exception from either write
                // goes to onError, and an inserted record stays if the status update then fails.
                onSuccess?.invoke()
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("UsageEventHelper", "记录使用事件失败: ${e.message}", e)
                onError?.invoke("记录使用失败: ${e.message}")
            }
        }
    }

    fun handleItemUsage(
        item: Item,
        repository: ItemRepository,
        scope: CoroutineScope,
        onUpdateItem: ((Item) -> Unit)?,
        onError: ((String) -> Unit)?
    ) {
        LogUtil.logger.debug("UsageEventHelper", "处理物品使用，物品ID: ${item.item_id}, 使用类型: ${item.use_record_type}")
        when (item.use_record_type) {
            1L -> {
                recordUsageEvent(
                    item = item,
                    repository = repository,
                    scope = scope,
                    onSuccess = {
                        // 记录成功后重新读取物品，读取失败时回退为原物品
                        scope.launch {
                            try {
                                // Re-reading picks up the status written by recordUsageEvent; if
                                // the item is missing or the read throws, the original item is
                                // passed on instead.
                                val updatedItem = repository.getItemById(item.item_id)
                                if (updatedItem != null) {
                                    onUpdateItem?.invoke(updatedItem)
                                    LogUtil.logger.debug("UsageEventHelper", "按次使用记录成功，物品状态已更新")
                                } else {
                                    onUpdateItem?.invoke(item)
                                }
                            } catch (e: Exception) {
                                LogUtil.logger.error("UsageEventHelper", "获取更新后物品失败: ${e.message}")
                                onUpdateItem?.invoke(item)
                            }
                        }
                    },
                    onError = onError
                )
            }
            0L -> {
                LogUtil.logger.debug("UsageEventHelper", "按可使用量使用物品，需要打开使用对话框")
                // Quantity items write nothing here; the unchanged item is passed back so the
                // caller can show its dialog.
                onUpdateItem?.invoke(item)
            }
            else -> {
                val errorMsg = "不支持的使用类型: ${item.use_record_type}"
                LogUtil.logger.error("UsageEventHelper", errorMsg)
                onError?.invoke(errorMsg)
            }
        }
    }

    fun isUsageEventType(useRecordType: Long): Boolean {
        // Any non-zero value counts here, including the types that handleItemUsage rejects as
        // unsupported.
        return useRecordType != 0L
    }

    fun isQuantityType(useRecordType: Long): Boolean {
        return useRecordType == 0L
    }
}
