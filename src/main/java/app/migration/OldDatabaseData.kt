/*
 * Bundles the lists read from the old database, plus referenced image paths, for one migration
 * pass.
 */
package app.migration

import com.tc.recordanything.migration.model.V1Dish
import com.tc.recordanything.migration.model.V1Product
import com.tc.recordanything.migration.model.V1ProductCategory
import com.tc.recordanything.migration.model.V1ProductUsedRecord

/**
 * 旧数据库数据
 */
data class OldDatabaseData(
    val categories: List<V1ProductCategory>,
    val products: List<V1Product>,
    val dishes: List<V1Dish>,
    val records: List<V1ProductUsedRecord>,
    val oldImagePaths: Set<String>
) {
    /**
     * Only the four lists are checked, so data holding image paths but no rows still counts as
     * empty.
     */
    fun isEmpty(): Boolean =
        categories.isEmpty() && products.isEmpty() && dishes.isEmpty() && records.isEmpty()
}
