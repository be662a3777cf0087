/*
 * Describes one editable item field as a current and a new value, both held as strings, plus
 * functions that write the new value into an Item or its attribute list. The apply function
 * returns an Item. The optional applyAttr returns nothing and changes the given list in place. The
 * companion's key constants name the fields and sort some of them into two sets.
 */
package com.tc.recordanything.services.model

import product.Item
import product.ItemAttribute

/**
 * Because applyAttr defaults to null, callers must check it before calling. valueType defaults to
 * TEXT even when the values hold numbers or dates.
 */
data class FieldMapping(
    val key: String, // 字段唯一标识，用于关联值
    val displayName: String,
    val desc: String = "",
    val currentValue: String,
    val newValue: String,
    val apply: (Item, Boolean) -> Item,
    val applyAttr: ((MutableList<ItemAttribute>, Boolean) -> Unit)? = null,
    val valueType: FieldValueType = FieldValueType.TEXT
) {
    /**
     * Category and location each get both an id key and a name key. The sets below use only the
     * name keys.
     */
    companion object {
        const val KEY_NAME = "name"
        const val KEY_CATEGORY_ID = "category_id"
        const val KEY_CATEGORY = "category"
        const val KEY_LOCATION_ID = "location_id"
        const val KEY_LOCATION = "location"
        const val KEY_BARCODE = "barcode"
        const val KEY_PRODUCTION_DATE = "production_date"
        const val KEY_EXPIRATION_DATE = "expiration_date"
        const val KEY_PURCHASE_DATE = "purchase_date"
        const val KEY_SHELF_LIFE = "shelf_life"
        const val KEY_SHELF_LIFE_UNIT = "shelf_life_unit"
        const val KEY_STORAGE_QUANTITY = "storage_quantity"
        const val KEY_STORAGE_UNIT = "storage_unit"
        const val KEY_UNIT_PER_STORAGE = "unit_per_storage"
        const val KEY_QUANTITY = "quantity"
        const val KEY_QUANTITY_UNIT = "quantity_unit"
        const val KEY_PRICE = "price"
        const val KEY_ITEM_TYPE = "item_type"
        const val KEY_DESCRIPTION = "description"
        const val KEY_STORAGE_METHOD = "storage_method"
        const val KEY_PRODUCT_IMAGE = "product_image"
        const val KEY_LOCATION_PHOTO = "location_photo"
        const val KEY_PARENT_ITEM = "parent_item"
        const val KEY_MIN_QUANTITY = "min_quantity"

        // 必加字段
        val FORCE_ADD_FIELDS = setOf(
            KEY_BARCODE,
            KEY_ITEM_TYPE,
            KEY_CATEGORY,
            KEY_LOCATION,
            KEY_STORAGE_METHOD,
            KEY_PRODUCT_IMAGE,
            KEY_LOCATION_PHOTO,
            KEY_MIN_QUANTITY,
            KEY_DESCRIPTION,
            KEY_PARENT_ITEM
        )

        /**
         * Price is the only member here. No key is in both this set and FORCE_ADD_FIELDS.
         */
        val CONDITIONAL_ADD_FIELDS = setOf(
            KEY_PRICE
        )
    }
}
