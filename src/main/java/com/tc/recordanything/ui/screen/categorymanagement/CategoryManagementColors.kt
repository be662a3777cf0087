package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.ui.graphics.Color
import com.tc.recordanything.ui.component.common.AppColors

/**
 * Colours of the category tree rows: a level bar colour and an icon accent per tree level
 * (level 1, level 2, deeper levels).
 */
object CategoryManagementColors {
    /**
     * The level colours and accent colours reuse the same three app colours: L1 matches
     * AccentBlue, L2 matches AccentTeal and L3 matches AccentPurple.
     */
    val CategoryL1 = AppColors.secondary
    val CategoryL2 = AppColors.primary
    val CategoryL3 = AppColors.deepPurple
    val AccentBlue = AppColors.secondary
    val AccentTeal = AppColors.primary
    val AccentPurple = AppColors.deepPurple
    val CardBackground = AppColors.cardBackground
    val TextPrimary = AppColors.textPrimary
}
