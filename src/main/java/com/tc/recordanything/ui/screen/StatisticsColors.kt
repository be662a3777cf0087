/*
 * Gives the statistics screen named color roles, each taken from a fixed AppColors swatch, so that
 * screen code refers to a role rather than a swatch number.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.ui.component.common.AppColors

/**
 * StatisticsScreen使用的颜色
 */
object StatisticsColors {
    val primaryColor = AppColors.swatch18
    val secondaryColor = AppColors.swatch32
    val tertiaryColor = AppColors.swatch34
    val disabledColor = AppColors.swatch1
    
    // 透明化版本
    val translucentPrimaryColor = AppColors.swatch48.copy(alpha = 0.5f)
    /**
     * Both translucent primary and translucent secondary start from swatch48 and differ only in
     * alpha (0.5 against 0.8); backgroundColor is that same swatch fully opaque.
     */
    val translucentSecondaryColor = AppColors.swatch48.copy(alpha = 0.8f)
    val translucentAccentColor = AppColors.swatch50.copy(alpha = 0.7f)
    
    val surfaceColor = AppColors.swatch57
    val backgroundColor = AppColors.swatch48
    val borderColor = AppColors.swatch50
    val highlightColor = AppColors.swatch36
}
