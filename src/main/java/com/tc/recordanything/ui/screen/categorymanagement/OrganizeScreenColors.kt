/*
 * Fixed color palette for the category organize screen, each color taken from the shared AppColors
 * swatches. The danger and disabled backgrounds are the accent and border colors with reduced
 * alpha.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.ui.graphics.Color

import com.tc.recordanything.ui.component.common.AppColors

object OrganizeScreenColors {
  val titleColor: Color = AppColors.swatch18
  val subtitleColor: Color = AppColors.swatch32
  val dangerBackgroundColor: Color = AppColors.swatch48.copy(alpha = 0.8f)
  val disabledBackgroundColor: Color = AppColors.swatch50.copy(alpha = 0.7f)
  val surfaceColor: Color = AppColors.swatch57
  val accentColor: Color = AppColors.swatch48
  val borderColor: Color = AppColors.swatch50
  val iconColor: Color = AppColors.swatch36
}
