/*
 * Severity levels in ascending order; LogUtil's comparisons rely on this order.
 */
package com.tc.recordanything.util.log

/**
 * 日志级别枚举
 */
enum class LogLevel {
    VERBOSE,  // 最低级别（最详细）
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE;     // 关闭所有日志

}
