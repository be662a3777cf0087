/*
 * Reads and writes items, their attributes, reminder settings and usage records through SQLDelight
 * query objects. Most public methods switch to Dispatchers.IO and turn a thrown exception into a
 * logged fallback value: null, an empty list, a zero pair or false. saveItem is the main write
 * path: it normalizes the item with applyItemDefaults, inserts or updates it, then replaces all
 * attribute and reminder rows for that item inside one database transaction. The mapping
 * extensions turn joined query rows into plain ItemAttribute and ReminderSetting values for
 * getItemWithDetails. Usage-record helpers such as withdrawUsageRecord and updateUsageTime are
 * built on the smaller delete, get and update methods, so their results depend on those methods'
 * false-on-error returns.
 */
package com.tc.recordanything.presenter.viewmodel

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import database.DatabaseProvider
import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import product.GetItemAttributesByItemId
import product.GetReminderSettingsByItemId
import product.Item
import product.ItemAttribute
import product.AttributeTemplate
import product.ItemType
import product.ReminderSetting
import product.ReminderTemplate
import product.UsageRecord

class ItemRepository(
) {
    
    /**
     * All query fields below are read from this database handle once, when the repository is
     * constructed.
     */
    private val database = DatabaseProvider.getDatabase()
    private val itemQueries = database.itemQueries
    private val itemAttributeQueries = database.item_attributeQueries
    private val reminderSettingQueries = database.reminder_settingQueries
    private val itemAttributeTemplateQueries = database.item_attribute_templateQueries
    private val itemTypeAttributeQueries = database.item_type_attributeQueries
    private val itemTypeQueries = database.item_typeQueries
    private val reminderTemplateQueries = database.reminder_templateQueries
    private val itemCategoryQueries = database.item_categoryQueries
    private val usageRecordQueries = database.usage_recordQueries
    
    /**
     * 根据ID获取物品
     */
    suspend fun getItemById(itemId: String): Item? = withContext(Dispatchers.IO) {
        try {
            // executeAsOneOrNull gives null when no row matches, and a read error also ends as
            // null, so callers cannot tell a missing item from a failed read.
            itemQueries.getItemById(itemId).executeAsOneOrNull()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching item by ID: ${e.message}", e)
            null
        }
    }
    
    /**
     * 获取物品及其详细信息
     */
    data class ItemWithDetails(
        val item: Item,
        val attributes: List<ItemAttribute>,
        val reminders: List<ReminderSetting>
    )
    
    /**
     * Returns null both when the item does not exist and when any of the three reads fails.
     * Attributes and reminders are loaded only after the item is found, and each joined row is
     * converted by the mapping extensions near the end of the class.
     */
    suspend fun getItemWithDetails(itemId: String): ItemWithDetails? = withContext(Dispatchers.IO) {
        try {
            // getItemById already catches its own errors, so a failed item read leaves through
            // this early return rather than through the catch below.
            val item = getItemById(itemId) ?: return@withContext null
            LogUtil.logger.debug("ItemRepository", "getItemWithDetails Item: $item")
            
            // 获取物品属性
            val attributes = itemAttributeQueries.getItemAttributesByItemId(itemId)
                .executeAsList().map { it.toItemAttribute() }
            
            // 获取提醒设置
            val reminders = reminderSettingQueries.getReminderSettingsByItemId(itemId)
                .executeAsList().map { it.toReminderSetting() }
            
            // Empty attribute or reminder lists are valid, so an item with no child rows still
            // yields a details object.
            ItemWithDetails(item, attributes, reminders)
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching item with full details: ${e.message}", e)
            null
        }
    }
    
    /**
     * 根据条码查询物品
     */
    suspend fun getItemsByBarcode(barcode: String): List<Item> = withContext(Dispatchers.IO) {
        try {
            // Barcode matching is left entirely to the query; an unknown barcode gives an empty
            // list, the same as a read error.
            itemQueries.getItemByBarcode(barcode).executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching items by barcode: ${e.message}", e)
            emptyList()
        }
    }
    
    /**
     * 根据名称查询物品
     */
    suspend fun getItemsByName(name: String): List<Item> = withContext(Dispatchers.IO) {
        try {
            // The query result is narrowed again in memory to names that contain the search text,
            // ignoring case, so "milk" keeps "Whole Milk". Any returned row whose name lacks the
            // text is dropped.
            itemQueries.getItemByName(name).executeAsList()
                .filter { it.name.contains(name, ignoreCase = true) }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching items by name: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 获取物品的使用记录
     */
    suspend fun getUsageRecordsByItemId(itemId: String) = withContext(Dispatchers.IO) {
        try {
            // Records come back in whatever order the query defines; updateUsageTime searches this
            // list by record id.
            usageRecordQueries.getUsageRecordsByItemId(itemId).executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("UsageRepository", "获取物品使用记录失败: ${e.message}", e)
            emptyList<UsageRecord>()   // 返回空的 UsageRecord 列表
        }
    }

    /**
     * 获取物品使用统计信息
     */
    suspend fun getUsageStatistics(itemId: String): Pair<Int, Int> = withContext(Dispatchers.IO) {
        // Each count is read in its own try, so one failing query still lets the other be
        // returned. The result is (total, this month): 12 uses overall with 3 this month gives
        // Pair(12, 3).
        try {
            LogUtil.logger.debug("ItemRepository", "开始获取物品使用统计，物品ID: $itemId")
            
            // 获取总使用次数
            val totalUsage = try {
                // A missing count row or a failed read becomes 0; the Long from the query is
                // narrowed with toInt.
                usageRecordQueries.getUsageCountByItemId(itemId).executeAsOneOrNull()?.toInt() ?: 0
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("ItemRepository", "获取总使用次数失败: ${e.message}", e)
                0
            }
            
            // 获取本月使用次数
            val monthlyUsage = try {
                // What counts as this month is decided by the query, not by any clock read in this
                // method.
                usageRecordQueries.getMonthlyUsageCountByItemId(itemId).executeAsOneOrNull()?.toInt() ?: 0
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("ItemRepository", "获取本月使用次数失败: ${e.message}", e)
                0
            }
            
            LogUtil.logger.debug("ItemRepository", "使用统计结果 - 物品ID: $itemId, 总次数: $totalUsage, 本月次数: $monthlyUsage")
            Pair(totalUsage, monthlyUsage)
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "获取使用统计失败: ${e.message}", e)
            Pair(0, 0)
        }
    }
    
    /**
     * 批量获取多个物品的使用统计信息
     */
    suspend fun getUsageStatisticsForItems(itemIds: List<String>): Map<String, Pair<Int, Int>> = withContext(Dispatchers.IO) {
        // Items are processed one at a time with two count queries each, so n ids cost 2n reads. A
        // duplicate id is read again and overwrites its own entry. getUsageStatistics catches its
        // own errors, so every listed id gets an entry, possibly (0, 0).
        try {
            LogUtil.logger.debug("ItemRepository", "批量获取使用统计，物品数量: ${itemIds.size}")
            val statsMap = mutableMapOf<String, Pair<Int, Int>>()
            
            // 为每个物品计算使用统计
            itemIds.forEach { itemId ->
                statsMap[itemId] = getUsageStatistics(itemId)
            }
            
            LogUtil.logger.debug("ItemRepository", "批量使用统计获取完成，共 ${statsMap.size} 个物品")
            return@withContext statsMap
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "批量获取使用统计失败", e)
            emptyMap()
        }
    }

    /**
     * 检查是否有任何提醒设置
     */
    suspend fun hasAnyReminder(): Boolean = withContext(Dispatchers.IO) {
        try {
            // Loads every reminder row only to test for emptiness; the result is true when at
            // least one setting exists for any item.
            val reminderSettings = reminderSettingQueries.getAllReminderSettings().executeAsList()
            reminderSettings.isNotEmpty()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error checking if has any reminder: ${e.message}", e)
            false
        }
    }
    
    /**
     * 插入物资属性
     */
    private fun insertItemAttribute(attribute: ItemAttribute) {
        // Arguments are passed by position, so their order must match the insert statement's
        // parameters exactly; swapping two values of the same type would still compile.
        itemAttributeQueries.insertItemAttribute(
            attribute.attribute_id,
            attribute.item_id,
            attribute.attribute_template_id,
            attribute.value_,
            attribute.is_active,
            attribute.archived,
            attribute.archived_at,
            attribute.created_at,
            attribute.updated_at,
            attribute.template_name,
            attribute.template_description,
            attribute.template_type,
            attribute.template_unit,
            attribute.template_icon,
            attribute.template_is_required
        )
    }
    
    /**
     * 向数据库插入新物品
     */
    private fun insertItem(item: Item) {
        // This positional list must follow the insert statement's column order. When called from
        // saveItem, created_at and updated_at have already been stamped by applyItemDefaults.
        itemQueries.insertItem(
            item.item_id,
            item.name,
            item.barcode,
            item.batch_number,
            item.item_type_id,
            item.category_id,
            item.location_id,
            item.storage_method_id,
            item.purchase_date,
            item.expiration_date,
            item.open_date,
            item.shelf_life_hours,
            item.production_date,
            item.product_image,
            item.location_photo_path,
            item.quantity,
            item.quantity_unit,
            item.min_quantity_threshold,
            item.usage_unit,
            item.quantity_used,
            item.unit_conversion_rate,
            item.use_record_type,
            item.price,
            item.price_type,

            item.currency,
            item.status,
            item.description,
            item.is_template,
            item.parent_item_id,
            item.sync_id,
            item.last_synced_at,
            item.created_at,
            item.updated_at,
            item.archived,
            item.archived_at
        )
    }
    
    /**
     * 插入新提醒设置
     */
    private fun insertReminderSetting(setting: ReminderSetting) {
        // 确保reminder_hour有默认值
        val reminderHourValue: Long = setting.reminder_hour ?: 9L
        // A missing reminder_hour is stored as 9, the same default toReminderSetting applies on
        // read. reminder_minute is written as given and is only defaulted to 0 on read.
        reminderSettingQueries.insertReminderSetting(
            setting.reminder_set_id,
            setting.item_id,
            setting.item_attribute_id,
            setting.reminder_template_id,
            setting.is_enabled,
            setting.custom_value,

            reminderHourValue,

            setting.reminder_minute,
            setting.reminder_days,
            setting.trigger_condition_type,
            setting.trigger_field,
            setting.trigger_operator,
            setting.trigger_threshold,
            setting.calendar_event_ids,
            setting.last_triggered_at,
            setting.next_trigger_at,
            setting.created_at,
            setting.updated_at
        )
    }

    /**
     * Normalizes an item before it is written, in a fixed order: fill a blank id, fill a blank
     * batch number, compute a missing expiration date, stamp updated_at, clear the expiration date
     * of a completed item, and stamp created_at on insert only. Example: a new, not completed item
     * with a blank id, null batch and null expiration gets a random id, a timestamp batch key and
     * the computed expiry if one is returned. Its created_at equals its updated_at.
     */
    private fun applyItemDefaults(item: Item, isUpdate: Boolean): Item {
        val fixedId = if (item.item_id.isBlank()) {
            item.copy(item_id = ItemStatusUtil.newRandomId())
        } else item
        val fixedBatch = if (fixedId.batch_number.isNullOrBlank()) {
            fixedId.copy(batch_number = ItemStatusUtil.currentTimestampKey())
        } else fixedId
        // Expiry is computed only when none is set and the item is not completed; a null result
        // from the calculator leaves the field null.
        val fixedExpirationDate = if (fixedBatch.expiration_date == null && !ItemStatusUtil.isCompleted(fixedBatch)) {
            ExpiryCalculationUtil.computeExpirationTime(fixedBatch)?.let { computed ->
                fixedBatch.copy(expiration_date = computed)
            } ?: fixedBatch
        } else {
            fixedBatch
        }
        // Item timestamps are epoch seconds, whereas the attribute and reminder timestamps set in
        // saveItem are epoch milliseconds.
        val now = Clock.System.now().epochSeconds
        val preparedForUpdate = fixedExpirationDate.copy(updated_at = now)
        // The completion check runs again after stamping, so a completed item never keeps an
        // expiration date, even one the caller supplied.
        val finalPrepared = if (ItemStatusUtil.isCompleted(preparedForUpdate)) {
            preparedForUpdate.copy(expiration_date = null)
        } else preparedForUpdate

        // On update, created_at passes through unchanged, and the update statement in saveItem has
        // no created_at argument.
        return if (!isUpdate) {
            finalPrepared.copy(created_at = now)
        } else {
            finalPrepared
        }
    }

    /**
     * 保存物品信息及其相关属性和提醒设置
     */
    suspend fun saveItem(
        itemToSave: Item,
        itemAttributes: List<ItemAttribute>,
        reminderSets: List<ReminderSetting>,
        isUpdate: Boolean
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // Everything in this block commits together; any exception aborts the transaction, is
            // caught below and turns into false.
            database.transaction {
                // Defaults are applied inside the transaction so the child rows below use the same
                // id written for the item, including a freshly generated one.
                val preparedItem = applyItemDefaults(itemToSave, isUpdate)

                if (!isUpdate) {
                    insertItem(preparedItem)
                } else {
                    // The update writes every listed column except created_at, with item_id last
                    // as the row key. Its argument order differs from insertItem and must match
                    // this statement.
                    itemQueries.updateItem(
                        preparedItem.name,
                        preparedItem.barcode,
                        preparedItem.batch_number,
                        preparedItem.item_type_id,
                        preparedItem.category_id,
                        preparedItem.location_id,
                        preparedItem.storage_method_id,
                        preparedItem.purchase_date,
                        preparedItem.production_date,
                        preparedItem.shelf_life_hours,
                        preparedItem.expiration_date,
                        preparedItem.open_date,
                        preparedItem.product_image,
                        preparedItem.location_photo_path,
                        preparedItem.quantity,
                        preparedItem.quantity_unit,
                        preparedItem.usage_unit,
                        preparedItem.quantity_used,
                        preparedItem.unit_conversion_rate,
                        preparedItem.use_record_type,
                        preparedItem.min_quantity_threshold,
                        preparedItem.price,
                        preparedItem.price_type,
                        preparedItem.currency,
                        preparedItem.status,
                        preparedItem.description,
                        preparedItem.is_template,
                        preparedItem.parent_item_id,
                        preparedItem.sync_id,
                        preparedItem.last_synced_at,
                        preparedItem.updated_at,
                        preparedItem.archived,
                        preparedItem.archived_at,
                        preparedItem.item_id
                    )
                }
                
                // 处理物品属性（先删除旧的，再插入新的）
                itemAttributeQueries.transaction {
                    // Attributes are replaced wholesale: all existing rows for the item are
                    // deleted first, so an empty itemAttributes list clears them. This nested
                    // transaction runs within the outer one, so an exception here also rolls back
                    // the item write.
                    itemAttributeQueries.deleteItemAttributesByItemId(preparedItem.item_id)
                    // A blank attribute_id gets a new random id and item_id is forced to the saved
                    // item's id. A created_at of 0 is treated as new and stamped now, and
                    // updated_at is always now, all in milliseconds.
                    itemAttributes.forEach { attribute ->
                        val attributeToInsert = attribute.copy(
                            attribute_id = attribute.attribute_id.ifBlank { ItemStatusUtil.newRandomId() },
                            item_id = preparedItem.item_id,
                            created_at = if (attribute.created_at == 0L) Clock.System.now().toEpochMilliseconds() else attribute.created_at,
                            updated_at = Clock.System.now().toEpochMilliseconds()
                        )
                        insertItemAttribute(attributeToInsert)
                    }
                }
                
                // 处理提醒设置
                reminderSettingQueries.transaction {
                    // Reminders get the same delete-then-insert replacement as attributes; an
                    // empty reminderSets list removes every reminder for the item.
                    reminderSettingQueries.deleteReminderSettingsByItemId(preparedItem.item_id)
                    reminderSets.forEach { setting ->
                        val settingToUpsert = setting.copy(
                            reminder_set_id = setting.reminder_set_id.ifBlank { ItemStatusUtil.newRandomId() },
                            item_id = preparedItem.item_id,
                            created_at = if (setting.created_at == 0L) Clock.System.now().toEpochMilliseconds() else setting.created_at,
                            updated_at = Clock.System.now().toEpochMilliseconds()
                        )
                        // Goes through insertReminderSetting, which fills a null reminder_hour
                        // with 9.
                        insertReminderSetting(settingToUpsert)
                    }
                }
                
                // 记录保存成功的日志
                LogUtil.logger.debug("ItemRepository", "Item: $preparedItem")
                LogUtil.logger.debug("ItemRepository", "Item saved successfully: ${preparedItem.item_id}")
            }
            // Reached only after the transaction block returns without throwing.
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error saving item: ${e.message}", e)
            false
        }
    }
        /**
         * Runs on the caller's dispatcher with no try/catch, so an insert error reaches the caller
         * instead of being logged. Named arguments make the order independent of the statement's
         * parameter order.
         */
        suspend fun insertUsageRecord(record: UsageRecord) {
        usageRecordQueries.insertUsageRecord(
            record_id = record.record_id,
            item_id = record.item_id,
            used_quantity = record.used_quantity,
            quantity_unit = record.quantity_unit,
            usage_type = record.usage_type,
            usage_details = record.usage_details,
            usage_date = record.usage_date,
            related_attribute_id = record.related_attribute_id,
            order_id = record.order_id,
            created_at = record.created_at,
            updated_at = record.updated_at,
            archived = record.archived,
            archived_at = record.archived_at
        )
    }

    /**
     * 设置物品的归档状态
     */
    suspend fun setArchiveStatus(
        itemId: String,
        archived: Boolean
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // One timestamp in seconds serves both archived_at and updated_at. Unarchiving writes
            // archived 0 and sets archived_at to null.
            val exitTimestamp = Clock.System.now().epochSeconds
            itemQueries.setArchiveStatus(
                archived = if (archived) 1L else 0L,
                archivedAt = if (archived) exitTimestamp else null,
                updatedAt = exitTimestamp,
                itemId = itemId
            )
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error setting archive status: ${e.message}", e)
            false
        }
    }

    /**
     * Copies a joined row into an ItemAttribute. The row's description, attribute_type and unit
     * columns fill the template_description, template_type and template_unit fields.
     */
    fun GetItemAttributesByItemId.toItemAttribute(): ItemAttribute {
        return ItemAttribute(
            id = id,
            attribute_id = attribute_id,
            item_id = item_id,
            attribute_template_id = attribute_template_id,
            value_ = value_,
            is_active = is_active,
            archived = archived,
            archived_at = archived_at,
            created_at = created_at,
            updated_at = updated_at,
            template_name = template_name,
            template_description = description,
            template_type = attribute_type,
            template_unit = unit,
            template_icon = template_icon,
            template_is_required = template_is_required
        )
    }

    /**
     * A null reminder_hour or reminder_minute reads back as 9 or 0, so a row with neither set
     * reads as 09:00.
     */
    fun GetReminderSettingsByItemId.toReminderSetting(): ReminderSetting {
        return ReminderSetting(
            id = id,
            reminder_set_id = reminder_set_id,
            item_id = item_id,
            item_attribute_id = item_attribute_id,
            reminder_template_id = reminder_template_id,
            is_enabled = is_enabled,
            custom_value = custom_value,
            reminder_hour = reminder_hour ?: 9L,
            reminder_minute = reminder_minute ?: 0L,
            reminder_days = reminder_days,
            trigger_condition_type = trigger_condition_type,
            trigger_field = trigger_field,
            trigger_operator = trigger_operator,
            trigger_threshold = trigger_threshold,
            calendar_event_ids = calendar_event_ids,
            last_triggered_at = last_triggered_at,
            next_trigger_at = next_trigger_at,
            created_at = created_at,
            updated_at = updated_at
        )
    }
    
    /**
     * 更新物品信息
     */
    suspend fun updateItem(item: Item): Boolean = withContext(Dispatchers.IO) {
        try {
            // Writes the item exactly as given. Unlike saveItem, no defaults are applied and
            // updated_at is not refreshed here, so callers set it themselves, as
            // withdrawUsageRecord does.
            itemQueries.updateItem(
                item.name,
                item.barcode,
                item.batch_number,
                item.item_type_id,
                item.category_id,
                item.location_id,
                item.storage_method_id,
                item.purchase_date,
                item.production_date,
                item.shelf_life_hours,
                item.expiration_date,
                item.open_date,
                item.product_image,
                item.location_photo_path,
                item.quantity,
                item.quantity_unit,
                item.usage_unit,
                item.quantity_used,
                item.unit_conversion_rate,
                item.use_record_type,
                item.min_quantity_threshold,
                item.price,
                item.price_type,
                item.currency,
                item.status,
                item.description,
                item.is_template,
                item.parent_item_id,
                item.sync_id,
                item.last_synced_at,
                item.updated_at,
                item.archived,
                item.archived_at,
                item.item_id
            )
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error updating item: ${e.message}", e)
            false
        }
    }

    /**
     * 刷新属性快照字段
     */
    suspend fun updateItemAttributeSnapshotFields(
        attributeId: String,
        name: String,
        description: String?,
        unit: String?,
        icon: String?,
        isRequired: Long
    ) = withContext(Dispatchers.IO) {
        // Has no try/catch, so a failure reaches the caller. Only the snapshot fields and
        // updated_at, in milliseconds, are passed.
        itemAttributeQueries.updateItemAttributeSnapshotFields(
            template_name = name,
            template_description = description,
            template_unit = unit,
            template_icon = icon,
            template_is_required = isRequired,
            updated_at = Clock.System.now().toEpochMilliseconds(),
            attributeId = attributeId
        )
    }

    /**
     * 只更新物品状态和更新时间
     */
    suspend fun updateItemStatus(itemId: String, status: Long): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // Passes the new status with updated_at set to now in epoch seconds, keyed by
                // itemId.
                itemQueries.updateItemStatus(
                    status,
                    Clock.System.now().epochSeconds,
                    itemId
                )
                true
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable(
                    "ItemRepository",
                    "Error updating item status: ${e.message}",
                    e
                )
                false
            }
        }
    
    /**
     * 更新使用记录
     */
    suspend fun updateUsageRecord(usageRecord: UsageRecord): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // The record id is the last argument and selects the row; record_id, item_id and
                // created_at are not among the written values.
                usageRecordQueries.updateUsageRecord(
                    usageRecord.used_quantity,
                    usageRecord.quantity_unit,
                    usageRecord.usage_type,
                    usageRecord.usage_details,
                    usageRecord.usage_date,
                    usageRecord.related_attribute_id,
                    usageRecord.order_id,
                    usageRecord.updated_at,
                    usageRecord.archived,
                    usageRecord.archived_at,
                    usageRecord.record_id
                )
                true
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("ItemRepository", "Error updating usage record: ${e.message}", e)
                false
            }
        }

    /**
     * 获取所有现存物品的Flow
     */
    fun getAllItemsFlow(): Flow<List<Item>> {
        // asFlow re-runs the query and emits a new list each time the query is notified of a
        // change, with row mapping done on Dispatchers.Default. Unlike the suspend getters, there
        // is no error fallback.
        return itemQueries.getAllItems()
            .asFlow()
            .mapToList(Dispatchers.Default)
    }
    
    /**
     * 删除物品及其相关数据
     */
    suspend fun deleteItem(itemId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Child rows are deleted before the item itself inside one transaction, so either all
            // four deletes commit or none do.
            DatabaseProvider.getDatabase().transaction {
                // 删除使用记录
                usageRecordQueries.deleteUsageRecordsByItemId(itemId)
                // 删除属性
                itemAttributeQueries.deleteItemAttributesByItemId(itemId)
                // 删除提醒
                reminderSettingQueries.deleteReminderSettingsByItemId(itemId)
                // 最后删除物资
                itemQueries.deleteItem(itemId)
            }
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error deleting item: ${e.message}", e)
            false
        }
    }
    
    
    /**
     * 删除使用记录
     */
    suspend fun deleteUsageRecord(recordId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            usageRecordQueries.deleteUsageRecord(recordId)
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error deleting usage record: ${e.message}", e)
            false
        }
    }
    
    /**
     * 撤回使用记录：删除记录，消耗记录的用量还给物品（同 UsageDialogViewModel.deleteUsageRecord）；
     * 按次记录只删除记录
     */
    suspend fun withdrawUsageRecord(record: UsageRecordWithItem): Boolean {
        // The record is deleted first; if that fails, nothing else changes and false is returned.
        if (!deleteUsageRecord(record.record_id)) return false
        // Only records typed "CONSUMPTION" return quantity to the item. Any other type, or a
        // record whose item no longer exists, counts as success once it is deleted.
        if (record.usage_type != "CONSUMPTION") return true
        val item = getItemById(record.item_id) ?: return true
        // A null quantity_used counts as 0.0. Example: quantity_used 5.0 minus a record of 2.0
        // gives 3.0 and status 3000. A record of 5.0 gives 0.0 and a record of 7.0 gives -2.0,
        // which is stored as 0.0; both get status 0.
        val newUsed = (item.quantity_used ?: 0.0) - record.used_quantity
        return updateItem(
            item.copy(
                quantity_used = newUsed.coerceAtLeast(0.0),
                status = if (newUsed <= 0.0) 0L else 3000L,
                updated_at = Clock.System.now().epochSeconds
            )
        )
    }

    /**
     * 修改使用记录的使用时间（秒）
     */
    suspend fun updateUsageTime(record: UsageRecordWithItem, usageDate: Long): Boolean {
        // Finds the record among its item's records instead of by id alone. An unknown record id,
        // or a read failure that yields an empty list, returns false.
        val usageRecord = getUsageRecordsByItemId(record.item_id)
            .firstOrNull { it.record_id == record.record_id } ?: return false
        return updateUsageRecord(
            usageRecord.copy(usage_date = usageDate, updated_at = Clock.System.now().epochSeconds)
        )
    }

    /**
     * 丢弃物品（更新状态为已丢弃）
     */
    suspend fun discardItem(itemId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Sets status -8000 through updateItemStatus, which catches its own errors.
            updateItemStatus(itemId, -8000L)
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error discarding item: ${e.message}", e)
            false
        }
    }

    /**
     * 获取所有属性模板
     */
    suspend fun getAllAttributeTemplates() = withContext(Dispatchers.IO) {
        try {
            itemAttributeTemplateQueries.getAllAttributeTemplates().executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching attribute templates: ${e.message}", e)
            emptyList<AttributeTemplate>()
        }
    }

    /**
     * 获取所有物品类型
     */
    suspend fun getAllItemTypes() = withContext(Dispatchers.IO) {
        try {
            itemTypeQueries.getAllItemTypes().executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching item types: ${e.message}", e)
            emptyList<ItemType>()
        }
    }

    /**
     * 获取所有物资（同步方法，直接从数据库获取）
     */
    fun getAllItems(): List<Item> {
        // Synchronous, with no dispatcher switch or error handling, so it blocks the calling
        // thread and exceptions reach the caller.
        return itemQueries.getAllItems().executeAsList()
    }

    /**
     * 获取所有现存物资（非归档）
     */
    fun getAllActiveItems(): List<Item> {
        // Non-archived rows are further limited to status -100 or higher, so an item with status
        // -8000 is excluded while 0 and 3000 are kept.
        return itemQueries.getAllItemsByNotArchived().executeAsList().filter { it.status >= -100L }
    }

    /**
     * 获取所有非归档物资
     */
    fun getAllItemsNotArchived(): List<Item> {
        // Same rows as getAllActiveItems, without the status filter.
        return itemQueries.getAllItemsByNotArchived().executeAsList()
    }

    /**
     * 根据类型ID获取所有物品
     */
    suspend fun getAllItemsByTypeId(typeId: Long) = withContext(Dispatchers.IO) {
        try {
            (itemQueries.getAllItemsByTypeId(typeId)).executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching all items by type id: ${e.message}", e)
            emptyList<Item>()
        }
    }

    /**
     * 获取物品类型的属性模板
     */
    suspend fun getAttributeTemplatesForItemType(itemTypeId: Long) = withContext(Dispatchers.IO) {
        try {
            itemTypeAttributeQueries.getAttributeTemplatesForItemType(itemTypeId).executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching attribute templates for type $itemTypeId: ${e.message}", e)
            // The untyped emptyList takes its element type from the query result in the try
            // branch.
            emptyList()
        }
    }

    /**
     * 获取所有提醒模板
     */
    suspend fun getAllReminderTemplates() = withContext(Dispatchers.IO) {
        try {
            reminderTemplateQueries.getAllReminderTemplates().executeAsList()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching reminder templates: ${e.message}", e)
            emptyList<ReminderTemplate>()
        }
    }


    /**
     * 获取所有使用记录
     */
    suspend fun getAllUsageRecordsWithItems() = withContext(Dispatchers.IO) {
        try {
            // Flattens each joined row into a UsageRecordWithItem. A null used_quantity becomes
            // 0.0, so withdrawUsageRecord always subtracts a number.
            usageRecordQueries.getAllUsageRecordsWithItems().executeAsList().map {
                UsageRecordWithItem(
                    id = it.id,
                    record_id = it.record_id,
                    item_id = it.item_id,
                    used_quantity = it.used_quantity ?: 0.0,
                    quantity_unit = it.quantity_unit,
                    usage_type = it.usage_type,
                    usage_details = it.usage_details,
                    usage_date = it.usage_date,
                    related_attribute_id = it.related_attribute_id,
                    order_id = it.order_id,
                    created_at = it.created_at,
                    updated_at = it.updated_at,
                    archived = it.archived,
                    archived_at = it.archived_at,
                    item_name = it.item_name,
                    category_id = it.category_id,
                    product_image = it.product_image,
                    location_id = it.location_id,
                    item_type_id = it.item_type_id,
                    storage_method_id = it.storage_method_id,
                    item_status = it.item_status,
                    item_archived = it.item_archived,
                )
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ItemRepository", "Error fetching all usage records: ${e.message}", e)
            emptyList()
        }
    }

}
