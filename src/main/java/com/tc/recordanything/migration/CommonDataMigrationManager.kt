/*
 * Imports a backup ZIP into the local database, handling two data layouts that it calls V1 and V2.
 * migrateFromZip extracts the ZIP, then detects the layout from the entry names or the file name
 * and overrides the caller's version with it. It then routes to migrateV1Data, which parses and
 * converts each legacy record and inserts it in its own transaction, or to migrateV2Data, which
 * hands whole JSON tables to BackupTableImporter. Record or table failures become warnings in the
 * MigrationResult rather than aborting. Progress goes to the optional listener throughout.
 */
package com.tc.recordanything.migration

import com.tc.recordanything.util.log.LogUtil
import app.migration.BackupTableImporter
import app.migration.DataMigrationConverterImpl
import app.migration.V1DataParser
import app.migration.BackupRecordConverter.insertItem
import app.migration.BackupRecordConverter.insertItemAttribute
import app.migration.BackupRecordConverter.insertUsageRecord
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.name
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import product.Database

/**
 * 数据迁移管理器
 */
class CommonDataMigrationManager(
    private val database: Database,
    private val fileOperations: FileOperations,
    private val progressListener: MigrationListener?
) : DataMigrator {

    // 使用业务目标解析器
    private val v1Parser = V1DataParser()
    /**
     * Converts parsed V1 records into the row objects inserted by migrateV1Data. Products and
     * dishes are converted against the image path map.
     */
    private val v1Migrator = DataMigrationConverterImpl()
    /**
     * Parses the V2 manifest and imports whole named tables, returning the count that
     * migrateV2Data stores per table.
     */
    private val v2Importer = BackupTableImporter()

    /**
     * 统一的进度上报方法
     */
    private fun reportProgress(
        operation: String,
        current: Int,
        total: Int,
        customProgress: Float? = null
    ) {
        // Callers only invoke this inside forEachIndexed with the list size as total, so total is
        // at least 1 there. For example, index 2 of 5 records reports current 3 and progress 3/5 =
        // 0.6, unless customProgress is given.
        val progress = customProgress ?: (current.toFloat() / total.toFloat())
        // Each step's progress is delivered through the listener's onMigrationFinished callback,
        // wrapped in a MigrationProgress whose step text reads like "迁移产品数据 (3/5)".
        progressListener?.onMigrationFinished(
            MigrationProgress(
                currentStep = "$operation ($current/$total)",
                progress = progress,
                currentItem = current,
                totalItems = total
            )
        )
    }

    /**
     * 验证ZIP文件
     */
    override suspend fun validateZipFile(
        zipFilePath: String,
        expectedVersion: DataMigrationContract.DataVersion
    ): Boolean = withContext(Dispatchers.IO) {
        // Any exception from the file check or detection turns into a plain false, so callers
        // cannot tell a missing file from an unreadable one.
        try {
            // 检查文件是否存在
            if (!fileOperations.validateZipFile(zipFilePath)) {
                // A failed file check returns before any detection, so detection only runs on
                // files that pass it.
                return@withContext false
            }

            // 自动检测版本
            val version = if (expectedVersion == DataMigrationContract.DataVersion.UNKNOWN) {
                // detectDataVersion returns V1 or V2 on every path, including its exception path.
                // With UNKNOWN requested, the outcome therefore rests on the file check.
                detectDataVersion(zipFilePath)
            } else {
                expectedVersion
            }

            // With an explicit expected version, the only way to get false here is for the caller
            // to pass UNKNOWN-free input that failed the file check above.
            version != DataMigrationContract.DataVersion.UNKNOWN
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "ZIP文件验证异常", e)
            false
        }
    }

    /**
     * 检测数据版本
     */
    private suspend fun detectDataVersion(zipFilePath: String): DataMigrationContract.DataVersion {
        // Detection runs in a fixed order: ZIP entry names first, then the ZIP file name. Any
        // exception yields V2. The first matching rule wins, so V2 markers take precedence over V1
        // markers when both appear.
        try {
            LogUtil.logger.debug("DataMigration", "开始检测数据版本: $zipFilePath")
            // 优先通过 ZIP 条目判断
            val entries = fileOperations.listZipEntries(zipFilePath)
            if (entries.isNotEmpty()) {
                // Names are reduced through ImageFileUtils.extractFileName and lowercased, so all
                // later comparisons are case-insensitive on the entry names.
                val names = entries.map { ImageFileUtils.extractFileName(it).lowercase() }
                // A manifest.json entry alone is enough to decide V2, before the table checks.
                if (names.contains("manifest.json")) {
                    LogUtil.logger.debug("DataMigration", "检测到V2数据格式，来源: ZIP条目manifest")
                    return DataMigrationContract.DataVersion.V2
                }
                // These are exact matches against the lowercased names. For example,
                // "ItemCategory.json" becomes "itemcategory.json" and matches, while "items.json"
                // does not.
                val v2Tables = setOf("item.json", "itemcategory.json", "usagerecord.json")
                if (names.any { it in v2Tables }) {
                    LogUtil.logger.debug("DataMigration", "检测到V2数据格式，来源: ZIP条目V2表")
                    return DataMigrationContract.DataVersion.V2
                }
                // V1识别：包含常见V1表的任意一个即可
                val v1Signals = listOf("ProductDao", "DishDao", "ProductCategoryDao", "ProductUsedRecordDao")
                // V1 uses substring matching on the lowercased signal. For example,
                // "ProductDao.json" becomes "productdao.json", which contains "productdao", so it
                // is V1.
                if (names.any { n -> v1Signals.any { sig -> n.contains(sig.lowercase()) } }) {
                    LogUtil.logger.debug("DataMigration", "检测到V1数据格式，来源: ZIP条目V1表")
                    return DataMigrationContract.DataVersion.V1
                }
                LogUtil.logger.debug("DataMigration", "ZIP条目未识别到版本特征，回退文件名检测")
            } else {
                LogUtil.logger.warn("DataMigration", "未读取到ZIP条目，回退文件名检测")
            }

            // 如果ZIP条目无法判断，再退化为文件名判断
            val fileName = PlatformFile(zipFilePath).name
            // 按文件名判断
            val detectedVersion = when {
                // The file-name prefix check is case-sensitive, unlike the entry checks.
                // "v2_backup.zip" does not match here and falls through to the .zip rule, which
                // gives V1.
                fileName.startsWith("V2_BACKUP") ||
                fileName.startsWith("V2_AUTO") -> {
                    LogUtil.logger.debug("DataMigration", "检测到V2数据格式，来源: ZIP文件名")
                    DataMigrationContract.DataVersion.V2
                }
                // Any remaining name ending in .zip, compared case-insensitively, is treated as
                // V1. Only names without that extension reach the V2 default.
                fileName.endsWith(".zip", ignoreCase = true) -> {
                    LogUtil.logger.debug("DataMigration", "检测到V1数据格式，来源: ZIP文件名兜底")
                    DataMigrationContract.DataVersion.V1
                }
                else -> {
                    LogUtil.logger.warn("DataMigration", "无法识别数据版本，默认V2")
                    DataMigrationContract.DataVersion.V2 // 默认使用新版本
                }
            }
            return detectedVersion
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "数据版本检测失败", e)
            return DataMigrationContract.DataVersion.V2 // 默认使用新版本
        } finally {
            LogUtil.logger.debug("DataMigration", "版本检测完成")
        }
    }

    /**
     * 迁移V1数据
     */
    private suspend fun migrateV1Data(
        extractedData: ExtractedData,
        config: MigrationConfig
    ): MigrationResult {
        // Runs the steps in a fixed order: images, categories, products, dishes, usage records.
        // Products and dishes need imagePathMap from the first step. Each record gets its own
        // transaction, so one bad record is skipped and logged without rolling back earlier ones.
        LogUtil.logger.info("DataMigration", "开始V1数据迁移")
        var totalCategories = 0
        var totalItems = 0
        var totalDishes = 0
        var totalUsageRecords = 0
        var totalAttributes = 0
        val errorMessages = mutableListOf<String>()

        // 处理图片文件
        progressListener?.onMigrationStarted("处理图片文件")
        // The map keys original image paths to extracted paths, and the converters use it for
        // products and dishes.
        val imagePathMap = processMigrationImages(DataMigrationContract.DataVersion.V1, extractedData.imagePaths) { _, _ -> }
        progressListener?.onTableProgress("处理图片文件", imagePathMap.size)

        // 迁移分类数据
        progressListener?.onMigrationStarted("迁移分类数据")
        // A missing ProductCategoryDao entry skips the step silently, and the count stays 0.
        extractedData.jsonFiles["ProductCategoryDao"]?.let { categoryJson ->
            val categories = v1Parser.parseCategories(categoryJson)
            categories.forEachIndexed { index, category ->
                try {
                    val item = v1Migrator.convertCategory(category)
                    database.transaction {
                        database.item_categoryQueries.insertItemCategory(
                            item.category_id,
                            item.category_icon,
                            item.name,
                            item.parent_id,
                            item.level,
                            item.category_owner_type,
                            item.created_at,
                            item.updated_at,
                            item.sort_order
                        )
                    }
                    // Counters rise only after a successful insert. Progress is reported only on
                    // success, so a failed record leaves a gap in the reported index sequence.
                    totalCategories++
                    reportProgress("迁移分类数据", index + 1, categories.size)
                } catch (e: Exception) {
                    // Failures are collected into warnings with the record's name, and the loop
                    // continues with the next record.
                    val errorMsg = "分类迁移失败: ${category.name}, 错误: ${e.message}"
                    errorMessages.add(errorMsg)
                    LogUtil.logger.warn("DataMigration", errorMsg)
                }
            }
        }
        progressListener?.onTableProgress("迁移分类数据", totalCategories)

        // 迁移产品数据
        progressListener?.onMigrationStarted("迁移产品数据")
        extractedData.jsonFiles["ProductDao"]?.let { productJson ->
            val products = v1Parser.parseProducts(productJson)
            products.forEachIndexed { index, product ->
                try {
                    // config.targetItemType decides the item type given to every converted
                    // product.
                    val item = v1Migrator.convertProduct(product, config.targetItemType, imagePathMap)
                    database.transaction {
                        insertItem(item)
                    }
                    totalItems++
                    reportProgress("迁移产品数据", index + 1, products.size)
                } catch (e: Exception) {
                    val errorMsg = "产品迁移失败: ${product.productName}, 错误: ${e.message}"
                    errorMessages.add(errorMsg)
                    LogUtil.logger.warn("DataMigration", errorMsg)
                }
            }
        }
        progressListener?.onTableProgress("迁移产品数据", totalItems)

        // 迁移菜品数据
        progressListener?.onMigrationStarted("迁移菜品数据")
        extractedData.jsonFiles["DishDao"]?.let { dishJson ->
            val dishes = v1Parser.parseDishes(dishJson)
            dishes.forEachIndexed { index, dish ->
                try {
                    // convertDish may return no attribute. When one is present, it is inserted in
                    // the same transaction as the item, so the pair is stored together or not at
                    // all.
                    val (item, attribute) = v1Migrator.convertDish(dish, imagePathMap)
                    database.transaction {
                        insertItem(item)
                        if (attribute != null) {
                            insertItemAttribute(attribute)
                        }
                    }
                    totalDishes++
                    if (attribute != null) {
                        // totalAttributes counts only dishes whose attribute was inserted, so it
                        // can be lower than totalDishes.
                        totalAttributes++
                    }
                    reportProgress("迁移菜品数据", index + 1, dishes.size)
                } catch (e: Exception) {
                    val errorMsg = "菜品迁移失败: ${dish.dishName}, 错误: ${e.message}"
                    errorMessages.add(errorMsg)
                    LogUtil.logger.warn("DataMigration", errorMsg)
                }
            }
        }
        progressListener?.onTableProgress("迁移菜品数据", totalDishes)

        // 迁移使用记录数据
        progressListener?.onMigrationStarted("迁移使用记录")
        extractedData.jsonFiles["ProductUsedRecordDao"]?.let { usageJson ->
            val usageRecords = v1Parser.parseUsageRecords(usageJson)
            usageRecords.forEachIndexed { index, record ->
                try {
                    val convertedRecord = v1Migrator.convertUsageRecord(record)
                    database.transaction {
                        insertUsageRecord(convertedRecord)
                    }
                    totalUsageRecords++
                    reportProgress("迁移使用记录", index + 1, usageRecords.size)
                } catch (e: Exception) {
                    val errorMsg = "使用记录迁移失败: ${record.id}, 错误: ${e.message}"
                    errorMessages.add(errorMsg)
                    LogUtil.logger.warn("DataMigration", errorMsg)
                }
            }
        }
        progressListener?.onTableProgress("迁移使用记录", totalUsageRecords)

        LogUtil.logger.info(
            "DataMigration",
            "V1数据迁移完成: $totalCategories 分类, $totalItems 产品, $totalDishes 菜品, $totalUsageRecords 记录"
        )
        // success is true even if every record failed. Callers must inspect warnings to detect
        // partial or total failure.
        return MigrationResult(
            success = true,
            migratedCategories = totalCategories,
            migratedItems = totalItems,
            migratedDishes = totalDishes,
            migratedUsageRecords = totalUsageRecords,
            migratedAttributes = totalAttributes,
            warnings = errorMessages
        )
    }

    /**
     * 迁移V2数据
     */
    private suspend fun migrateV2Data(
        extractedData: ExtractedData,
        config: MigrationConfig
    ): MigrationResult {
        // Imports whole tables by name through BackupTableImporter. The manifest is only parsed
        // and logged; a parse failure adds a warning but does not stop the table imports.
        LogUtil.logger.info("DataMigration", "开始V2数据迁移")

        // 调试信息：打印所有可用的JSON文件
        LogUtil.logger.debug("DataMigration", "可用的JSON文件:")
        extractedData.jsonFiles.keys.forEach { fileName ->
            LogUtil.logger.debug("DataMigration", " - $fileName")
        }

        val errorMessages = mutableListOf<String>()

        // 处理图片文件
        progressListener?.onMigrationStarted("处理图片文件")
        val imagePathMap = processMigrationImages(DataMigrationContract.DataVersion.V2, extractedData.imagePaths) { _, _ -> }
        progressListener?.onTableProgress("处理图片文件", imagePathMap.size)

        // 先处理清单文件
        progressListener?.onMigrationStarted("验证数据完整性")
        // The manifest is looked up under the key "manifest", while table keys are names like
        // "Item". Keys must match extractedData.jsonFiles exactly.
        extractedData.jsonFiles["manifest"]?.let { manifestJson ->
            try {
                LogUtil.logger.debug("DataMigration", "开始解析清单文件")
                val backupManifest = v2Importer.parseManifest(manifestJson)
                LogUtil.logger.debug("DataMigration", "备份清单验证成功: ${backupManifest.dataSummary.toString()}")
            } catch (e: Exception) {
                errorMessages.add("清单文件解析失败: ${e.message}")
                LogUtil.logger.warnWithThrowable("DataMigration", "清单文件解析失败", e)
            }
        } ?: run {
            LogUtil.logger.warn("DataMigration", "未找到清单文件")
        }

        // 处理其他数据
        progressListener?.onMigrationStarted("迁移其他数据")
        // These locals are written by the lambdas in tableMapping. A table that is absent or fails
        // keeps its count at 0.
        var itemCount = 0
        var categoryCount = 0
        var usageRecordCount = 0
        var attributeCount = 0
        var attributeTemplateCount = 0
        var itemTypeCount = 0
        var tagCount = 0
        var itemTagCount = 0
        var reminderTemplateCount = 0
        var reminderSettingCount = 0
        var userPreferenceCount = 0

        // Reports a fixed 1/11 before the loop starts, independent of how many tables are present.
        reportProgress("迁移数据表", 1, 11)

        // 定义数据表映射
        val tableMapping = listOf(
            "Item" to { count: Int -> itemCount = count },
            "ItemCategory" to { count: Int -> categoryCount = count },
            "UsageRecord" to { count: Int -> usageRecordCount = count },
            "ItemAttribute" to { count: Int -> attributeCount = count },
            "AttributeTemplate" to { count: Int -> attributeTemplateCount = count },
            "ItemType" to { count: Int -> itemTypeCount = count },
            "Tag" to { count: Int -> tagCount = count },
            "ItemTag" to { count: Int -> itemTagCount = count },
            "ReminderTemplate" to { count: Int -> reminderTemplateCount = count },
            "ReminderSetting" to { count: Int -> reminderSettingCount = count },
            "UserPreference" to { count: Int -> userPreferenceCount = count },
            "DishCartItem" to { _: Int -> },
            "DishOrder" to { _: Int -> },
            "DishOrderItem" to { _: Int -> }
        )

        // 统一处理所有表
        tableMapping.forEach { (tableName, updateCount) ->
            extractedData.jsonFiles[tableName]?.let { jsonContent ->
                LogUtil.logger.debug("DataMigration", "开始迁移 $tableName 数据")
                // Each table is imported in list order. A failure is recorded as a warning and the
                // loop moves on to the next table.
                try {
                    val count = v2Importer.importTable(database, tableName, jsonContent)
                    // Dish tables map to no-op lambdas, so they are imported but their counts are
                    // not kept in the result.
                    updateCount(count)
                    LogUtil.logger.debug("DataMigration", "V2 $tableName 数据迁移完成: $count 条记录")
                    // Every successful table reports the same fixed 2/11, so the listener sees no
                    // per-table advancement.
                    reportProgress("迁移数据表", 2, 11)
                } catch (e: Exception) {
                    val errorMsg = "$tableName 数据迁移失败: ${e.message}"
                    errorMessages.add(errorMsg)
                    LogUtil.logger.errorWithThrowable("DataMigration", "V2 $tableName 数据迁移失败", e)
                }
            }
        }

        // 更新进度
        val otherTableCount = attributeTemplateCount +
            itemTypeCount +
            tagCount +
            itemTagCount +
            reminderTemplateCount +
            reminderSettingCount +
            userPreferenceCount

        // otherTableCount sums the seven secondary tables. For example, 3 tags plus 5 item tags
        // gives 8, with everything else at zero.
        progressListener?.onTableProgress("迁移其他数据", otherTableCount)

        LogUtil.logger.info(
            "DataMigration",
            "V2数据迁移完成: $itemCount 物品, $categoryCount 分类, $usageRecordCount 记录, $attributeCount 属性"
        )

        // migratedDishes is not set here, so V2 results carry whatever default MigrationResult
        // gives it.
        return MigrationResult(
            success = true,
            migratedCategories = categoryCount,
            migratedItems = itemCount,
            migratedUsageRecords = usageRecordCount,
            migratedAttributes = attributeCount,
            warnings = errorMessages
        )
    }

    /**
     * 处理迁移中的图片文件
     */
    private suspend fun processMigrationImages(
        imagePaths: Map<String, String>,
        dataVersion: DataMigrationContract.DataVersion,
        onProgress: (Int, Int) -> Unit = { _, _ -> }
    ): Map<String, String> = withContext(Dispatchers.IO) {
        // Paths pass through unchanged: each original path maps to its extracted path. The
        // resulting map is what the converters use to rewrite image references. onProgress fires
        // once per entry.
        val processedPaths = mutableMapOf<String, String>()
        imagePaths.entries.forEachIndexed { index, (originalPath, extractedPath) ->
            processedPaths[originalPath] = extractedPath
            onProgress(index + 1, imagePaths.size)
        }
        processedPaths
    }

    /**
     * 从ZIP文件迁移数据
     */
    override suspend fun migrateFromZip(
        zipFilePath: String,
        config: MigrationConfig
    ): MigrationResult = withContext(Dispatchers.IO) {
        // The version in config is replaced by the detected one, so the caller's choice has no
        // effect on routing. Any exception, including during extraction, produces a failed result
        // instead of propagating.
        try {
            // 开始迁移
            progressListener?.onMigrationStarted("数据迁移")
            LogUtil.logger.debug("DataMigration", "开始迁移，版本=${config.version.name}")

            // 解压ZIP文件并获取数据
            progressListener?.onMigrationStarted("解压数据文件")
            val extractedResult =
                ZipDataExtractor(fileOperations).extractDataFromResolvedSource(zipFilePath)
            // Only the first element of the extraction pair is used here.
            val extractedData = extractedResult.first

            // 根据数据源内容自动判定并覆盖版本
            val resolvedVersion = detectDataVersion(zipFilePath)
            LogUtil.logger.debug("DataMigration", "解析到数据版本=${resolvedVersion.name}")
            val effectiveConfig = config.copy(version = resolvedVersion)

            progressListener?.onTableProgress("解压数据文件", extractedData.jsonFiles.size)

            // 根据版本执行迁移
            val migrationResult = when (effectiveConfig.version) {
                DataMigrationContract.DataVersion.V1 -> migrateV1Data(extractedData, effectiveConfig)
                DataMigrationContract.DataVersion.V2 -> migrateV2Data(extractedData, effectiveConfig)
                else -> throw IllegalArgumentException("不支持的数据版本: ${effectiveConfig.version}")
            }

            // The total counts only items, categories and usage records. For example, 10 + 2 + 30
            // gives 42, which is sent as both current and total so the final progress shows
            // complete.
            val migratedTotal = migrationResult.migratedItems + migrationResult.migratedCategories + migrationResult.migratedUsageRecords
            progressListener?.onMigrationFinished(
                MigrationProgress(
                    currentStep = "数据迁移完成, 失败 ${migrationResult.warnings.size} 条",
                    progress = 1f,
                    currentItem = migratedTotal,
                    totalItems = migratedTotal
                )
            )
            migrationResult
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "迁移过程发生错误", e)
            // The failure result carries only the message. Counts keep MigrationResult's defaults
            // and warnings from the partial run are dropped.
            MigrationResult(
                success = false,
                errorMessage = "迁移失败: ${e.message}"
            )
        }
    }
}
