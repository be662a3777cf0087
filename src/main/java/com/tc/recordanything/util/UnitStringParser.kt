/*
 * Pulls numbers and unit text out of free-form specification strings such as "500g" or "2个/盒" with
 * regular expressions. Each function matches on its own, and none calls another.
 */
package com.tc.recordanything.util

object UnitStringParser {
    /**
     * Returns the first digit run found anywhere in the string, so "约3.5kg" gives 3.5. A minus
     * sign is not matched, and a string with no digits gives 0.0.
     */
    fun parseLeadingNumber(str: String): Double {
        val numberRegex = "\\d+(\\.\\d+)?".toRegex()
        return numberRegex.find(str)?.value?.toDoubleOrNull() ?: 0.0
    }

    /**
     * 从标准文本中提取尾部单位，如 "500g" -> g, "10个" -> 个, "2个/盒" -> 个/盒
     */
    fun extractTrailingUnit(standard: String): String? {
        // 按匹配到的数字长度截掉开头部分，返回尾部字符串
        val numLength = "\\d+(\\.\\d+)?".toRegex().find(standard)?.value?.length
        // The cut is made at the matched number's length counted from index 0, so "500g" drops
        // three characters and returns "g". A string holding only the number returns null.
        return if (numLength != null && numLength < standard.length) {
            standard.substring(numLength).trim()
        } else null
    }

    /**
     * 解析形如 "数字 单位/容器" 或 "数字 单位" 的规格
     * 返回 Triple(number, usageUnit, unit)
     */
    fun parseQuantityAndUnit(standard: String): Triple<Double, String?, String?>? {
        // 先匹配含 "/" 的复合单位
        val slashRegex = "(\\d+(?:\\.\\d+)?)\\s*([^\\s/]+)/([^\\s/]+)".toRegex()
        val slashMatch = slashRegex.find(standard)
        // The slash form is tried first because the simple pattern would also match its leading
        // part. For example, "2个/盒" gives (2, 个, 盒).
        if (slashMatch != null) {
            val num = slashMatch.groupValues[1].toDoubleOrNull() ?: return null
            val unit1 = slashMatch.groupValues[2]
            val unit2 = slashMatch.groupValues[3]
            return Triple(num, unit1, unit2)
        }
        // 再匹配无斜杠的简单单位
        val simpleRegex = "(\\d+(?:\\.\\d+)?)\\s*([^\\s/]+)".toRegex()
        val simpleMatch = simpleRegex.find(standard)
        return if (simpleMatch != null) {
            val num = simpleMatch.groupValues[1].toDoubleOrNull() ?: return null
            val unit = simpleMatch.groupValues[2]
            // Without a slash, both unit slots get the same text, so "500 g" gives (500, g, g). A
            // string with no number followed by unit text returns null.
            Triple(num, unit, unit)
        } else null
    }
}
