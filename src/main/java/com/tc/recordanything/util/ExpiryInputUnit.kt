package com.tc.recordanything.util

/**
 * 有效期输入的时间单位
 * @param factorToHours 换算为小时的系数
 * @param label 单位在界面上的显示文字
 */
enum class ExpiryInputUnit(val factorToHours: Double, val label: String) {
    /** 年：1年 = 8760小时 */
    YEAR(24.0 * 365.0, "年"),

    /** 月：1月 = 720小时 */
    MONTH(24.0 * 30.0, "月"),

    /** 天：1天 = 24小时 */
    DAY(24.0, "天"),

    /** 时：1小时 = 1小时 */
    HOUR(1.0, "小时"),
}
