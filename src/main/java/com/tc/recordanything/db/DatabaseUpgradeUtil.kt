/*
 * Holds a field annotation, kept at runtime, that records the database version in which an entity
 * column was added.
 */
package com.tc.recordanything.db

/**
 * 数据库升级工具类
 */
object DatabaseUpgradeUtil {
    private const val TAG = "DatabaseUpgradeUtil"

    /**
     * 字段版本注解，用于标记字段在哪个数据库版本中新增
     * @param value 字段新增的数据库版本号
     */
        @Target(AnnotationTarget.FIELD)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class SinceVersion(val value: Int)

}
