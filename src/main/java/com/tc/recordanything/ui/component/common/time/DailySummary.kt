/*
 * One item used on a day, with its quantity and optional unit.
 */
package com.tc.recordanything.ui.component.common.time

data class DailySummary(val itemName: String, val quantity: Double, val unit: String?)
