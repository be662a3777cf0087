package com.tc.recordanything.ui.component.common.time

import androidx.compose.ui.graphics.Color

/** Colours of the calendar and the date/time pickers. */
object CalendarColors {
    /** Kotlin callers reach the object as `CalendarColors.instance`. */
    val instance: CalendarColors get() = this

    /** Selected wheel value. */
    val color01 = Color(0xFF009688)
    /** Normal text and icon tint of the pickers. */
    val color15 = Color(0xFF333333)
    /** "等N个" count label text in a calendar cell. */
    val color16 = Color(0xFF64748B)
    /** Count label background (used at low alpha). */
    val color17 = Color(0xFF14B8A6)
}

/** Pastel backgrounds for year cards: each year always gets the same one. */
object TimeColorPalette {
    private val colors = listOf(
        Color(0xFFFDE2E4), Color(0xFFE2ECE9), Color(0xFFFFF1E6), Color(0xFFE0F2FE),
        Color(0xFFEDE9FE), Color(0xFFFEF9C3), Color(0xFFDCFCE7), Color(0xFFFCE7F3),
    )

    /**
     * floorMod keeps the index non-negative for negative years too. Example: 2024 mod 8 = 0, so
     * 2024 gets the first colour.
     */
    fun colorAt(year: Int): Color = colors[Math.floorMod(year, colors.size)]
}
