/*
 * Reads the legacy ORMLite database through DatabaseHelper and turns its categories, products,
 * dishes and usage records into V1 model objects, then finds which image files named by products
 * and dishes really exist on disk. readAllLegacyData runs the four table reads, then hands
 * products and dishes to collectValidImagePaths, which resolves each path against two folders
 * under the app's external Pictures directory. copyImagesToTempDir is a separate step that copies
 * those absolute paths into a temporary folder and maps each old path to its copy. Each read
 * catches its own exceptions and yields an empty list, so one failing table leaves the others
 * readable.
 */
package com.tc.recordanything.migration

import android.content.Context
import android.os.Environment
import app.migration.OldDatabaseData
import com.tc.recordanything.db.DatabaseHelper
import com.tc.recordanything.db.dao.Dish
import com.tc.recordanything.db.dao.Product
import com.tc.recordanything.db.dao.ProductCategory
import com.tc.recordanything.db.dao.ProductUsedRecord
import com.tc.recordanything.migration.model.V1Dish
import com.tc.recordanything.migration.model.V1Product
import com.tc.recordanything.migration.model.V1ProductCategory
import com.tc.recordanything.migration.model.V1ProductUsedRecord
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import java.io.File

class LegacyDataMigrator(private val context: Context) {

    companion object {
        /**
         * Subfolders of the app's external Pictures directory that hold legacy images; for
         * relative names the product folder is searched before the dishes folder.
         */
        private const val PICTURES_PRODUCT_IMG_DIR = "product_img"
        private const val PICTURES_DISHES_IMG_DIR = "dishes_img"
    }

    /**
     * Only checks that the database file exists at the app's database path; it doesn't open the
     * file. Any exception during the lookup is logged and reported as false.
     */
    fun hasLegacyDatabase(): Boolean {
        return try {
            val databasePath = context.getDatabasePath("product_reminder.db")
            val exists = databasePath.exists()
            LogUtil.logger.debug("DataMigration", "旧数据库存在: $exists, 路径: ${databasePath.absolutePath}")
            exists
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "检查旧数据库存在性失败", e)
            false
        }
    }

    /**
     * If getExternalFilesDir returns null, File(null, imageDir) behaves like File(imageDir),
     * giving a path relative to the working directory.
     */
    fun getLegacyImageDir(imageDir: String, context: Context): File {
        return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageDir)
    }

    /**
     * Products contribute barCodeImgUrl and dishes contribute dishImgPath; null or blank values
     * are skipped. A path counts only if it resolves to an existing regular file, and the result
     * is a set of absolute paths, so two records naming the same file give one entry.
     */
    fun collectValidImagePaths(products: List<V1Product>, dishes: List<V1Dish>): Set<String> {
        val validPaths = mutableSetOf<String>()

        val productImgDir = getLegacyImageDir(PICTURES_PRODUCT_IMG_DIR, context)
        val dishesImgDir = getLegacyImageDir(PICTURES_DISHES_IMG_DIR, context)

        LogUtil.logger.debug("DataMigration", "旧产品图片目录: ${productImgDir.absolutePath}")
        LogUtil.logger.debug("DataMigration", "旧菜品图片目录: ${dishesImgDir.absolutePath}")

        products.forEach { product ->
            val path = product.barCodeImgUrl?.takeIf { it.isNotBlank() }
            path?.let {
                LogUtil.logger.debug("DataMigration", "处理产品图片路径: $it")
                // Both folders are searched even for product images, so a product image stored
                // under dishes_img is still found.
                val file = resolveImageFile(it, productImgDir, dishesImgDir)
                if (file != null && file.exists() && file.isFile) {
                    validPaths.add(file.absolutePath)
                    LogUtil.logger.debug("DataMigration", "找到有效产品图片: ${file.absolutePath}")
                } else {
                    LogUtil.logger.warn("DataMigration", "产品图片不存在或无效: $it, 文件: $file")
                }
            } ?: LogUtil.logger.debug("DataMigration", "产品图片路径为空或null: ${product.productName}")
        }

        // Same rule as for products; because the product folder is searched first, a dish image
        // name that also exists in product_img resolves to the product copy.
        dishes.forEach { dish ->
            val path = dish.dishImgPath?.takeIf { it.isNotBlank() }
            path?.let {
                LogUtil.logger.debug("DataMigration", "处理菜品图片路径: $it")
                val file = resolveImageFile(it, productImgDir, dishesImgDir)
                if (file != null && file.exists() && file.isFile) {
                    validPaths.add(file.absolutePath)
                    LogUtil.logger.debug("DataMigration", "找到有效菜品图片: ${file.absolutePath}")
                } else {
                    LogUtil.logger.warn("DataMigration", "菜品图片不存在或无效: $it, 文件: $file")
                }
            } ?: LogUtil.logger.debug("DataMigration", "菜品图片路径为空或null: ${dish.dishName}")
        }

        LogUtil.logger.debug("DataMigration", "总共找到 ${validPaths.size} 个有效图片文件")
        validPaths.forEach { LogUtil.logger.debug("DataMigration", "有效图片: $it") }

        return validPaths
    }

    // Absolute paths must name an image file; relative names are looked up in the legacy image dirs.
    private fun resolveImageFile(path: String, productDir: File, dishesDir: File): File? {
        // Any exception while building or checking the file is logged and turned into null, so one
        // bad path never stops the loop in the caller.
        return try {
            val file = when {
                path.startsWith("/") -> File(path)
                else -> {
                    // Lookup order for a relative name is the product folder, then the dishes
                    // folder, then the name as given against the working directory; the first
                    // existing regular file returns directly from the function and skips the
                    // suffix check below.
                    val productFile = File(productDir, path)
                    if (productFile.exists() && productFile.isFile) return productFile
                    else {
                        val dishesFile = File(dishesDir, path)
                        if (dishesFile.exists() && dishesFile.isFile) return dishesFile
                        else {
                            val currentDir = File(path)
                            // When no candidate exists, the when yields null and the check below
                            // turns that into a null result.
                            if (currentDir.exists() && currentDir.isFile) return currentDir else null
                        }
                    }
                }
            }

            // Reached only for absolute paths or the null case: the file must be an existing
            // regular file with an image suffix, so "/x/a.BMP" passes while "/x/a.txt" gives null.
            if (file != null && file.isFile && isImageFileName(file.name)) {
                file
            } else {
                null
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "解析图片文件路径失败: $path", e)
            null
        }
    }

    /**
     * Lower-cases the name before matching; unlike ImageFileUtils.isImageFileName, this check also
     * accepts ".bmp".
     */
    private fun isImageFileName(fileName: String): Boolean {
        val lowerName = fileName.lowercase()
        return lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ||
                lowerName.endsWith(".png") || lowerName.endsWith(".webp") ||
                lowerName.endsWith(".gif") || lowerName.endsWith(".bmp")
    }

    /**
     * Each source is copied under its normalized name into tempDir, so two sources that normalize
     * to the same name share one target: the first is copied and the later one is mapped to that
     * same file without copying. Missing sources and failed copies are logged and left out of the
     * returned map.
     */
    fun copyImagesToTempDir(
        oldImagePaths: Set<String>,
        tempDir: File
    ): Map<String, String> {
        val migratedPaths = mutableMapOf<String, String>()

        // If the folder can't be created, each copy below fails inside its own try and that path
        // is simply left out of the map.
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }

        oldImagePaths.forEach { oldPath ->
            try {
                val srcFile = File(oldPath)
                if (srcFile.exists()) {
                    val rawOldImageName = srcFile.name
                    val fileName = normalizeFileName(rawOldImageName)
                    val targetFile = File(tempDir, fileName)

                    // copyTo with overwrite=false would throw on an existing target; checking
                    // first lets a re-run or a name clash reuse the existing copy.
                    if (!targetFile.exists()) {
                        srcFile.copyTo(targetFile, overwrite = false)
                        LogUtil.logger.debug("DataMigration", "图片复制到临时目录: $oldPath -> ${targetFile.absolutePath}")
                    } else {
                        LogUtil.logger.debug("DataMigration", "临时文件已存在: ${targetFile.absolutePath}")
                    }

                    // Mapped whether or not a copy was made, so every existing source gets an
                    // entry pointing into tempDir.
                    migratedPaths[oldPath] = targetFile.absolutePath
                } else {
                    LogUtil.logger.warn("DataMigration", "源图片文件不存在: $oldPath")
                }
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("DataMigration", "图片复制失败: $oldPath", e)
            }
        }

        LogUtil.logger.debug("DataMigration", "图片迁移完成: ${migratedPaths.size} 个文件")
        return migratedPaths
    }

    /**
     * Image collection has to run after the reads because it needs the product and dish lists; if
     * those reads failed, the lists are empty and no image paths are found.
     */
    fun readAllLegacyData(): OldDatabaseData {
        LogUtil.logger.info("DataMigration", "开始读取Android ORMlite数据")
        // One helper instance is fetched here and shared by all four table readers.
        val helper = DatabaseHelper.instance

        val categories = readCategories(helper)
        val products = readProducts(helper)
        val dishes = readDishes(helper)
        val usedRecords = readUsedRecords(helper)
        val validImagePaths = collectValidImagePaths(products, dishes)

        return OldDatabaseData(
            categories = categories,
            products = products,
            dishes = dishes,
            records = usedRecords,
            oldImagePaths = validImagePaths
        )
    }

    /**
     * Copies every field as-is; unlike the other readers, no date values are converted here.
     */
    private fun readCategories(helper: DatabaseHelper): List<V1ProductCategory> {
        return try {
            val legacyCategories = helper.getDao(ProductCategory::class.java)
                .queryForAll()
            val v1Categories = legacyCategories.map { c ->
                V1ProductCategory(
                    id = c.id,
                    categoryId = c.categoryId,
                    name = c.name,
                    updateTime = c.updateTime,
                    createTime = c.createTime,
                    parentId = c.parentId,
                    level = c.level,
                    categoryType = c.categoryType
                )
            }
            LogUtil.logger.debug("DataMigration", "读取到 ${v1Categories.size} 个分类")
            v1Categories
        } catch (e: Exception) {
            // Because the mapping runs inside the try, a failure on any row discards the whole
            // table, not just that row.
            LogUtil.logger.errorWithThrowable("DataMigration", "读取分类数据失败", e)
            emptyList()
        }
    }

    private fun readDishes(helper: DatabaseHelper): List<V1Dish> {
        return try {
            val legacyDishes = helper.getDao(Dish::class.java)
                .queryForAll()

            // Dates arrive as Date objects; their millisecond time is divided by 1000 before
            // formatting, and integer division drops the remainder, so 5999 ms becomes 5 s. A null
            // date passes null on to formatDateTime.
            val v1Dishes = legacyDishes.map { d ->
                V1Dish(
                    id = d.id,
                    dishName = d.getDishName(),
                    description = d.getDescription(),
                    cookDesc = d.cookDesc,
                    dishId = d.getDishId(),
                    createTime = DateTimeUtils.formatDateTime(
                        d.createTime?.time?.div(1000)
                    ),
                    updateTime = DateTimeUtils.formatDateTime(
                        d.updateTime?.time?.div(1000)
                    ),
                    dishType = d.dishType,
                    dishCategory = d.dishCategory,
                    proficiencyLevel = d.proficiencyLevel,
                    dishImgPath = d.getDishImgPath(),
                    favorite = d.favorite,
                    price = d.price
                )
            }
            LogUtil.logger.debug("DataMigration", "读取到 ${v1Dishes.size} 个菜品")
            v1Dishes
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "读取菜品数据失败", e)
            emptyList()
        }
    }

    private fun readProducts(helper: DatabaseHelper): List<V1Product> {
        return try {
            val legacyProducts = helper.getDao(
                Product::class.java
            ).queryForAll()

            // The five Date fields are converted to seconds the same way dishes are, while
            // updateTime and createTime are copied without conversion.
            val v1Products = legacyProducts.map { p ->
                V1Product(
                    id = p.id,
                    productName = p.productName,
                    barCode = p.barCode,
                    barCodeImgUrl = p.barCodeImgUrl,
                    productCategoryId = p.productCategoryId,
                    purchaseDate = DateTimeUtils.formatDateTime(
                        p.purchaseDate?.time?.div(1000)
                    ),
                    productDate = DateTimeUtils.formatDateTime(
                        p.productDate?.time?.div(1000)
                    ),
                    expirationDate = DateTimeUtils.formatDateTime(
                        p.expirationDate?.time?.div(1000)
                    ),
                    reminderDate = DateTimeUtils.formatDateTime(
                        p.reminderDate?.time?.div(1000)
                    ),
                    openDate = DateTimeUtils.formatDateTime(
                        p.openDate?.time?.div(1000)
                    ),
                    description = p.description,
                    updateTime = p.updateTime,
                    createTime = p.createTime,
                    quantity = p.quantity,
                    quantityUnit = p.quantityUnit,
                    quantityUsed = p.quantityUsed,
                    batchNumber = p.batchNumber,
                    status = p.status,
                    location = p.location,
                    locationCategoryId = p.locationCategoryId,
                    storageMethod = p.storageMethod,
                    price = p.price,
                    productType = p.productType
                )
            }
            LogUtil.logger.debug("DataMigration", "读取到 ${v1Products.size} 个产品")
            v1Products
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "读取产品数据失败", e)
            emptyList()
        }
    }

    private fun readUsedRecords(helper: DatabaseHelper): List<V1ProductUsedRecord> {
        return try {
            val legacyRecords = helper.getDao(
                ProductUsedRecord::class.java
            ).queryForAll()

            // Each record embeds a reduced V1Product holding only id, name, barcode and batch
            // number, with every other field left at its constructor default; a record with no
            // product gets null.
            val v1Records = legacyRecords.map { r ->
                V1ProductUsedRecord(
                    id = r.id,
                    product = r.product?.let { p ->
                        V1Product(
                            id = p.id,
                            productName = p.productName,
                            barCode = p.barCode,
                            batchNumber = p.batchNumber
                        )
                    },
                    barCode = r.barCode,
                    quantityUnit = r.quantityUnit,
                    usedQuantity = r.usedQuantity,
                    createTime = DateTimeUtils.formatDateTime(
                        r.createTime?.time?.div(1000)
                    )
                )
            }
            LogUtil.logger.debug("DataMigration", "读取到 ${v1Records.size} 个使用记录")
            v1Records
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "读取使用记录失败", e)
            emptyList()
        }
    }
}
