/*
 * Decodes old-version JSON exports into lists of category, dish, product and usage-record models,
 * one method per kind. Every method logs before and after decoding. Each one turns any exception
 * into a logged error and an empty list, so a caller cannot tell a failed parse from an empty
 * export. Only parseProducts alters what it decoded.
 */
package app.migration

import com.tc.recordanything.migration.model.V1Dish
import com.tc.recordanything.migration.model.V1Product
import com.tc.recordanything.migration.model.V1ProductCategory
import com.tc.recordanything.migration.model.V1ProductUsedRecord
import com.tc.recordanything.util.log.LogUtil
import kotlinx.serialization.json.Json

/**
 * V1数据JSON解析器
 */
class V1DataParser {
    
    /**
     * These are the same settings as the backup importer's instance, except isLenient is left at
     * its default, which is also false.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
    }
    
    /**
     * 解析分类数据
     */
    fun parseCategories(jsonContent: String): List<V1ProductCategory> {
        return try {
            LogUtil.logger.debug("DataMigration", "开始解析分类JSON数据")
            val categories = json.decodeFromString<List<V1ProductCategory>>(jsonContent)
            LogUtil.logger.debug("DataMigration", "分类JSON解析完成: ${categories.size}个")
            categories
        } catch (e: Exception) {
            // The error log with the throwable is the only trace of the failure, because the
            // caller receives an ordinary empty list.
            LogUtil.logger.errorWithThrowable("DataMigration", "分类JSON解析失败", e)
            emptyList()
        }
    }
    
    /**
     * 解析菜品数据
     */
    fun parseDishes(jsonContent: String): List<V1Dish> {
        return try {
            LogUtil.logger.debug("DataMigration", "开始解析菜品JSON数据")
            val dishes = json.decodeFromString<List<V1Dish>>(jsonContent)
            LogUtil.logger.debug("DataMigration", "菜品JSON解析完成: ${dishes.size}个")
            dishes
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "菜品JSON解析失败", e)
            emptyList()
        }
    }
    
    /**
     * 解析产品数据
     */
    fun parseProducts(jsonContent: String): List<V1Product> {
        return try {
            LogUtil.logger.debug("DataMigration", "开始解析产品JSON数据")
            // After decoding, names are fixed in place on the decoded objects. A null, empty or
            // whitespace-only productName is replaced by the default name, so later steps always
            // see a non-blank name.
            val products = json.decodeFromString<List<V1Product>>(jsonContent)
            
            // 数据清洗
            products.forEach { product ->
                // 名称为空时使用默认名称
                if (product.productName.isNullOrBlank()) product.productName = "未命名产品"
            }
            
            LogUtil.logger.debug("DataMigration", "产品JSON解析完成: ${products.size}个")
            products
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "产品JSON解析失败", e)
            emptyList()
        }
    }
    
    /**
     * 解析使用记录
     */
    fun parseUsageRecords(jsonContent: String): List<V1ProductUsedRecord> {
        return try {
            LogUtil.logger.debug("DataMigration", "开始解析使用记录JSON数据")
            val records = json.decodeFromString<List<V1ProductUsedRecord>>(jsonContent)
            LogUtil.logger.debug("DataMigration", "使用记录JSON解析完成: ${records.size}个")
            records
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "使用记录JSON解析失败", e)
            emptyList()
        }
    }
}
