/*
 * Each bottom-bar tab pairs the label shown under it with its drawable icon.
 */
package com.tc.recordanything.ui.screen.hometab

import app.resources.Res
import app.resources.tabAiIcon
import app.resources.tabCalendarIcon
import app.resources.tabFoodIcon
import app.resources.tabItemsIcon
import app.resources.tabSettingsIcon
import org.jetbrains.compose.resources.DrawableResource

/**
 * The tabs of the home screen's bottom bar, in display order.
 */
enum class BottomNavItem(val label: String, val iconRes: DrawableResource) {
    /**
     * The first entry is the leftmost tab when the entries are laid out in declaration order.
     */
    Items("物品", Res.drawable.tabItemsIcon),
    Calendar("日历", Res.drawable.tabCalendarIcon),
    AI("AI", Res.drawable.tabAiIcon),
    DISH_RANDOM("菜品", Res.drawable.tabFoodIcon),
    SETTINGS("设置", Res.drawable.tabSettingsIcon)
}
