/*
 * Three chip kinds, year, month and day, each with a Chinese display label.
 */
package com.tc.recordanything.ui.component.common.time

enum class ChipType(val label: String) { Year("年份"), Month("月份"), Day("日期") }
