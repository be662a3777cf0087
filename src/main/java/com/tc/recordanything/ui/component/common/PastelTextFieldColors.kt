package com.tc.recordanything.ui.component.common

import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Filled text field on a soft slate background, teal when focused, no underline. */
@Composable
fun pastelTextFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = AppColors.slate50,
    unfocusedContainerColor = AppColors.slate50,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
    cursorColor = AppColors.primary,
    focusedTextColor = AppColors.textPrimary,
    unfocusedTextColor = AppColors.textPrimary,
    focusedPlaceholderColor = AppColors.placeholderText,
    unfocusedPlaceholderColor = AppColors.placeholderText,
)

/** Outlined text field on white with a light slate border that turns teal when focused. */
@Composable
fun pastelOutlinedTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = AppColors.inputBackground,
    unfocusedContainerColor = AppColors.inputBackground,
    focusedBorderColor = AppColors.primary,
    unfocusedBorderColor = AppColors.slate200,
    cursorColor = AppColors.primary,
    focusedLabelColor = AppColors.primary,
    unfocusedLabelColor = AppColors.textSecondary,
    focusedTextColor = AppColors.textPrimary,
    unfocusedTextColor = AppColors.textPrimary,
)
