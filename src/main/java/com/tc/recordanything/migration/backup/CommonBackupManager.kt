package com.tc.recordanything.migration.backup

import app.cash.sqldelight.db.QueryResult
import com.tc.recordanything.migration.DataMigrator
import com.tc.recordanything.migration.FileOperations
import com.tc.recordanything.migration.model.BackupConfig
import com.tc.recordanything.migration.model.BackupFileInfo
import com.tc.recordanything.migration.model.BackupManifest
import com.tc.recordanything.migration.model.BackupUserPreference
import com.tc.recordanything.migration.model.DataSummary
import com.tc.recordanything.migration.model.TableInfo
import com.tc.recordanything.migration.model.toBackupAttributeTemplate
import com.tc.recordanything.migration.model.toBackupDishCartItem
import com.tc.recordanything.migration.model.toBackupDishOrder
import com.tc.recordanything.migration.model.toBackupDishOrderItem
import com.tc.recordanything.migration.model.toBackupItem
import com.tc.recordanything.migration.model.toBackupItemAttribute
import com.tc.recordanything.migration.model.toBackupItemCategory
import com.tc.recordanything.migration.model.toBackupItemTag
import com.tc.recordanything.migration.model.toBackupItemType
import com.tc.recordanything.migration.model.toBackupReminderSet
import com.tc.recordanything.migration.model.toBackupReminderTemplate
import com.tc.recordanything.migration.model.toBackupTag
import com.tc.recordanything.migration.model.toBackupUsageRecord
import com.tc.recordanything.migration.backup.performBackup as runBackup
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.FileUtils
import com.tc.recordanything.util.log.LogUtil
import database.DatabaseProvider
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import product.Database
import product.Tag
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 常规备份管理器：把 14 张表各写成一个 JSON（表名.json），加上 manifest.json 和 images/item 下的
 * 图片，打包为 filesDir/backup 下的 `<前缀>_yyyyMMdd_HHmmss.zip`。恢复由 dataMigrator 负责。
 */
class CommonBackupManager(
    private val database: Database,
    internal val fileOperations: FileOperations,
    internal val dataMigrator: DataMigrator
) : BackupRunner {

    private val json = Json { encodeDefaults = true }

    /**
     * Counts of what one backup wrote; tables lists every JSON file with its row count.
     */
    internal data class BackupData(
        val itemCount: Int,
        val categoryCount: Int,
        val recordCount: Int,
        val attributeCount: Int,
        val imageCount: Int,
        val tables: List<TableInfo>
    )

    override suspend fun performBackup(config: BackupConfig, backupListener: BackupListener?): BackupResult2 =
        runBackup(config, backupListener)

    /**
     * Lists the zip files in the backup directory, newest first.
     */
    override suspend fun listBackups(): List<BackupFileInfo> = withContext(Dispatchers.IO) {
        val files = File(AppFiles.getBackupDir().path).listFiles { f -> f.isFile && f.name.endsWith(".zip", true) }
        files.orEmpty().map { f ->
            BackupFileInfo(
                fileName = f.name,
                filePath = f.absolutePath,
                fileSize = FileUtils.formatFileSize(f.length()),
                backupTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(f.lastModified())),
                dataVersion = if (f.name.startsWith("V2_")) "V2" else "V1"
            )
        }.sortedWith(BackupTimeComparator())
    }

    /**
     * Writes one `<Table>.json` per table into tempRootPath and, if wanted, the item images.
     */
    internal suspend fun buildBackupData(
        tempRootPath: String,
        config: BackupConfig,
        progressListener: BackupListener?
    ): BackupData = withContext(Dispatchers.IO) {
        val tables = mutableListOf<TableInfo>()
        val now = System.currentTimeMillis() / 1000
        fun <T> write(table: String, rows: List<T>, encode: (List<T>) -> String): Int {
            progressListener?.onStatus("导出 $table")
            File(tempRootPath, "$table.json").writeText(encode(rows))
            tables.add(TableInfo(table, rows.size, now))
            return rows.size
        }
        val items = write("Item", database.itemQueries.getAllItems().executeAsList().map { it.toBackupItem() }) { json.encodeToString(it) }
        val categories = write("ItemCategory", database.item_categoryQueries.getAllItemCategories().executeAsList().map { it.toBackupItemCategory() }) { json.encodeToString(it) }
        val records = if (config.includeUsageRecords) {
            write("UsageRecord", database.usage_recordQueries.getAllUsageRecords().executeAsList().map { it.toBackupUsageRecord() }) { json.encodeToString(it) }
        } else 0
        val attributes = write("ItemAttribute", database.item_attributeQueries.getAllItemAttributes().executeAsList().map { it.toBackupItemAttribute() }) { json.encodeToString(it) }
        write("AttributeTemplate", database.item_attribute_templateQueries.getAllAttributeTemplates().executeAsList().map { it.toBackupAttributeTemplate() }) { json.encodeToString(it) }
        write("ItemType", database.item_typeQueries.getAllItemTypes().executeAsList().map { it.toBackupItemType() }) { json.encodeToString(it) }
        write("Tag", queryAll("SELECT id, tag_id, name, color, created_at, updated_at FROM Tag") {
            Tag(it.getLong(0)!!, it.getString(1)!!, it.getString(2)!!, it.getString(3), it.getLong(4)!!, it.getLong(5)!!).toBackupTag()
        }) { json.encodeToString(it) }
        write("ItemTag", database.item_tagQueries.getAllItemTags().executeAsList().map { it.toBackupItemTag() }) { json.encodeToString(it) }
        write("ReminderTemplate", database.reminder_templateQueries.getAllReminderTemplates().executeAsList().map { it.toBackupReminderTemplate() }) { json.encodeToString(it) }
        write("ReminderSetting", database.reminder_settingQueries.getAllReminderSettings().executeAsList().map { it.toBackupReminderSet() }) { json.encodeToString(it) }
        write("UserPreference", queryAll("SELECT key, value, type FROM UserPreference") {
            BackupUserPreference(it.getString(0)!!, it.getString(1)!!, it.getString(2)!!)
        }) { json.encodeToString(it) }
        write("DishCartItem", database.dishCartItemQueries.getAllCartItems().executeAsList().map { it.toBackupDishCartItem() }) { json.encodeToString(it) }
        write("DishOrder", database.dishOrderQueries.getAllOrders().executeAsList().map { it.toBackupDishOrder() }) { json.encodeToString(it) }
        write("DishOrderItem", database.dishOrderItemQueries.getAllOrderItems().executeAsList().map { it.toBackupDishOrderItem() }) { json.encodeToString(it) }
        val images = if (config.includeImages) exportImageFiles(PlatformFile(tempRootPath), progressListener) else 0
        BackupData(items, categories, records, attributes, images, tables)
    }

    /**
     * Tag and UserPreference have no select-all query, so they are read straight from the driver.
     */
    private fun <T : Any> queryAll(sql: String, map: (app.cash.sqldelight.db.SqlCursor) -> T): List<T> =
        DatabaseProvider.driver.executeQuery(null, sql, { cursor ->
            val rows = mutableListOf<T>()
            while (cursor.next().value) rows.add(map(cursor))
            QueryResult.Value(rows)
        }, 0).value

    internal fun writeBackupManifest(backupData: BackupData, tempRootPath: String, config: BackupConfig) {
        val manifest = BackupManifest(
            dataVersion = "V2",
            backupTime = System.currentTimeMillis() / 1000,
            dataSummary = DataSummary(
                totalItems = backupData.itemCount,
                totalCategories = backupData.categoryCount,
                totalUsageRecords = backupData.recordCount,
                totalAttributes = backupData.attributeCount,
                totalImages = backupData.imageCount
            ),
            tables = backupData.tables
        )
        File(tempRootPath, "manifest.json").writeText(json.encodeToString(manifest))
        LogUtil.d("tag_backup", "备份清单已写入: $manifest, 配置: $config")
    }

    /**
     * Returns the target zip path in the backup directory; the zip itself is written by pack.
     */
    internal fun createZipFile(config: BackupConfig, backupData: BackupData): String {
        val dir = File(AppFiles.getBackupDir().path).apply { mkdirs() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        LogUtil.d("tag_backup", "创建备份文件: ${config.backupFilePrefix}_$stamp.zip, 表数量: ${backupData.tables.size}")
        return File(dir, "${config.backupFilePrefix}_$stamp.zip").absolutePath
    }
}
