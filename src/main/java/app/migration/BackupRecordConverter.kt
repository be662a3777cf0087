package app.migration

import com.tc.recordanything.migration.model.BackupItem
import com.tc.recordanything.migration.model.BackupItemAttribute
import com.tc.recordanything.migration.model.BackupUsageRecord
import database.DatabaseProvider
import product.Item
import product.ItemAttribute
import product.UsageRecord

/**
 * Turns backup rows into database rows and writes Item, ItemAttribute and UsageRecord rows.
 * The insert helpers are the one set used by the V1/V2 import and the legacy migration; called
 * inside a caller's transaction they join it, since they use the same shared database.
 */
object BackupRecordConverter {

    private val database get() = DatabaseProvider.getDatabase()

    fun toItemEntity(b: BackupItem): Item = Item(
        b.id, b.item_id, b.name, b.barcode, b.batch_number, b.item_type_id, b.category_id,
        b.location_id, b.storage_method_id, b.purchase_date, b.expiration_date, b.open_date,
        b.shelf_life_hours, b.production_date, b.product_image, b.location_photo_path,
        b.quantity, b.quantity_unit, b.min_quantity_threshold, b.usage_unit, b.quantity_used,
        b.unit_conversion_rate, b.use_record_type, b.price, b.price_type, b.currency, b.status,
        b.description, b.is_template, b.parent_item_id, b.sync_id, b.last_synced_at,
        b.created_at, b.updated_at, b.archived, b.archived_at, 0L
    )

    fun toItemAttributeEntity(b: BackupItemAttribute): ItemAttribute = ItemAttribute(
        b.id, b.attribute_id, b.item_id, b.attribute_template_id, b.value_, b.is_active,
        b.archived, b.archived_at, b.created_at, b.updated_at, b.template_name,
        b.template_description, b.template_type, b.template_unit, b.template_icon,
        b.template_is_required
    )

    fun toUsageRecordEntity(b: BackupUsageRecord): UsageRecord = UsageRecord(
        b.id, b.record_id, b.item_id, b.used_quantity, b.quantity_unit, b.usage_type,
        b.usage_details, b.usage_date, b.related_attribute_id, b.order_id, b.created_at,
        b.updated_at, b.archived, b.archived_at
    )

    fun insertItem(item: Item) {
        database.itemQueries.insertItem(
            item.item_id, item.name, item.barcode, item.batch_number, item.item_type_id,
            item.category_id, item.location_id, item.storage_method_id, item.purchase_date,
            item.expiration_date, item.open_date, item.shelf_life_hours, item.production_date,
            item.product_image, item.location_photo_path, item.quantity, item.quantity_unit,
            item.min_quantity_threshold, item.usage_unit, item.quantity_used,
            item.unit_conversion_rate, item.use_record_type, item.price, item.price_type,
            item.currency, item.status, item.description, item.is_template, item.parent_item_id,
            item.sync_id, item.last_synced_at, item.created_at, item.updated_at, item.archived,
            item.archived_at
        )
    }

    fun insertItemAttribute(attr: ItemAttribute) {
        database.item_attributeQueries.insertItemAttribute(
            attr.attribute_id, attr.item_id, attr.attribute_template_id, attr.value_,
            attr.is_active, attr.archived, attr.archived_at, attr.created_at, attr.updated_at,
            attr.template_name, attr.template_description, attr.template_type,
            attr.template_unit, attr.template_icon, attr.template_is_required
        )
    }

    fun insertUsageRecord(record: UsageRecord) {
        database.usage_recordQueries.insertUsageRecord(
            record.record_id, record.item_id, record.used_quantity, record.quantity_unit,
            record.usage_type, record.usage_details, record.usage_date,
            record.related_attribute_id, record.order_id, record.created_at, record.updated_at,
            record.archived, record.archived_at
        )
    }
}
