/*
 * Opens the app's SQLite database through ORMLite as one shared helper and declares the five
 * entity classes it stores. When the database file is first created, onCreate makes a table for
 * each entity, while onUpgrade only logs the version change. A separate routine looks up each
 * entity's table in sqlite_master and creates only the missing ones. In that routine
 * getEntityClass supplies the class list and getTableName the name to search for. Cached DAOs are
 * kept in a map that is emptied when the helper closes.
 */
package com.tc.recordanything.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTable
import com.j256.ormlite.table.TableUtils
import com.tc.recordanything.db.dao.ChatMessageRecord
import com.tc.recordanything.db.dao.Dish
import com.tc.recordanything.db.dao.Product
import com.tc.recordanything.db.dao.ProductCategory
import com.tc.recordanything.db.dao.ProductUsedRecord
import com.tc.recordanything.util.log.LogUtil
import appcontext.AppContextHolder
import java.sql.SQLException

/**
 * 数据库帮助类
 */
class DatabaseHelper private constructor(context: Context) :
    OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Cache keyed by string; close() empties it after the underlying connection has been closed.
     */
    private val daos = HashMap<String, Dao<*, *>>()


    companion object {
        private const val TAG = "DatabaseHelper"

        // Built on first access with the context from AppContextHolder. Kotlin's default lazy is
        // synchronized, so concurrent first callers get the same helper, and a null context makes
        // the !! throw.
        val instance: DatabaseHelper by lazy {
            DatabaseHelper(AppContextHolder.get()!!)
        }

        // Database constants
        const val DATABASE_NAME: String = "product_reminder.db"
        // Raising this number makes the platform call onUpgrade with the stored and the new
        // version on the next open.
        private const val DATABASE_VERSION: Int = 20

        // Default category constants
        private const val DEFAULT_PRODUCT_CATEGORY_LEVEL1 = "default_category_level1"
        private const val DEFAULT_PRODUCT_CATEGORY_LEVEL2 = "default_category_level2"
        private const val DEFAULT_CATEGORY_NAME = "默认分类"
        private const val DEFAULT_CATEGORY_NAME2 = "默认子分类"
    }

    fun getInstance(): DatabaseHelper {
        return instance
    }

    /**
     * 获取所有实体类
     */
    fun getEntityClass(): Array<Class<*>> {
        // Lists the same five classes in the same order as createAllTables;
        // createNewTablesForUpgrade walks this array.
        return arrayOf(
            Product::class.java,
            Dish::class.java,
            ProductCategory::class.java,
            ProductUsedRecord::class.java,
            ChatMessageRecord::class.java
        )
    }

    /**
     * 创建所有表
     */
    private fun createAllTables(connectionSource: ConnectionSource) {
        // Each call does nothing when the table already exists, but an SQLException here skips
        // every class after it.
        TableUtils.createTableIfNotExists(connectionSource, Product::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Dish::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ProductCategory::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ProductUsedRecord::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ChatMessageRecord::class.java)
    }

    /**
     * 创建升级时可能缺失的新表
     */
    private fun createNewTablesForUpgrade(connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        // Only tables reported missing are passed to TableUtils.createTableIfNotExists, so existing tables and their
        // rows are not touched.
        val entityClasses = getEntityClass()
        for (entityClass in entityClasses) {
            if (!tableExists(entityClass, connectionSource, db)) {
                // 表不存在，创建表
                TableUtils.createTableIfNotExists(connectionSource, entityClass)
            }
        }
    }

    /**
     * 获取表名，优先使用注解中的表名，否则使用类名小写
     */
    private fun getTableName(entityClass: Class<*>): String {
        val dbTable = entityClass.getAnnotation(DatabaseTable::class.java)
        // For example, Dish is annotated with tableName "dish" and ChatMessageRecord with
        // "chat_message_records", so those are the names searched for in sqlite_master.
        return dbTable?.tableName ?: entityClass.simpleName.lowercase()
    }

    private fun tableExists(
        c: Class<*>,
        connectionSource: ConnectionSource,
        db: SQLiteDatabase
    ): Boolean {
        try {
            val tableName = getTableName(c)
            // The name is bound as a query argument, and a table counts as present when at least
            // one row matches.
            val cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                arrayOf(tableName)
            )
            val exists = cursor.count > 0
            cursor.close()
            return exists
        } catch (e: Exception) {
            // 查询异常时按“表不存在”处理
            LogUtil.logger.error(TAG, "Error checking if table exists: ", e)
            // A failed lookup counts as "missing", so the caller goes on to TableUtils.createTableIfNotExists for that
            // class.
            return false
        }
    }


    override fun close() {
        super.close()
        daos.clear()
    }

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        LogUtil.logger.info(TAG, "onCreate")

        try {
            // A failure is logged and not rethrown, so opening the database carries on even if
            // some tables were not created.
            createAllTables(connectionSource)
        } catch (e: SQLException) {
            LogUtil.logger.logThrowable(TAG, e)
        }
    }

    override fun onUpgrade(
        database: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Only logs; no table is created or altered here, so going from version 19 to 20 leaves
        // the schema as it was.
        LogUtil.logger.info(TAG, "onUpgrade,oldVersion:$oldVersion newVersion:$newVersion")
    }
}
