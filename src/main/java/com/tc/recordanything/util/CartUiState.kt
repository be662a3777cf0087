package com.tc.recordanything.util

/**
 * A year and a month (1-12), as endOfMonth in DateTimeUtils builds the following month.
 */
data class CartLine(val year: Int, val month: Int)

/**
 * Month-length helper used by endOfMonth and the date range picker.
 */
object CartUiState {
    /**
     * Days in the given month (1-12) of the given year, counting 29 for February of leap years.
     */
    fun daysInMonth(month: Int, year: Int): Int = when (month) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        2 -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
        // An out-of-range month such as 0 or 13 falls through to 31.
        4, 6, 9, 11 -> 30
        else -> 31
    }
}
