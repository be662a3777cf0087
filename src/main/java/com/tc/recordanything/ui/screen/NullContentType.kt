package com.tc.recordanything.ui.screen

/**
 * 内容类型提供者
 * 
 * 对任何项都返回null作为内容类型
 */
val NullContentType: (Any?) -> Any? = { null }
