package com.tc.recordanything.migration

import com.tc.recordanything.util.log.AppLog

import app.migration.MigrationResult
import app.migration.OldDatabaseData
import app.migration.insertAttribute
import app.migration.insertItem
import app.migration.insertUsage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import product.UsageRecord

object CommonMigrationCoordinator {

    /**
     * Runs on Dispatchers.IO because image processing and database writes block.
     */
    suspend fun migrateData(
        oldData: OldDatabaseData,
        tempImagePathMap: Map<String, String>,
        isLegacyManualImport: Boolean,
        progressListener: MigrationListener?
    ): MigrationResult = withContext(Dispatchers.IO) {
        AppLog.info("DataMigration", "开始Common侧数据迁移")
        var categoryCount = 0
        var itemCount = 0
        var dishCount = 0
        var usageCount = 0
        var attributeCount = 0
        val errors = mutableListOf<String>()
        try {
            progressListener?.onMigrationStarted("处理图片文件")
            val imageMap = processImages(tempImagePathMap)
            val imageCount = imageMap.size
            AppLog.debug("DataMigration", "图片处理完成: $imageCount 个文件")

            progressListener?.onMigrationStarted("预处理分类数据")
            // A category that fails conversion is left out and noted in errors, so one bad entry
            // does not stop the migration.
            val categories = oldData.categories.mapIndexedNotNull { index, category ->
                try {
                    val converted = converter.convertCategory(category)
                    reportProgress(progressListener, "预处理分类", index + 1, oldData.categories.size)
                    converted
                } catch (e: Exception) {
                    errors.add("分类转换失败: ${category.name}, 错误: ${e.message}")
                    null
                }
            }

            progressListener?.onMigrationStarted("预处理产品数据")
            // Old product id -> new item id, used to link usage records
            val productIdMap = mutableMapOf<Int, String>()
            val items = oldData.products.mapIndexedNotNull { index, product ->
                try {
                    validateProduct(product, errors)
                    val item = converter.convertProduct(product, imagePathMap = imageMap)
                    // In legacy manual import the item id is regenerated from the old product, so
                    // usage records can be relinked through productIdMap. Otherwise the
                    // converter's id is kept.
                    val itemId = if (isLegacyManualImport) generateProductItemId(product) else item.item_id
                    // This runs before the copy below, so any exception after this point leaves an
                    // entry for an item that is dropped from items.
                    productIdMap[product.id] = itemId
                    val updatedItem = item.copy(item_id = itemId)
                    reportProgress(progressListener, "预处理产品", index + 1, oldData.products.size)
                    updatedItem
                } catch (e: Exception) {
                    errors.add("产品转换失败: ${product.productName}, 错误: ${e.message}")
                    null
                }
            }

            progressListener?.onMigrationStarted("预处理菜品数据")
            val dishPairs = oldData.dishes.mapIndexedNotNull { index, dish ->
                try {
                    validateDish(dish, errors)
                    val (item, attribute) = converter.convertDish(dish, imageMap)
                    val pair = if (!isLegacyManualImport) {
                        item to attribute
                    } else {
                        val itemId = generateDishItemId(dish)
                        // The attribute gets the same regenerated id as its item, so the pair
                        // stays linked when written.
                        item.copy(item_id = itemId) to attribute?.copy(item_id = itemId)
                    }
                    reportProgress(progressListener, "预处理菜品", index + 1, oldData.dishes.size)
                    pair
                } catch (e: Exception) {
                    errors.add("菜品转换失败: ${dish.dishName}, 错误: ${e.message}")
                    null
                }
            }

            progressListener?.onMigrationStarted("预处理使用记录数据")
            // Usage records are converted after products, because the legacy branch needs
            // productIdMap fully filled.
            val usageRecords = oldData.usedRecords.mapIndexedNotNull { index, record ->
                try {
                    validateUsageRecord(record, errors)
                    var converted: UsageRecord? = converter.convertUsageRecord(record)
                    if (isLegacyManualImport) {
                        // Legacy records must point at an item created from their product
                        val itemId = record.product?.let { productIdMap[it.id] }
                        // A legacy record with no product, or whose product failed conversion, is
                        // skipped with an error instead of being linked to a missing item.
                        converted = if (!itemId.isNullOrBlank()) {
                            converted!!.copy(record_id = generateRecordId(record), item_id = itemId)
                        } else {
                            errors.add("使用记录跳过: id=${record.id}, 原因=缺少有效物品映射")
                            null
                        }
                    }
                    if (converted != null) {
                        // Progress is reported only for records that are kept, so skipped legacy
                        // records leave gaps in the reported index.
                        reportProgress(progressListener, "预处理记录", index + 1, oldData.usedRecords.size)
                        AppLog.debug("DataMigration", "使用记录转换前: $record")
                        AppLog.debug("DataMigration", "使用记录转换完成: $converted")
                    }
                    converted
                } catch (e: Exception) {
                    errors.add("使用记录转换失败: ${record.id}, 错误: ${e.message}")
                    null
                }
            }

            // All inserts run in one transaction, but each row is caught on its own, so a failing
            // row is logged to errors and the rest still commit. The order (categories, products,
            // dishes, usage records) puts items in place before the attributes and usage records
            // that refer to them.
            database.transaction {
                progressListener?.onMigrationStarted("迁移分类数据")
                categories.forEachIndexed { index, cat ->
                    try {
                        database.item_categoryQueries.insertItemCategory(
                            category_id = cat.category_id,
                            category_icon = cat.category_icon,
                            name = cat.name,
                            parent_id = cat.parent_id,
                            level = cat.level,
                            category_owner_type = cat.category_owner_type,
                            created_at = cat.created_at,
                            updated_at = cat.updated_at,
                            sort_order = cat.sort_order,
                        )
                        categoryCount++
                        reportProgress(progressListener, "迁移分类", index + 1, categories.size)
                    } catch (e: Exception) {
                        errors.add("分类写入失败: ${cat.name}, 错误: ${e.message}")
                    }
                }

                progressListener?.onMigrationStarted("迁移产品数据")
                items.forEachIndexed { index, item ->
                    try {
                        insertItem(item)
                        itemCount++
                        reportProgress(progressListener, "迁移产品", index + 1, items.size)
                    } catch (e: Exception) {
                        errors.add("产品写入失败: ${item.name}, item_id=${item.item_id}, 错误: ${e.message}")
                    }
                }

                progressListener?.onMigrationStarted("迁移菜品数据")
                dishPairs.forEachIndexed { index, (item, attr) ->
                    try {
                        insertItem(item)
                        // A dish without an attribute still counts as a dish; attributeCount only
                        // counts the attributes actually written.
                        attr?.let {
                            insertAttribute(it)
                            attributeCount++
                        }
                        dishCount++
                        reportProgress(progressListener, "迁移菜品", index + 1, dishPairs.size)
                    } catch (e: Exception) {
                        errors.add("菜品写入失败: ${item.name}, item_id=${item.item_id}, 错误: ${e.message}")
                    }
                }

                progressListener?.onMigrationStarted("迁移使用记录")
                usageRecords.forEachIndexed { index, record ->
                    try {
                        insertUsage(record)
                        usageCount++
                        reportProgress(progressListener, "迁移记录", index + 1, usageRecords.size)
                    } catch (e: Exception) {
                        errors.add("使用记录写入失败: record_id=${record.record_id}, item_id=${record.item_id}, 错误: ${e.message}")
                    }
                }
            }

            // success is true whenever no exception escapes, even if some rows failed. Callers
            // must check errors to see partial failures.
            MigrationResult(
                success = true,
                categoryCount = categoryCount,
                itemCount = itemCount,
                dishCount = dishCount,
                usageRecordCount = usageCount,
                attributeCount = attributeCount,
                imageCount = imageCount,
                errors = errors,
            )
        } catch (e: Exception) {
            AppLog.error("DataMigration", "Common侧数据迁移失败", e)
            MigrationResult(
                success = false,
                errorMessage = "数据迁移失败: ${e.message}",
                errors = errors,
            )
        }
    }
}
