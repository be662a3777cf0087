/*
 * Plain enum with no fields or methods, naming five item display modes.
 */
package com.tc.recordanything.datamodel.usecase

enum class ItemDisplayMode {
    COMPACT,
    TABLE,
    DETAIL,
    CATEGORY_EXHIBITION,
    LOCATION_EXHIBITION
}
