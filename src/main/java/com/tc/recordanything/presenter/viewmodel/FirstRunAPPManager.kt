/*
 * Runs startup maintenance for the app's local database and files, some of it only once per
 * install. runCriticalTasks, on the Main dispatcher, records a cold-launch event, creates the data
 * directories and runs the ORMLite-to-SQLDelight migration. runBackgroundTasks, on the IO
 * dispatcher, seeds attribute templates and applies one-time category and dish corrections. It
 * also refreshes reminders at most once a day, deletes local images no database row references,
 * and triggers the automatic backup check. Persisted AppPreferences flags guard the one-time
 * steps, and the in-memory firstRun flag limits both entry points to one run per process;
 * runBackgroundTasks clears it and runCriticalTasks only reads it, so the critical tasks must
 * start first or they are skipped.
 */
package com.tc.recordanything.presenter.viewmodel

import app.catalog.FieldTypes
import database.DatabaseProvider
import com.tc.recordanything.manager.ReminderManager
import com.tc.recordanything.migration.ImageFileUtils
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.delete
import io.github.vinceglb.filekit.isDirectory
import io.github.vinceglb.filekit.isRegularFile
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 首次运行数据管理类
 *
 * * 单例模式设计
 * * 执行启动时的初始化与维护任务
 */
object FirstRunAPPManager {

    /**
     * Lives only as long as the process, so every cold start begins with true, while the persisted
     * AppPreferences flags decide which one-time steps are skipped across launches. Only
     * runBackgroundTasks sets it to false.
     */
    private var firstRun = true
    /**
     * 清理冗余图片
     */
    private suspend fun cleanRedundantImages() {
        // Matches by bare file name: the referenced set and the local file list are built
        // independently, and any local image whose name is missing from the set is deleted. When
        // the reference scan throws, control jumps to the outer catch before the delete loop, so
        // that launch deletes nothing.
        try {
            LogUtil.info("Product", "开始清理冗余图片")

            // 收集数据库中引用的图片文件名
            val usedImages = collectReferencedImageNames()

            // 获取本地图片文件
            val localFiles = collectLocalImageFiles()

            // 找出未被使用的图片文件
            val unusedFiles = localFiles.filter { !usedImages.contains(it.name) }

            // 删除未被使用的图片文件
            for (file in unusedFiles) {
                // Each deletion has its own try, so one file that cannot be deleted is logged and
                // the loop continues with the rest.
                try {
                    file.delete()
                } catch (e: Exception) {
                    LogUtil.error("Product", "删除冗余图片异常: ${file.name}", e)
                }
            }

        } catch (e: Exception) {
            LogUtil.error("Product", "清理冗余图片过程异常", e)
        }
    }

    /**
     * Turns a stored image field into file names. With a comma the value is treated as a list:
     * "a.jpg, ,b.png" splits into three parts, they are trimmed, the blank middle one is dropped,
     * "a.jpg" and "b.png" go through ImageFileUtils.extractFileName, and null results are
     * discarded. Without a comma the whole untrimmed value becomes one entry; callers only pass
     * non-blank values.
     */
    private fun splitFileNames(value: String): List<String> {
        return if (value.contains(',')) {
            value.split(',')
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .mapNotNull { ImageFileUtils.extractFileName(it) }
        } else {
            listOf(ImageFileUtils.extractFileName(value))
        }
    }

    /**
     * Collects only the direct children of the item image directory that are regular files with an
     * image file name; subdirectories are not descended into. A missing directory or an exception
     * returns whatever was gathered so far, which can only shrink the set of deletion candidates.
     */
    private suspend fun collectLocalImageFiles(): List<io.github.vinceglb.filekit.PlatformFile> {
        val files = mutableListOf<io.github.vinceglb.filekit.PlatformFile>()
        try {
            val directories = listOf(
                AppFiles.getItemImageDir()
            )
            for (dir in directories) {
                if (dir.isDirectory()) {
                    val children = dir.list() ?: continue
                    for (child in children) {
                        if (child.isRegularFile() && ImageFileUtils.isImageFileName(child.name)) {
                            files.add(child)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.error("Product", "获取本地图片文件失败", e)
        }
        return files
    }

    /**
     * Gathers every image name the database refers to: item main images and location photos,
     * category icons, attribute template icons, item type icons, and attribute values whose
     * template type is IMAGE or VIDEO. Because the result is a set, a name used by several rows
     * appears once.
     */
    private suspend fun collectReferencedImageNames(): Set<String> {
        val used = mutableSetOf<String>()
        try {
            val db = DatabaseProvider.getDatabase()

            // 物品主图与位置照片
            val items = db.itemQueries.getAllItems().executeAsList()
            items.forEach { item ->
                item.product_image?.takeIf { it.isNotBlank() }?.let { used.addAll(splitFileNames(it)) }
                item.location_photo_path?.takeIf { it.isNotBlank() }?.let { used.addAll(splitFileNames(it)) }
            }

            // 分类图标
            val categories = db.item_categoryQueries.getAllItemCategories().executeAsList()
            categories.forEach { c ->
                c.category_icon?.takeIf { it.isNotBlank() }?.let { used.addAll(splitFileNames(it)) }
            }

            // 属性模板图标
            val templates = db.item_attribute_templateQueries.getAllAttributeTemplates().executeAsList()
            templates.forEach { t ->
                t.attribute_icon?.takeIf { it.isNotBlank() }?.let { used.addAll(splitFileNames(it)) }
            }

            // 物品类型图标
            val itemTypes = db.item_typeQueries.getAllItemTypes().executeAsList()
            itemTypes.forEach { it.icon?.takeIf { icon -> icon.isNotBlank() }?.let { used.addAll(splitFileNames(it)) } }

            // 属性值中的图片/视频路径（以模板类型判定）
            val attributes = db.item_attributeQueries.getAllItemAttributes().executeAsList()
            // An attribute value is counted only when its template row can be loaded; an attribute
            // whose template is missing is skipped, so names found only in its value are not in
            // the set. The template is queried once per attribute row.
            for (attr in attributes) {
                val template = db.item_attribute_templateQueries
                    .getAttributeTemplateById(attr.attribute_template_id)
                    .executeAsOneOrNull() ?: continue
                val type = template.attribute_type
                // Only these two template types are read as file paths; values of other types such
                // as TEXT or NUMBER_DATE are ignored.
                if (type == "IMAGE" || type == "VIDEO") {
                    attr.value_?.takeIf { it.isNotBlank() }?.let { used.addAll(splitFileNames(it)) }
                }
            }

        } catch (e: Exception) {
            LogUtil.error("Product", "获取数据库图片文件名失败", e)
            // A partial set would let the cleanup delete images still in use, so it stops here.
            throw e
        }
        return used
    }

    /**
     * 纠正分类的 category_owner_type
     */
    private suspend fun correctCategoryOwnerTypes() {
        // The flag check sits inside the try, so a failure reading the preference is logged like
        // an update failure and the method returns.
        try {
            // 检查是否已经纠正过分类
            if (AppPreferences.isCategoryOwnerTypeCorrected()) {
                return
            }

            LogUtil.info("FirstRunAPPManager", "开始纠正分类的 category_owner_type")

            // The two prefix updates are separate statements, not one transaction. The flag is
            // written only after both succeed, so a failure in either leaves it unset and both run
            // again next launch, reapplying the same owner type values.
            val db = DatabaseProvider.getDatabase()

            // 纠正所有 cat_cloth_ 打头的分类，设置 category_owner_type = 1
            db.item_categoryQueries.updateCategoryOwnerTypeByPrefix(
                newOwnerType = 1L,
                prefix = "cat_cloth_%"
            )

            // 纠正所有 cat_elec_ 打头的分类，设置 category_owner_type = 2
            db.item_categoryQueries.updateCategoryOwnerTypeByPrefix(
                newOwnerType = 2L,
                prefix = "cat_elec_%"
            )

            // 标记已纠正
            AppPreferences.setCategoryOwnerTypeCorrected(true)
        } catch (e: Exception) {
            LogUtil.error("FirstRunAPPManager", "纠正分类 category_owner_type 失败", e)
        }
    }

    /**
     * 确保必要的目录存在
     */
    private suspend fun ensureDirectories() {
        // Each directory is ensured in its own try, so a failure on one, logged with its path,
        // does not stop the others from being created.
        val dirs = listOf(
            com.tc.recordanything.util.AppFiles.getItemImageDir(),
            com.tc.recordanything.util.AppFiles.getBackupDir(),
            com.tc.recordanything.util.AppFiles.getDataImportDir()
        )
        for (dir in dirs) {
            try {
                AppFiles.ensureDirectory(dir)
            } catch (e: Exception) {
                LogUtil.error("FirstRun", "创建目录失败: ${dir.path}", e)
            }
        }
    }

    /**
     * 初始化属性模板数据
     */
    private suspend fun initializeAttributeTemplates() {
        // Runs until the preference flag is set. Each of the 16 templates is upserted by
        // template_id: an existing row has all descriptive columns overwritten and updated_at
        // refreshed, and a missing one is inserted. A template whose attributeType FieldTypes
        // rejects is skipped without a log entry.
        try {
            // 检查是否已经初始化过属性模板
            if (AppPreferences.isAttributeTemplatesInitialized()) {
                return
            }

            LogUtil.info("FirstRunAPPManager", "开始初始化属性模板")

            val db = DatabaseProvider.getDatabase()
            // One timestamp is taken for the whole batch, so every inserted or updated row gets
            // the same time, and inserted rows get equal created_at and updated_at.
            val currentTime = DateTimeUtils.currentTimeSeconds()

            // 定义属性模板数据
            val attributeTemplates = listOf(
                // 通用物品属性
                AttributeTemplateData(
                    templateId = "tmpl_generic_lifespan",
                    name = "寿命（年）",
                    description = "物品的预期使用年限",
                    attributeType = "NUMBER_DATE",
                    defaultValue = "5",
                    unit = "年",
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_generic_warranty",
                    name = "保修卡",
                    description = "物品的保修信息或保修卡图片",
                    attributeType = "IMAGE",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_generic_cleaning",
                    name = "清理方式",
                    description = "描述如何清洁或保养此物品",
                    attributeType = "IMAGE",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_generic_material",
                    name = "材质",
                    description = "物品的主要构成材料",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_generic_open_expiry",
                    name = "开封后保质期（天）",
                    description = "物品开封后的推荐使用期限",
                    attributeType = "NUMBER_DATE",
                    defaultValue = "7",
                    unit = "天",
                    attributeIcon = null,
                    isRequired = 0L
                ),
                // 服饰分类属性
                AttributeTemplateData(
                    templateId = "tmpl_clothing_size",
                    name = "尺码",
                    description = "衣物的尺寸规格",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_clothing_brand",
                    name = "品牌",
                    description = "衣物的品牌名称",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_clothing_fabric",
                    name = "面料",
                    description = "衣物的主要面料成分",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_clothing_washing_method",
                    name = "洗涤方式(图)",
                    description = "衣物的洗涤方法描述",
                    attributeType = "IMAGE",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                // 电子分类属性
                AttributeTemplateData(
                    templateId = "tmpl_electronic_model",
                    name = "型号",
                    description = "电子产品的具体型号",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_electronic_brand",
                    name = "品牌",
                    description = "电子产品的品牌名称",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_electronic_sn",
                    name = "序列号",
                    description = "电子产品的唯一序列号",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_electronic_purchase_platform",
                    name = "购买平台",
                    description = "购买该物品的平台名称",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_food_ingredient",
                    name = "食材",
                    description = "构成此菜品的主要食材",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_food_cooking_proficiency",
                    name = "熟练度",
                    description = "制作熟练程度",
                    attributeType = "TEXT",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                ),
                AttributeTemplateData(
                    templateId = "tmpl_food_cooking_method",
                    name = "烹饪方法",
                    description = "制作此菜品的推荐方法",
                    attributeType = "IMAGE",
                    defaultValue = null,
                    unit = null,
                    attributeIcon = null,
                    isRequired = 0L
                )
            )

            // 逐条处理属性模板，已存在则更新，避免重复插入
            for (template in attributeTemplates) {
                // A failing template is logged and the loop moves on; the completion flag is still
                // set after the loop, so a template that failed here is not retried on later
                // launches.
                try {
                    // 验证字段类型字符串是否合法
                    if (!FieldTypes.isValidType(template.attributeType)) continue

                    // 检查模板是否已存在
                    val existingTemplate = db.item_attribute_templateQueries
                        .getAttributeTemplateById(template.templateId)
                        .executeAsOneOrNull()

                    if (existingTemplate != null) {
                        // 模板已存在，更新它
                        db.item_attribute_templateQueries.updateAttributeTemplate(
                            name = template.name,
                            description = template.description,
                            attributeType = template.attributeType,
                            defaultValue = template.defaultValue,
                            unit = template.unit,
                            attributeIcon = template.attributeIcon,
                            isRequired = template.isRequired,
                            updatedAt = currentTime,
                            templateId = template.templateId
                        )
                    } else {
                        // 模板不存在，插入新的
                        db.item_attribute_templateQueries.insertAttributeTemplate(
                            template_id = template.templateId,
                            name = template.name,
                            description = template.description,
                            attribute_type = template.attributeType,
                            default_value = template.defaultValue,
                            unit = template.unit,
                            attribute_icon = template.attributeIcon,
                            is_required = template.isRequired,
                            created_at = currentTime,
                            updated_at = currentTime
                        )
                    }
                } catch (itemError: Exception) {
                    LogUtil.error(
                        "FirstRunAPPManager",
                        "处理属性模板失败: ${template.name}",
                        itemError
                    )
                }
            }

            // 标记已初始化
            AppPreferences.setAttributeTemplatesInitialized(true)
        } catch (e: Exception) {
            // Reached when the flag check, opening the database or writing the flag throws; the
            // flag then stays unset and the whole seeding runs again next launch.
            LogUtil.error("FirstRunAPPManager", "初始化属性模板过程异常", e)
        }
    }

    /**
     * 执行ORMlite到SQLDelight的数据迁移
     */
    private suspend fun performOrmLiteMigration() {
        // 检查是否已经完成迁移
        if (AppPreferences.isOrmLiteMigrationCompleted()) {
            return
        }

        // The completion check above sits outside the try, so an exception while reading that
        // preference propagates out of runCriticalTasks instead of being logged here.
        LogUtil.info("DataMigration", "开始ORMlite数据迁移")

        try {
            // 创建一个空的回调实现
            val listener = object : com.tc.recordanything.migration.MigrationListener {
                // Every callback is empty: progress is not reported anywhere, and only the final
                // result below is logged.
                override fun onMigrationStarted(step: String) {}
                override fun onTableProgress(
                    step: String,
                    current: Int
                ) {
                }

                override fun onMigrationFinished(
                    progress: com.tc.recordanything.migration.MigrationProgress
                ) {
                }
            }

            val migrator = com.tc.recordanything.migration.OrmLiteMigrationManager(listener)
            // This method does not write the completion flag itself; a failed result or an
            // exception is only logged and startup continues.
            val result = migrator.migrate()

            if (result.success) {
                LogUtil.info("DataMigration", "ORMlite数据迁移成功: $result")
            } else {
                LogUtil.error("DataMigration", "ORMlite数据迁移失败: ${result.error}")
            }
        } catch (e: Exception) {
            LogUtil.error("DataMigration", "ORMlite数据迁移异常", e)
        }
    }

    /**
     * 执行后台维护任务
     * 这些任务可以在后台线程异步执行，不影响UI显示
     */
    suspend fun runBackgroundTasks() = withContext(Dispatchers.IO) {
        // This is the only place that clears the flag, so a runCriticalTasks call made after this
        // point in the same process returns immediately.
        if (!firstRun) return@withContext
        firstRun = false

        // Order matters: templates are seeded before the image cleanup, which reads template types
        // to decide which attribute values are file paths. triggerAutoReminderUpdate reads
        // preferences outside its try, so an exception there skips the cleanup and the backup
        // check that follow.
        LogUtil.debug("FirstRunAPPManager", "执行后台维护任务...")

        // 初始化属性模板
        initializeAttributeTemplates()

        // 纠正分类的 category_owner_type
        correctCategoryOwnerTypes()

        // 更新所有菜品的 use_record_type
        updateDishUseRecordType()

        // 触发自动提醒更新
        triggerAutoReminderUpdate()

        // 执行冗余图片清理任务
        cleanRedundantImages()

        // 调度所有自动备份（按应用启动触发）
        com.tc.recordanything.migration.backup.AutoBackupScheduler.triggerAppStartCheck()
    }

    /**
     * 执行关键启动任务
     * 这些任务必须在主线程执行或影响UI显示
     */
    suspend fun runCriticalTasks() = withContext(Dispatchers.Main) {
        // Only reads firstRun; if runBackgroundTasks already ran in this process, the cold-launch
        // event, the directory setup and the migration are all skipped.
        if (!firstRun) return@withContext

        // 记录应用冷启动事件
        com.tc.recordanything.services.UsageStatsManager.record("app_cold_launch")

        // Directories are ensured before the migration starts, and both run on the Main dispatcher
        // selected above.
        LogUtil.debug("FirstRunAPPManager", "执行关键启动任务...")

        // 确保数据目录存在
        ensureDirectories()

        // 执行 ORMlite 到 SQLDelight 的数据迁移
        performOrmLiteMigration()
    }

    /**
     * 触发自动提醒更新
     */
    private suspend fun triggerAutoReminderUpdate() {
        // 检查是否需要自动更新提醒
        if (!AppPreferences.isAutoReminderEnabled()) {
            return
        }

        // 检查上次更新时间（使用秒级时间戳）
        val lastUpdateSeconds = AppPreferences.getLastAutoReminderTime()
        // Times are Unix seconds. A stored value of 0 or less always triggers an update;
        // otherwise, with last = 1000 and now = 87400, the difference is 86400, equal to
        // oneDaySeconds, so the update runs, while now = 87399 would skip it.
        val currentTimeSeconds = DateTimeUtils.currentTimeSeconds()
        val oneDaySeconds = 24 * 60 * 60 // 24小时，单位：秒

        // 如果距离上次更新超过24小时，则更新提醒
        if (lastUpdateSeconds <= 0 || (currentTimeSeconds - lastUpdateSeconds) >= oneDaySeconds) {
            try {
                // updateAllReminders logs and swallows its own failures, so this catch only sees
                // errors from storing the time, and the timestamp advances even when rebuilding
                // failed; the next attempt then waits another day.
                updateAllReminders()

                // 更新最后更新时间（秒级时间戳）
                AppPreferences.setLastAutoReminderTime(DateTimeUtils.currentTimeSeconds())
            } catch (e: Exception) {
                LogUtil.error("FirstRunAPPManager", "自动提醒更新失败", e)
            }
        }
    }

    /**
     * 更新所有提醒
     */
    private suspend fun updateAllReminders() {
        // Rebuilds reminders from scratch with a fresh ItemRepository: all existing reminders are
        // removed first, then defaults are created for all items. If creation throws after the
        // removal, the error is logged and reminders stay removed until the next rebuild.
        try {
            // 创建提醒更新器
            val itemRepository = ItemRepository()
            val reminderManager = ReminderManager(itemRepository)

            // 移除所有现有提醒
            reminderManager.removeAllReminders()

            // 创建新的默认提醒
            reminderManager.createDefaultRemindersForAllItems()

            LogUtil.debug("FirstRunAPPManager", "更新所有提醒成功")
        } catch (e: Exception) {
            LogUtil.error("FirstRunAPPManager", "更新所有提醒失败", e)
        }
    }

    /**
     * 更新所有菜品的 use_record_type
     *
     * 在一个事务中完成全部更新操作，如果有一个失败，都会回滚。
     */
    private suspend fun updateDishUseRecordType() {
        // As with the other one-time steps, the flag check is inside the try, so a preference
        // error is logged instead of stopping runBackgroundTasks.
        try {
            // 检查是否已经更新过 use_record_type
            if (AppPreferences.isDishUseRecordTypeUpdated()) {
                LogUtil.debug("FirstRunAPPManager", "菜品类型 use_record_type 已更新过，跳过")
                return
            }

            LogUtil.info("FirstRunAPPManager", "开始更新菜品类型的 use_record_type")

            val db = DatabaseProvider.getDatabase()
            val dishItemType = 1L // 菜品类型
            // The same dish type value and timestamp are passed to all three update statements
            // below; only the last argument changes.
            val currentTime = DateTimeUtils.currentTimeSeconds()

            // 使用事务对所有菜品类型记录执行更新操作，依次以 1、2、3 执行更新语句
            // 如果有一个失败，都会回滚
            db.transaction {
                db.itemQueries.updateUseRecordTypeByItemTypes(dishItemType, currentTime, 1L)
                db.itemQueries.updateUseRecordTypeByItemTypes(dishItemType, currentTime, 2L)
                db.itemQueries.updateUseRecordTypeByItemTypes(dishItemType, currentTime, 3L)
            }

            // The flag is set only after the transaction block returns, so a rollback leaves it
            // unset and the whole update is attempted again next launch.
            LogUtil.info("FirstRunAPPManager", "菜品类型 use_record_type 更新完成")

            // 标记已更新
            AppPreferences.setDishUseRecordTypeUpdated(true)
        } catch (e: Exception) {
            LogUtil.error("FirstRunAPPManager", "更新菜品类型 use_record_type 失败", e)
        }
    }

    /**
     * 属性模板数据类
     */
    data class AttributeTemplateData(
        val templateId: String,
        val name: String,
        val description: String,
        val attributeType: String,
        val defaultValue: String?,
        val unit: String?,
        val attributeIcon: String?,
        val isRequired: Long
    )
}
