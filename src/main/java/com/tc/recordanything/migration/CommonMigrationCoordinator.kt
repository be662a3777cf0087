/*
 * Migrates legacy data (categories, products, dishes and usage records) into the current database
 * and copies the legacy images into the app image directory. migrateData drives the whole run. It
 * first calls processImages to build a map from old image keys to new relative paths. It then
 * converts each entity list through the shared converter, and finally writes all converted rows
 * inside a single database transaction. Products are converted before usage records because the
 * product pass fills the old-id-to-new-id map that legacy usage records are relinked through.
 * Per-row failures never stop the run; they are collected as warnings in the returned
 * MigrationResult.
 */
package com.tc.recordanything.migration

import com.tc.recordanything.util.log.LogUtil

import app.migration.BackupRecordConverter.insertItem
import app.migration.BackupRecordConverter.insertItemAttribute
import app.migration.BackupRecordConverter.insertUsageRecord
import app.migration.DataMigrationConverterImpl
import app.migration.MigrationResult
import app.migration.OldDatabaseData
import com.tc.recordanything.migration.model.V1Dish
import com.tc.recordanything.migration.model.V1Product
import com.tc.recordanything.migration.model.V1ProductUsedRecord
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.DateTimeUtils
import database.DatabaseProvider
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.absolutePath
import io.github.vinceglb.filekit.copyTo
import io.github.vinceglb.filekit.exists
import io.github.vinceglb.filekit.name
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ensureActive
import product.Database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import product.UsageRecord

/**
 * 通用迁移协调器
 *
 * 负责执行数据迁移的核心逻辑，包括数据转换、图片处理和数据库写入。
 */
object CommonMigrationCoordinator {

    /**
     * 共享的数据库实例
     */
    private val database: Database = DatabaseProvider.getDatabase()

    /**
     * 数据迁移转换器实例
     */
    private val converter = DataMigrationConverterImpl()

    /**
     * 生成菜品的迁移键名
     *
     * id 大于 0 时直接使用 id，否则依次使用 dishId、dishName，最后使用 "unknown"。
     * 生成的键格式为：legacy_dish_{id} 或 legacy_dish_{sanitized_name}
     *
     * @param dish 旧版菜品数据
     * @return 迁移键名字符串
     */
    private fun legacyDishKey(dish: V1Dish): String =
        if (dish.id > 0) "legacy_dish_${dish.id}"
        else "legacy_dish_${sanitizeName(dish.dishId ?: dish.dishName ?: "unknown")}"

    /**
     * 生成商品的迁移键名
     *
     * 优先使用 id，如果没有则使用 batchNumber，最后使用 productName。
     * 生成的键格式为：legacy_product_{sanitized_name}
     *
     * @param product 旧版商品数据
     * @return 迁移键名字符串
     */
    private fun legacyProductKey(product: V1Product): String =
        if (product.id > 0) "legacy_product_${product.id}"
        else "legacy_product_${sanitizeName(product.batchNumber ?: product.productName ?: "unknown")}"

    /**
     * 生成使用记录的迁移键名
     *
     * 使用记录 id 和 barCode（如果存在）组合生成唯一键。
     * 生成的键格式为：legacy_usage_{id}_{sanitized_barCode}
     *
     * @param record 旧版使用记录数据
     * @return 迁移键名字符串
     */
    private fun legacyUsageKey(record: V1ProductUsedRecord): String {
        // A null or blank barcode adds no suffix. For example, id 7 with no barcode gives
        // legacy_usage_7, and id 7 with barCode "AB 12" gives legacy_usage_7_AB_12.
        val suffix = record.barCode?.takeIf { it.isNotBlank() }?.let { "_${sanitizeName(it)}" }.orEmpty()
        return "legacy_usage_${record.id}$suffix"
    }

    /**
     * 处理迁移图片
     *
     * 将图片从临时存储复制到应用图片目录。
     * 建立文件名映射关系，用于后续的数据迁移匹配。
     *
     * 处理流程：
     * 1. 遍历所有临时图片路径
     * 2. 标准化文件名
     * 3. 复制到目标图片目录
     * 4. 建立旧路径及文件名 -> 新相对路径的映射
     *
     * @param tempImagePathMap 临时图片映射表：原始路径 -> 临时文件路径
     * @return 图片映射表：原始路径/文件名 -> 相对路径
     */
    private suspend fun processImages(
        tempImagePathMap: Map<String, String>
    ): Map<String, String> = withContext(Dispatchers.IO) {
        LogUtil.debug("DataMigration", "开始处理迁移图片，数量: ${tempImagePathMap.size}")

        // Each image can produce up to two entries, one under the original key and one under its
        // bare file name, so the converter can match either form. For key "imgs/a.jpg" both
        // "imgs/a.jpg" and "a.jpg" are added. For key "a.jpg" both writes hit the same entry, so
        // the map size counts keys rather than copied files.
        buildMap {
            tempImagePathMap.forEach { (key, tempPath) ->
                try {
                    LogUtil.debug("DataMigration", "处理图片: $key -> $tempPath")

                    // 检查任务是否被取消
                    ensureActive()

                    val tempFile = PlatformFile(tempPath)
                    // A missing temp file adds no mapping, so any product or dish that refers to
                    // that image finds no match in the returned map.
                    if (!tempFile.exists()) {
                        LogUtil.warn("DataMigration", "临时图片文件不存在: $tempPath")
                        return@forEach
                    }

                    // 使用临时文件的原始文件名
                    val originalName = normalizeFileName(tempFile.name)
                    LogUtil.debug("DataMigration", "目标文件名: $originalName")

                    // An existing target file is reused without copying or overwriting. Any other
                    // image whose normalized name is the same therefore resolves to the file
                    // already present.
                    var targetFile = PlatformFile(AppFiles.getItemImageDir(), originalName)
                    AppFiles.ensureDirectory(AppFiles.getItemImageDir())
                    if (targetFile.exists()) {
                        LogUtil.debug("DataMigration", "目标图片已存在: ${targetFile.absolutePath()}")
                    } else {
                        tempFile.copyTo(targetFile)
                        LogUtil.debug("DataMigration", "图片复制成功: $tempPath -> ${targetFile.absolutePath()}")
                    }

                    // Only the relative path is stored in the map, and that is what converted
                    // items receive.
                    val targetRelativePath = AppFiles.toRelativePath(targetFile)

                    // 从原始键中提取文件名作为第二个key
                    val fileName = extractFileName(key)

                    // 两种key都指向相对路径
                    this[key] = targetRelativePath
                    this[fileName] = targetRelativePath

                    LogUtil.debug(
                        "DataMigration",
                        "图片处理成功: 全路径key=$key -> $targetRelativePath"
                    )
                    LogUtil.debug(
                        "DataMigration",
                        "图片处理成功: 文件名key=$fileName -> $targetRelativePath"
                    )
                } catch (e: CancellationException) {
                    // 任务被取消，重新抛出异常
                    LogUtil.errorWithThrowable(
                        "DataMigration",
                        "图片处理被取消: $key, 临时路径: $tempPath",
                        e
                    )
                    // java.util.concurrent.CancellationException is a subclass of Exception, so
                    // without this rethrow the generic catch below would swallow cancellation and
                    // the loop would keep going.
                    throw e
                } catch (e: Exception) {
                    // Other failures are only logged. The entry is skipped and nothing is added to
                    // the warnings list that migrateData returns.
                    LogUtil.errorWithThrowable(
                        "DataMigration",
                        "图片处理失败: $key, 临时路径: $tempPath",
                        e
                    )
                    // 继续处理其他图片，不中断整个迁移过程
                }
            }
            LogUtil.info("DataMigration", "图片处理完成: ${this.size} 个映射关系")
        }
    }

    /**
     * Replaces every character outside ASCII letters, digits, underscore and hyphen, one for one.
     * For example, "Milk 2L" becomes "Milk_2L". Inputs that differ only in replaced characters,
     * such as "a b" and "a.b", give the same key.
     */
    private fun sanitizeName(value: String): String =
        value.replace(Regex("[^a-zA-Z0-9_-]"), "_")

    /**
     * 从文件路径中提取文件名
     *
     * @param path 完整路径或文件名
     * @return 文件名部分
     */
    private fun extractFileName(path: String): String {
        // Only forward slashes are treated as separators. "photos/2/a.png" gives "a.png", while a
        // path that uses backslashes is returned whole.
        return try {
            if (path.contains("/")) {
                path.substringAfterLast("/")
            } else {
                path
            }
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "提取文件名失败: $path", e)
            path
        }
    }

    private fun reportProgress(
        listener: MigrationListener?,
        taskName: String,
        current: Int,
        total: Int
    ) {
        // Callers invoke this only while iterating a list, so total is at least 1 and there is no
        // division by zero. For example, current 3 of total 4 gives 0.75 and the label "name
        // (3/4)", delivered through onMigrationFinished.
        val progress = current.toFloat() / total
        listener?.onMigrationFinished(
            MigrationProgress(
                currentStep = "$taskName ($current/$total)",
                progress = progress,
                currentItem = current,
                totalItems = total
            )
        )
    }

    /**
     * 验证菜品日期字段
     *
     * 检查所有时间相关字段是否能正常解析
     */
    private fun validateDishDates(dish: V1Dish, issues: MutableList<String>) {
        val fields = listOf(
            "createTime" to dish.createTime,
            "updateTime" to dish.updateTime
        )
        // Null or blank values are skipped. Any value whose parse result is zero or negative is
        // recorded as an issue, but the dish is still converted.
        fields.forEach { (name, value) ->
            if (!value.isNullOrBlank() && DateTimeUtils.parseToUnixSeconds(value) <= 0L) {
                issues.add("菜品日期解析异常: dishId=${dish.id}, field=$name, raw=$value")
            }
        }
    }

    /**
     * 验证商品日期字段
     *
     * 检查所有时间相关字段是否能正常解析
     */
    private fun validateProductDates(product: V1Product, issues: MutableList<String>) {
        val fields = listOf(
            "purchaseDate" to product.purchaseDate,
            "productDate" to product.productDate,
            "expirationDate" to product.expirationDate,
            "openDate" to product.openDate,
            "reminderDate" to product.reminderDate
        )
        // Same rule as for dishes, applied to the five product date fields. Issues go into the
        // shared warnings list and never block conversion.
        fields.forEach { (name, value) ->
            if (!value.isNullOrBlank() && DateTimeUtils.parseToUnixSeconds(value) <= 0L) {
                issues.add("产品日期解析异常: productId=${product.id}, field=$name, raw=$value")
            }
        }
    }

    /**
     * 验证使用记录日期字段
     *
     * 检查使用记录的创建时间是否能正常解析
     */
    private fun validateUsageDate(record: V1ProductUsedRecord, issues: MutableList<String>) {
        val createTime = record.createTime
        // Only createTime is checked, and only when it is non-blank.
        if (!createTime.isNullOrBlank() && DateTimeUtils.parseToUnixSeconds(createTime) <= 0L) {
            issues.add("使用记录日期解析异常: recordId=${record.id}, field=createTime, raw=$createTime")
        }
    }

    /**
     * Runs the whole migration on the IO dispatcher. If isLegacyManualImport is true, new ids are
     * derived deterministically from the legacy rows and usage records are relinked to their
     * products. Otherwise the ids produced by the converter are kept.
     */
    suspend fun migrateData(
        oldData: OldDatabaseData,
        tempImagePathMap: Map<String, String>,
        isLegacyManualImport: Boolean,
        progressListener: MigrationListener?
    ): MigrationResult = withContext(Dispatchers.IO) {
        LogUtil.info("DataMigration", "开始Common侧数据迁移")
        var categoryCount = 0
        var itemCount = 0
        var dishCount = 0
        var usageCount = 0
        var attributeCount = 0
        val errors = mutableListOf<String>()
        try {
            progressListener?.onMigrationStarted("处理图片文件")
            // Images must be processed first because product and dish conversion look up image
            // paths in imageMap.
            val imageMap = processImages(tempImagePathMap)
            // This counts mapping keys, which can be up to two per copied image, and it is
            // reported as the images total.
            val imageCount = imageMap.size
            LogUtil.debug("DataMigration", "图片处理完成: $imageCount 个文件")

            progressListener?.onMigrationStarted("预处理分类数据")
            // A category that fails conversion is dropped and recorded as a warning. The progress
            // index still counts its position in the original list.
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
            // In legacy mode, product id 12 becomes item id legacy_product_12. A product with id 0
            // falls back to its sanitized batchNumber, then productName, then "unknown".
            val items = oldData.products.mapIndexedNotNull { index, product ->
                try {
                    validateProductDates(product, errors)
                    val item = converter.convertProduct(product, DataMigrationContract.ItemTypeMapping.DEFAULT, imageMap)
                    val itemId = if (isLegacyManualImport) legacyProductKey(product) else item.item_id
                    // This entry is made only when conversion succeeded, so usage records of a
                    // failed product find no mapping later. If two products share an old id, the
                    // later one overwrites the earlier.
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
                    validateDishDates(dish, errors)
                    val (item, attribute) = converter.convertDish(dish, imageMap)
                    // In legacy mode the item and its optional attribute share the same derived
                    // id. For example, dish id 5 gives legacy_dish_5, and id 0 with no dishId and
                    // dishName "Soup" gives legacy_dish_Soup.
                    val pair = if (!isLegacyManualImport) {
                        item to attribute
                    } else {
                        val itemId = legacyDishKey(dish)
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
            val usageRecords = oldData.records.mapIndexedNotNull { index, record ->
                try {
                    validateUsageDate(record, errors)
                    var converted: UsageRecord? = converter.convertUsageRecord(record)
                    // In non-legacy mode productIdMap is not consulted and each record keeps the
                    // item_id the converter gave it.
                    if (isLegacyManualImport) {
                        // Legacy records must point at an item created from their product
                        val itemId = record.product?.let { productIdMap[it.id] }
                        // A record with no product, or whose product has no entry in productIdMap,
                        // is dropped with a warning instead of being written with an item_id that
                        // points nowhere.
                        converted = if (!itemId.isNullOrBlank()) {
                            converted!!.copy(record_id = legacyUsageKey(record), item_id = itemId)
                        } else {
                            errors.add("使用记录跳过: id=${record.id}, 原因=缺少有效物品映射")
                            null
                        }
                    }
                    // Progress and debug logging happen only for records that are kept.
                    if (converted != null) {
                        reportProgress(progressListener, "预处理记录", index + 1, oldData.records.size)
                        LogUtil.debug("DataMigration", "使用记录转换前: $record")
                        LogUtil.debug("DataMigration", "使用记录转换完成: $converted")
                    }
                    converted
                } catch (e: Exception) {
                    errors.add("使用记录转换失败: ${record.id}, 错误: ${e.message}")
                    null
                }
            }

            // All conversion happens before this single transaction opens. Because every insert
            // catches its own exception, a failing row becomes a warning and the remaining rows
            // are still written.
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
                            updated = cat.updated_at,
                            sort_order = cat.sort_order,
                        )
                        categoryCount++
                        reportProgress(progressListener, "迁移分类", index + 1, categories.size)
                    } catch (e: Exception) {
                        errors.add("分类写入失败: ${cat.name}, 错误: ${e.message}")
                    }
                }

                progressListener?.onMigrationStarted("迁移产品数据")
                // Products and dishes are written before usage records, so the items that records
                // point at already exist when the records are inserted.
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
                        // The attribute is optional. attributeCount rises only when one is
                        // present, while dishCount counts every dish item written.
                        attr?.let {
                            insertItemAttribute(it)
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
                        insertUsageRecord(record)
                        usageCount++
                        reportProgress(progressListener, "迁移记录", index + 1, usageRecords.size)
                    } catch (e: Exception) {
                        errors.add("使用记录写入失败: record_id=${record.record_id}, item_id=${record.item_id}, 错误: ${e.message}")
                    }
                }
            }

            // success is true even when warnings exist. The warnings combine date-validation
            // issues, conversion failures, skipped records and write failures.
            MigrationResult(
                success = true,
                categories = categoryCount,
                items = itemCount,
                dishes = dishCount,
                records = usageCount,
                attributes = attributeCount,
                images = imageCount,
                warnings = errors,
            )
        } catch (e: Exception) {
            // This is reached when an exception escapes image processing, conversion setup or the
            // transaction. The result then carries only the message and the warnings collected so
            // far, not the partial counts.
            LogUtil.error("DataMigration", "Common侧数据迁移失败", e)
            MigrationResult(
                success = false,
                error = "数据迁移失败: ${e.message}",
                warnings = errors,
            )
        }
    }
}
