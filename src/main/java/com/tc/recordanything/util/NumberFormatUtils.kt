package com.tc.recordanything.util

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 数字格式化工具类
 * 提供货币和数字相关的格式化方法，保留指定位数的小数精度
 */
object NumberFormatUtils {

    /**
     * 格式化货币金额
     * @param value 金额
     * @param decimalPlaces 小数位数，默认2位
     * @return 格式化后的金额字符串（含¥符号）
     */
    @JvmStatic
    fun formatMoney(value: Double?, decimalPlaces: Int = 2): String {
        val amount = value ?: 0.0
        val absAmount = abs(amount)
        val sign = if (amount < 0) "-" else ""

        return when {
            // Amounts of at least 100 million are scaled into 亿 and amounts of at least 10,000
            // into 万, e.g. 25000 gives "¥2.5万"; the sign is applied to the absolute value.
            absAmount >= 100000000 -> {
                val formattedValue = formatDecimal(absAmount / 100000000, decimalPlaces)
                "$sign¥${formattedValue}亿"
            }
            absAmount >= 10000 -> {
                val formattedValue = formatDecimal(absAmount / 10000, decimalPlaces)
                "$sign¥${formattedValue}万"
            }
            else -> {
                val formattedValue = formatNumber(absAmount, decimalPlaces)
                "$sign¥$formattedValue"
            }
        }
    }

    @JvmStatic
    fun formatDecimal(value: Double?, decimals: Int = 2): String {
        // A null value gives zeros padded to the requested decimals, e.g. "0.00", unlike a real
        // zero, which gives "0".
        if (value == null) return "0.${"0".repeat(decimals)}"
        
        // 计算乘数
        val pow = 10.0.pow(decimals)
        
        // 四舍五入
        val rounded = (value * pow).roundToInt()
        // The rounded value is an Int, so scaled values beyond the Int range cannot be
        // represented.
        val multiplier = pow.toInt()
        
        // 拆分整数和小数部分
        val integerPart = rounded / multiplier
        // The decimal part is printed without a sign; for a value such as -0.5, whose integer part
        // is 0, the sign goes in front.
        val decimalPart = abs(rounded % multiplier)
        
        // 如果小数部分为 0，只返回整数部分
        if (decimalPart == 0) return integerPart.toString()
        
        // 格式化小数部分，补零到指定长度
        val decimalStr = decimalPart.toString().padStart(decimals, '0')
        // Trailing zeros stay in the decimal part, e.g. 1.5 with 2 decimals gives "1.50"; only an
        // all-zero decimal part is dropped.
        return "${if (rounded < 0 && integerPart == 0) "-" else ""}$integerPart.$decimalStr"
    }

    /**
     * 格式化单个数字
     * @param value 数字值
     * @param decimalPlaces 小数位数，默认2位
     * @return 格式化后的数字字符串
     */
    @JvmStatic
    fun formatNumber(value: Double?, decimalPlaces: Int = 2): String {
        return formatDecimal(value, decimalPlaces)
    }

    /**
     * 去除多余的0
     */
    @JvmStatic
    fun formatTrimmed(value: Double): String {


        // Zero gives an empty string rather than "0", so callers can leave a field blank.
        if (value == 0.0) return ""

        // 先将 Double 转换为字符串
        val strValue = value.toString()

        // 去掉末尾的 .0
        return if (strValue.endsWith(".0")) {
            strValue.substring(0, strValue.length - 2) // 去掉末尾两位字符
        } else {
            // 如果包含小数点并且小数点后超过2位，只保留两位小数
            if (strValue.contains(".")) {
                // 拆分整数和小数部分
                val parts = strValue.split(".")
                // Only values with more than two decimal digits are rounded; shorter ones are
                // returned as toString gives them.
                if (parts.size > 1 && parts[1].length > 2) {
                    // 使用 formatNumber 保留两位小数
                    val formatted = formatNumber(value, 2)
                    // 去除末尾多余的0
                    if (formatted.contains(".")) {
                        // The "." test is needed because trimming zeros from a whole number would
                        // turn "10" into "1".
                        formatted.trimEnd('0').trimEnd('.')
                    } else {
                        formatted
                    }
                } else {
                    strValue
                }
            } else {
                // 没有小数点，原样返回
                strValue
            }
        }
    }
}
