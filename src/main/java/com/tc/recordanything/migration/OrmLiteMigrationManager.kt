/*
 * Moves data from the legacy ORMLite database into the current store, and can also summarise that
 * legacy data without migrating it. Every public entry point switches to Dispatchers.IO. migrate
 * is a fixed-option call to migrateFromLegacy, which checks the completion flag, checks that old
 * data exists, reads it, optionally copies images into a timestamped cache folder, hands
 * everything to CommonMigrationCoordinator, deletes the folder and finally sets the flag. The
 * ORMLite completion flag in AppPreferences is state shared across calls: inspectOldData reports
 * it, and migrateFromLegacy both reads it as a gate and writes it.
 */
package com.tc.recordanything.migration

import android.content.Context
import app.migration.MigrationResult
import app.migration.OldDatabaseData
import com.tc.recordanything.presenter.viewmodel.AppPreferences
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.view.ReminderApplication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ORMlite迁移管理器
 * 
 * 负责从ORMLite版本数据库迁移到当前版本
 * 
 * 迁移流程:
 * 1. 检查是否已迁移完成(避免重复迁移)
 * 2. 检查旧数据库文件是否存在
 * 3. 读取旧数据库数据
 * 4. 迁移图片文件(旧路径→新路径)
 * 5. 转换数据格式并写入新数据库
 * 6. 清理临时文件
 * 7. 标记迁移完成
 * 
 * @param progressCallback 迁移进度回调(可选)
 */
class OrmLiteMigrationManager(
    private val progressCallback: MigrationListener?
) {
    
    /**
     * Taken from the application singleton at construction, so the application instance must exist
     * before this manager is created.
     */
    private val context: Context = ReminderApplication.getInstance()
    /**
     * One reader serves the existence check, the full read and the image copy.
     */
    private val oldDataReader = LegacyDataMigrator(context)
    
    /**
     * 检查是否存在旧版本数据库
     */
    suspend fun hasOldData(): Boolean = withContext(Dispatchers.IO) {
        oldDataReader.hasLegacyDatabase()
    }

    /**
     * 扫描旧数据概要
     */
    suspend fun inspectOldData(): LegacyMigrationSummary = withContext(Dispatchers.IO) {
        // Any exception thrown here is reported as a summary with hasOldDatabase false and the
        // message, rather than being rethrown.
        try {
            // Existence is checked directly on this database file name, independently of
            // hasLegacyDatabase.
            val dbPath = context.getDatabasePath("product_reminder.db")
            val migrationCompleted = AppPreferences.isOrmLiteMigrationCompleted()
            if (!dbPath.exists()) {
                return@withContext LegacyMigrationSummary(
                    hasOldDatabase = false,
                    oldDatabasePath = dbPath.absolutePath,
                    migrationCompleted = migrationCompleted
                )
            }

            // readOldData catches its own exceptions and returns null, so a read failure surfaces
            // here as a summary with size, timestamp and an error message, not through the catch
            // block.
            val oldData = readOldData() ?: return@withContext LegacyMigrationSummary(
                hasOldDatabase = true,
                oldDatabasePath = dbPath.absolutePath,
                oldDatabaseSizeBytes = dbPath.length(),
                oldDatabaseLastModified = dbPath.lastModified(),
                migrationCompleted = migrationCompleted,
                errorMessage = "旧数据库读取失败，请导出日志后联系支持"
            )

            // Counts records whose image field is non-blank, whether or not the file is still
            // there; for example, 3 products with barcode images and 2 dishes with images give 5.
            val referencedImages = oldData.products.count { !it.barCodeImgUrl.isNullOrBlank() } +
                    oldData.dishes.count { !it.dishImgPath.isNullOrBlank() }
            // Only paths that currently exist as regular files count, and their sizes are summed
            // below.
            val availableImages = oldData.oldImagePaths
                .map { File(it) }
                .filter { it.exists() && it.isFile }
            LegacyMigrationSummary(
                hasOldDatabase = true,
                oldDatabasePath = dbPath.absolutePath,
                oldDatabaseSizeBytes = dbPath.length(),
                oldDatabaseLastModified = dbPath.lastModified(),
                categoryCount = oldData.categories.size,
                productCount = oldData.products.size,
                dishCount = oldData.dishes.size,
                usageRecordCount = oldData.records.size,
                referencedImageCount = referencedImages,
                availableImageCount = availableImages.size,
                availableImageSizeBytes = availableImages.sumOf { it.length() },
                migrationCompleted = migrationCompleted
            )
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "扫描旧数据概要失败", e)
            LegacyMigrationSummary(
                hasOldDatabase = false,
                migrationCompleted = AppPreferences.isOrmLiteMigrationCompleted(),
                errorMessage = "扫描失败: ${e.message}"
            )
        }
    }
    
    /**
     * 执行数据迁移
     * 
     * @return MigrationResult 迁移结果
     */
    suspend fun migrate(): MigrationResult = withContext(Dispatchers.IO) {
        // Positional arguments: a one-time run that copies images and sets the completion flag on
        // success.
        migrateFromLegacy(
            LegacyMigrationOptions(
                /* allowRepeat = */ false,
                /* migrateImages = */ true,
                /* markCompletedOnSuccess = */ true
            )
        )
    }
    
    suspend fun migrateFromLegacy(options: LegacyMigrationOptions): MigrationResult = withContext(Dispatchers.IO) {
        LogUtil.logger.info("DataMigration", "开始Android平台ORMlite数据迁移(手动), allowRepeat=${options.allowRepeat}, migrateImages=${options.migrateImages}")
        
        // Any exception thrown in the steps below becomes a failure result, and the completion
        // flag is not set in that case.
        try {
            // Step 1: 检查是否已迁移完成
            if (!options.allowRepeat && AppPreferences.isOrmLiteMigrationCompleted()) {
                LogUtil.logger.info("DataMigration", "ORMlite迁移已完成，跳过")
                return@withContext MigrationResult(
                    success = true,
                    skipped = true,
                    message = "迁移已完成"
                )
            }
            
            // Step 2: 检查旧数据
            progressCallback?.onMigrationStarted("检查旧版本数据")
            
            if (!hasOldData()) {
                LogUtil.logger.info("DataMigration", "未找到旧版本数据，跳过迁移")
                // Without allowRepeat, missing data still sets the flag, so later normal runs
                // return at step 1. A repeat run leaves the flag unchanged.
                if (!options.allowRepeat) {
                    AppPreferences.setOrmLiteMigrationCompleted(true)
                }
                return@withContext MigrationResult(
                    success = true,
                    skipped = true,
                    message = "未找到旧版本数据"
                )
            }
            
            // Step 3: 读取旧数据库数据
            progressCallback?.onMigrationStarted("读取旧版本数据")
            
            val oldData = readOldData()
            // Null only when the read threw, already logged inside readOldData. The flag stays
            // unset, so a later run tries again.
            if (oldData == null) {
                LogUtil.logger.error("DataMigration", "旧版本数据读取失败，终止迁移")
                return@withContext MigrationResult(
                    success = false,
                    error = "旧版本数据读取失败，请分享日志后反馈"
                )
            }
            
            // Empty old data is handled like missing data: skipped, and flagged complete unless
            // repeating.
            if (oldData.isEmpty()) {
                LogUtil.logger.warn("DataMigration", "旧版本数据为空，跳过迁移")
                if (!options.allowRepeat) {
                    AppPreferences.setOrmLiteMigrationCompleted(true)
                }
                return@withContext MigrationResult(
                    success = true,
                    skipped = true,
                    message = "旧版本数据为空"
                )
            }
            
            LogUtil.logger.debug("DataMigration", "读取到旧数据: ${oldData.categories.size}分类, ${oldData.products.size}产品, ${oldData.dishes.size}菜品, ${oldData.records.size}记录, ${oldData.oldImagePaths.size}图片")
            
            // Step 4: 迁移图片文件
            progressCallback?.onMigrationStarted("迁移图片文件")
            
            // 创建临时目录用于图片迁移
            val tempDir = createTempDir()
            // Maps old image paths to copies in tempDir. With migrateImages false the map is
            // empty, but the folder is still created and deleted.
            val imagePathMap = if (options.migrateImages) {
                oldDataReader.copyImagesToTempDir(oldData.oldImagePaths, tempDir)
            } else {
                emptyMap()
            }
            
            LogUtil.logger.debug("DataMigration", "图片迁移完成: ${imagePathMap.size}个文件")
            
            // Step 5: 转换数据并写入新数据库
            progressCallback?.onMigrationStarted("转换和写入数据")
            
            // allowRepeat is passed through so the coordinator knows this may be a second run over
            // the same data.
            val migrationResult = CommonMigrationCoordinator.migrateData(
                oldData, imagePathMap, options.allowRepeat, progressCallback
            )
            
            // An unsuccessful coordinator result is returned unchanged, and the completion flag
            // stays unset.
            if (!migrationResult.success) {
                return@withContext migrationResult
            }
            
            // Step 6: 清理临时文件
            progressCallback?.onMigrationStarted("清理临时文件")
            deleteTempFile(tempDir)
            
            // Step 7: 标记迁移完成
            if (options.markCompletedOnSuccess) {
                // Controlled separately from allowRepeat, so a repeat run can still set the flag
                // when asked.
                AppPreferences.setOrmLiteMigrationCompleted(true)
            }
            
            LogUtil.logger.info("DataMigration", "Android平台迁移完成")
            // The coordinator's own result is returned, keeping its counts and message.
            migrationResult
            
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "Android平台迁移失败", e)
            MigrationResult(
                success = false,
                error = "迁移失败: ${e.message}"
            )
        }
    }

    /**
     * 读取旧数据库数据
     */
    suspend fun readOldData(): OldDatabaseData? = withContext(Dispatchers.IO) {
        try {
            // Exceptions are logged and turned into null, which both inspectOldData and
            // migrateFromLegacy treat as a read failure.
            oldDataReader.readAllLegacyData()
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "读取旧数据失败", e)
            null
        }
    }
    
    /**
     * 创建临时目录
     */
    private fun createTempDir(): File {
        // The millisecond timestamp gives each run its own folder under the app cache.
        val tempDir = File(context.cacheDir, "migration_temp_${System.currentTimeMillis()}")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        return tempDir
    }
    
    /**
     * 删除临时文件
     */
    private fun deleteTempFile(tempDir: File) {
        // Cleanup errors are only logged as warnings, so a failed delete never turns a finished
        // migration into a failure.
        try {
            if (tempDir.exists()) {
                tempDir.deleteRecursively()
                LogUtil.logger.debug("DataMigration", "临时文件清理完成")
            }
        } catch (e: Exception) {
            LogUtil.logger.warnWithThrowable("DataMigration", "清理临时文件失败", e)
        }
    }
}
