/*
 * Restores backup data one table at a time: importTable chooses a branch by table name, decodes
 * the JSON text as a list of that table's backup model, writes each element and returns how many
 * were decoded. Most branches call a generated query on the passed Database directly, mapping
 * fields by name. parseManifest decodes the manifest with the same Json instance. That read-only
 * configuration is the only state the two methods share.
 */
package app.migration

import com.tc.recordanything.migration.model.BackupAttributeTemplate
import com.tc.recordanything.migration.model.BackupDishCartItem
import com.tc.recordanything.migration.model.BackupDishOrder
import com.tc.recordanything.migration.model.BackupDishOrderItem
import com.tc.recordanything.migration.model.BackupItem
import com.tc.recordanything.migration.model.BackupItemAttribute
import com.tc.recordanything.migration.model.BackupItemCategory
import com.tc.recordanything.migration.model.BackupItemTag
import com.tc.recordanything.migration.model.BackupItemType
import com.tc.recordanything.migration.model.BackupManifest
import com.tc.recordanything.migration.model.BackupReminderSet
import com.tc.recordanything.migration.model.BackupReminderTemplate
import com.tc.recordanything.migration.model.BackupTag
import com.tc.recordanything.migration.model.BackupUsageRecord
import com.tc.recordanything.migration.model.BackupUserPreference
import kotlinx.serialization.json.Json
import product.Database

/**
 * 备份表数据导入工具
 */
class BackupTableImporter {

    /**
     * These are decoding settings for both methods. Unknown keys in the backup JSON are skipped. A
     * null or unknown enum value for a non-nullable property that has a default is replaced by
     * that default. isLenient = false keeps strict JSON syntax, so unquoted keys or strings fail.
     * encodeDefaults only affects encoding, which this class never does.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
        isLenient = false
    }

    /**
     * 导入单个表的数据
     */
    fun importTable(database: Database, tableName: String, jsonContent: String): Int {
        // Each branch decodes the whole string before inserting anything, then inserts row by row
        // and returns the list size. For example, "[]" inserts nothing and returns 0. Decode and
        // insert errors are not caught here. A table name without a branch throws
        // IllegalArgumentException. No transaction is opened here, so rows inserted before a
        // failing insert stay unless the caller wraps the call in one.
        return when (tableName) {
            "UsageRecord" -> {
                // The UsageRecord, ItemAttribute and Item branches do not pass the database
                // argument on. Both the conversion to an entity and the insert are delegated to
                // BackupRecordConverter.
                val records = json.decodeFromString<List<BackupUsageRecord>>(jsonContent)
                for (record in records) {
                    val entity = BackupRecordConverter.toUsageRecordEntity(record)
                    BackupRecordConverter.insertUsageRecord(entity)
                }
                records.size
            }
            "UserPreference" -> {
                val preferences = json.decodeFromString<List<BackupUserPreference>>(jsonContent)
                for (pref in preferences) {
                    database.userPreferenceQueries.insertOrReplace(pref.key, pref.value, pref.type)
                }
                preferences.size
            }
            "ReminderSetting" -> {
                // Nullable backup fields are filled before the insert. A setting without
                // reminder_hour or reminder_minute is stored at hour 9, minute 0. Missing
                // reminder_days and calendar_event_ids become the text "[]",
                // trigger_condition_type becomes 0, and the three trigger fields become empty
                // strings. Ids and timestamps are passed through as decoded.
                val settings = json.decodeFromString<List<BackupReminderSet>>(jsonContent)
                for (setting in settings) {
                    database.reminder_settingQueries.insertReminderSetting(
                        reminder_set_id = setting.reminder_set_id,
                        item_id = setting.item_id,
                        item_attribute_id = setting.item_attribute_id,
                        reminder_template_id = setting.reminder_template_id,
                        is_enabled = setting.is_enabled,
                        custom_value = setting.custom_value,
                        reminder_hour = setting.reminder_hour ?: 9L,
                        reminder_minute = setting.reminder_minute ?: 0L,
                        reminder_days = setting.reminder_days ?: "[]",
                        trigger_condition_type = setting.trigger_condition_type ?: 0L,
                        trigger_field = setting.trigger_field ?: "",
                        trigger_operator = setting.trigger_operator ?: "",
                        trigger_threshold = setting.trigger_threshold ?: "",
                        calendar_event_ids = setting.calendar_event_ids ?: "[]",
                        last_triggered_at = setting.last_triggered_at,
                        next_trigger_at = setting.next_trigger_at,
                        created_at = setting.created_at,
                        updated_at = setting.updated_at
                    )
                }
                settings.size
            }
            "AttributeTemplate" -> {
                val templates = json.decodeFromString<List<BackupAttributeTemplate>>(jsonContent)
                for (template in templates) {
                    // Template fields are copied one to one, with no defaulting in this branch.
                    database.item_attribute_templateQueries.insertAttributeTemplate(
                        template_id = template.template_id,
                        name = template.name,
                        description = template.description,
                        attribute_type = template.attribute_type,
                        default_value = template.default_value,
                        unit = template.unit,
                        attribute_icon = template.attribute_icon,
                        is_required = template.is_required,
                        created_at = template.created_at,
                        updated_at = template.updated_at
                    )
                }
                templates.size
            }
            "ItemAttribute" -> {
                val attributes = json.decodeFromString<List<BackupItemAttribute>>(jsonContent)
                for (attr in attributes) {
                    val entity = BackupRecordConverter.toItemAttributeEntity(attr)
                    BackupRecordConverter.insertItemAttribute(entity)
                }
                attributes.size
            }
            "ItemTag" -> {
                val item_tags = json.decodeFromString<List<BackupItemTag>>(jsonContent)
                for (item_tag in item_tags) {
                    // Archive flag and archive time are copied as stored, so archived links stay
                    // archived after import.
                    database.item_tagQueries.insertItemTag(
                        item_id = item_tag.item_id,
                        tag_id = item_tag.tag_id,
                        created_at = item_tag.created_at,
                        updated_at = item_tag.updated_at,
                        archived = item_tag.archived,
                        archived_at = item_tag.archived_at
                    )
                }
                item_tags.size
            }
            "Tag" -> {
                val tags = json.decodeFromString<List<BackupTag>>(jsonContent)
                for (tag in tags) {
                    database.tagQueries.insertTag(
                        tag_id = tag.tag_id,
                        name = tag.name,
                        color = tag.color,
                        created_at = tag.created_at,
                        updated_at = tag.updated_at
                    )
                }
                tags.size
            }
            "Item" -> {
                val items = json.decodeFromString<List<BackupItem>>(jsonContent)
                for (item in items) {
                    val entity = BackupRecordConverter.toItemEntity(item)
                    BackupRecordConverter.insertItem(entity)
                }
                items.size
            }
            "DishOrderItem" -> {
                val items = json.decodeFromString<List<BackupDishOrderItem>>(jsonContent)
                for (item in items) {
                    // unit_price and subtotal are copied from the backup, not recomputed from
                    // quantity.
                    database.dishOrderItemQueries.insertOrderItem(
                        order_item_id = item.order_item_id,
                        order_id = item.order_id,
                        item_id = item.item_id,
                        quantity = item.quantity,
                        unit_price = item.unit_price,
                        subtotal = item.subtotal
                    )
                }
                items.size
            }
            "DishCartItem" -> {
                val items = json.decodeFromString<List<BackupDishCartItem>>(jsonContent)
                for (item in items) {
                    database.dishCartItemQueries.insertCartItem(
                        cart_item_id = item.cart_item_id,
                        item_id = item.item_id,
                        quantity = item.quantity,
                        added_at = item.added_at
                    )
                }
                items.size
            }
            "ItemCategory" -> {
                val categories = json.decodeFromString<List<BackupItemCategory>>(jsonContent)
                for (category in categories) {
                    // The query's update-time parameter is named updated, so the backup's
                    // updated_at is mapped onto it. parent_id, level and sort_order are copied
                    // unchanged.
                    database.item_categoryQueries.insertItemCategory(
                        category_id = category.category_id,
                        category_icon = category.category_icon,
                        name = category.name,
                        parent_id = category.parent_id,
                        level = category.level,
                        category_owner_type = category.category_owner_type,
                        created_at = category.created_at,
                        updated = category.updated_at,
                        sort_order = category.sort_order
                    )
                }
                categories.size
            }
            "ReminderTemplate" -> {
                val templates = json.decodeFromString<List<BackupReminderTemplate>>(jsonContent)
                for (template in templates) {
                    database.reminder_templateQueries.insertReminderTemplate(
                        template_id = template.template_id,
                        reminder_type = template.reminder_type,
                        name = template.name,
                        is_default = template.is_default,
                        default_value = template.default_value,
                        description = template.description,
                        created_at = template.created_at,
                        updated_at = template.updated_at
                    )
                }
                templates.size
            }
            "ItemType" -> {
                val types = json.decodeFromString<List<BackupItemType>>(jsonContent)
                for (type in types) {
                    // As with item tags, archived and archived_at are restored exactly as stored.
                    database.item_typeQueries.insertItemType(
                        type_id = type.type_id,
                        name = type.name,
                        description = type.description,
                        icon = type.icon,
                        created_at = type.created_at,
                        updated_at = type.updated_at,
                        archived = type.archived,
                        archived_at = type.archived_at
                    )
                }
                types.size
            }
            "DishOrder" -> {
                val orders = json.decodeFromString<List<BackupDishOrder>>(jsonContent)
                for (order in orders) {
                    // Order totals come from the backup as they are; they are not derived from
                    // DishOrderItem rows.
                    database.dishOrderQueries.insertOrder(
                        order_id = order.order_id,
                        total_amount = order.total_amount,
                        total_quantity = order.total_quantity,
                        created_at = order.created_at
                    )
                }
                orders.size
            }
            else -> throw IllegalArgumentException("Unknown table: $tableName")
        }
    }

    /**
     * 解析manifest.json
     */
    fun parseManifest(jsonContent: String): BackupManifest {
        // Any failure, such as malformed JSON or a missing required field, is rethrown as
        // IllegalArgumentException. The original message is appended and the original exception is
        // kept as the cause. importTable, by contrast, lets decoding errors through unwrapped.
        return try {
            json.decodeFromString<BackupManifest>(jsonContent)
        } catch (e: Exception) {
            throw IllegalArgumentException("manifest.json 文件解析失败: ${e.message}", e)
        }
    }
}
