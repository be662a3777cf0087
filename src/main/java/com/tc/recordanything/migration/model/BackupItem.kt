/*
 * Converts each product database row type into its serializable Backup counterpart for data
 * migration, and defines the BackupItem snapshot of an item row. Each extension reads the
 * receiver's properties and passes them positionally to the Backup constructor, so argument order
 * must match the constructor's parameter order. Two adjacent parameters of the same type, such as
 * two Long? timestamps, would compile even if swapped. BackupItem is annotated for
 * kotlinx.serialization, so its snake_case property names become the keys in the encoded backup.
 * The conversions share no state and can be called in any order.
 */
package com.tc.recordanything.migration.model

import product.AttributeTemplate
import product.DishCartItem
import product.DishOrder
import product.DishOrderItem
import product.Item
import product.ItemAttribute
import product.ItemCategory
import product.ItemTag
import product.ItemType
import product.ReminderSetting
import product.ReminderTemplate
import product.Tag
import product.UsageRecord
import product.UserPreference
import kotlinx.serialization.Serializable

/**
 * 备份-物品表（字段与 Item 一一对应，reminder_disabled 除外：insertItem 不写该列）
 */
@Serializable
data class BackupItem(
    val id: Long,
    val item_id: String,
    val name: String,
    val barcode: String?,
    val batch_number: String?,
    val item_type_id: Long,
    val category_id: String?,
    val location_id: String?,
    val storage_method_id: String?,
    val purchase_date: Long?,
    val expiration_date: Long?,
    val open_date: Long?,
    val shelf_life_hours: Double?,
    val production_date: Long?,
    val product_image: String?,
    val location_photo_path: String?,
    val quantity: Long,
    val quantity_unit: String?,
    val min_quantity_threshold: Double?,
    val usage_unit: String?,
    val quantity_used: Double?,
    val unit_conversion_rate: Double?,
    val use_record_type: Long = 0,
    val price: Double?,
    val price_type: Long,
    val currency: String?,
    val status: Long,
    val description: String?,
    val is_template: Long,
    val parent_item_id: String?,
    val sync_id: String?,
    val last_synced_at: Long?,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)

/**
 * Copies eleven template fields, including is_required and default_value, exactly as stored in the
 * row.
 */
fun AttributeTemplate.toBackupAttributeTemplate(): BackupAttributeTemplate {
    return BackupAttributeTemplate(
        id, template_id, name, description, attribute_type, default_value, unit,
        attribute_icon, is_required, created_at, updated_at
    )
}

fun ReminderTemplate.toBackupReminderTemplate(): BackupReminderTemplate {
    return BackupReminderTemplate(
        id, template_id, reminder_type, name, is_default, default_value, description,
        created_at, updated_at
    )
}

/**
 * Passes nineteen fields in order, including the trigger_* condition fields, calendar_event_ids
 * and the last and next trigger times.
 */
fun ReminderSetting.toBackupReminderSet(): BackupReminderSet {
    return BackupReminderSet(
        id, reminder_set_id, item_id, item_attribute_id, reminder_template_id,
        is_enabled, custom_value, reminder_hour, reminder_minute, reminder_days,
        trigger_condition_type, trigger_field, trigger_operator, trigger_threshold,
        calendar_event_ids, last_triggered_at, next_trigger_at, created_at, updated_at
    )
}

/**
 * Copies fourteen usage fields, including the order_id link and the archived flag with its
 * archived_at time, with no filtering or conversion.
 */
fun UsageRecord.toBackupUsageRecord(): BackupUsageRecord {
    return BackupUsageRecord(
        id, record_id, item_id, used_quantity, quantity_unit, usage_type, usage_details,
        usage_date, related_attribute_id, order_id, created_at, updated_at, archived,
        archived_at
    )
}

fun Tag.toBackupTag(): BackupTag {
    return BackupTag(
        id, tag_id, name, color, created_at, updated_at
    )
}

/**
 * Copies the link row's item_id and tag_id together with its timestamps and archive state.
 */
fun ItemTag.toBackupItemTag(): BackupItemTag {
    return BackupItemTag(
        id, item_id, tag_id, created_at, updated_at, archived, archived_at
    )
}

fun ItemType.toBackupItemType(): BackupItemType {
    return BackupItemType(
        id, type_id, name, description, icon, created_at, updated_at, archived, archived_at
    )
}

/**
 * Copies parent_id and level unchanged, so the category hierarchy is carried over exactly as
 * stored.
 */
fun ItemCategory.toBackupItemCategory(): BackupItemCategory {
    return BackupItemCategory(
        id, category_id, category_icon, name, parent_id, level, category_owner_type,
        created_at, updated_at, sort_order
    )
}

/**
 * Unlike most mappings here, no id property is passed; order_id is the first argument, followed by
 * the totals and creation time.
 */
fun DishOrder.toBackupDishOrder(): BackupDishOrder {
    return BackupDishOrder(
        order_id, total_amount, total_quantity, created_at
    )
}

fun DishOrderItem.toBackupDishOrderItem(): BackupDishOrderItem {
    return BackupDishOrderItem(
        order_item_id, order_id, item_id, quantity, unit_price, subtotal
    )
}

fun DishCartItem.toBackupDishCartItem(): BackupDishCartItem {
    return BackupDishCartItem(
        cart_item_id, item_id, quantity, added_at
    )
}

/**
 * The preference's value is read from the value_ property and passed between key and type.
 */
fun UserPreference.toBackupUserPreference(): BackupUserPreference {
    return BackupUserPreference(
        key, value_, type
    )
}

/**
 * This is thirty-six positional arguments. When a column is added to Item, insert it here at the
 * same index it has in BackupItem.
 */
fun Item.toBackupItem(): BackupItem {
    // BackupItem gives use_record_type a default of 0, but this call always passes the Item's
    // value. The default only takes effect when a BackupItem is decoded from data that lacks that
    // key.
    return BackupItem(
        id, item_id, name, barcode, batch_number, item_type_id, category_id,
        location_id, storage_method_id, purchase_date, expiration_date, open_date,
        shelf_life_hours, production_date, product_image, location_photo_path,
        quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used,
        unit_conversion_rate, use_record_type, price, price_type, currency, status, description,
        is_template, parent_item_id, sync_id, last_synced_at, created_at, updated_at,
        archived, archived_at
    )
}

fun ItemAttribute.toBackupItemAttribute(): BackupItemAttribute {
    // Besides the attribute's own fields, the six template_* values on the row are copied, so each
    // backed-up attribute also carries its template's name, type, unit, icon and required flag.
    return BackupItemAttribute(
        id, attribute_id, item_id, attribute_template_id, value_, is_active, archived,
        archived_at, created_at, updated_at, template_name, template_description,
        template_type, template_unit, template_icon, template_is_required
    )
}
