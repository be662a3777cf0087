/*
 * Turns byte counts into short size labels and reads lowercase file extensions; formatFileSize
 * picks a 1024-based unit and passes MB and larger values to formatWithUnit for one-decimal
 * rounding.
 */
package com.tc.recordanything.util

import kotlin.math.roundToInt

/**
 * 文件工具类
 * 提供文件相关的工具方法
 */
object FileUtils {
    
    /**
     * 格式化文件大小
     * 
     * @param size 文件大小（字节）
     * @return 格式化的文件大小字符串（如：1.5 MB）
     */
    @JvmStatic
    fun formatFileSize(size: Long?): String {
        if (size == null || size <= 0) return "-"



        return when {
            size < 1024 -> "$size B"
            // Kilobytes round to whole numbers, so 1536 bytes shows "2 KB", while 1572864 bytes
            // shows "1.5 MB".
            size < 1024 * 1024 -> {
                val kbValue = size / 1024.0
                "${kbValue.roundToInt()} KB"
            }
            size < 1024 * 1024 * 1024 -> {
                val mbValue = size / (1024.0 * 1024.0)
                formatWithUnit(mbValue, "MB")
            }
            // The 1024L literal makes this product a Long, since 1024 to the fourth power
            // overflows Int.
            size < 1024L * 1024 * 1024 * 1024 -> {
                val gbValue = size / (1024.0 * 1024.0 * 1024.0)
                formatWithUnit(gbValue, "GB")
            }
            else -> {
                val tbValue = size / (1024.0 * 1024.0 * 1024.0 * 1024.0)
                formatWithUnit(tbValue, "TB")
            }
        }
    }
    
    /**
     * 格式化带单位的数值，只保留一位小数
     * 
     * @param value 数值
     * @param unit 单位
     * @return 格式化后的字符串
     */
    @JvmStatic
    fun formatWithUnit(value: Double, unit: String): String {
        // Rounding at tenths before splitting avoids a trailing ".0": 2.96 becomes 30 and prints
        // "3 GB".
        val rounded = (value * 10).roundToInt()
        val integerPart = rounded / 10
        val decimalPart = rounded % 10
        
        return if (decimalPart == 0) {
            "$integerPart $unit"
        } else {
            "$integerPart.$decimalPart $unit"
        }
    }
    
    /**
     * 获取文件扩展名（小写）
     * 
     * @param fileName 文件名
     * @return 文件扩展名（如：jpg, png）
     */
    @JvmStatic
    fun getFileExtension(fileName: String): String {
        // Only text after the last dot counts, and a name without a dot gives an empty string:
        // "a.tar.GZ" gives "gz".
        return fileName.substringAfterLast('.', "").lowercase()
    }
}
