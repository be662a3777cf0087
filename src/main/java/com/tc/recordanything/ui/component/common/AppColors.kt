/*
 * Holds the app's fixed colour constants as properties of one object, read directly by composables
 * such as the chat bubble, preview cards and text field colour helpers. Each literal is an ARGB
 * Long with alpha FF, so every colour is fully opaque. Several names share one value, and some
 * later names are aliases that read an earlier property. Nested objects group base, main and dark
 * shades, and instance returns the object itself.
 */
package com.tc.recordanything.ui.component.common

import androidx.compose.ui.graphics.Color

/**
 * Properties initialize in declaration order, so an alias must stay below the property it reads.
 * Placed above it, the alias would read the field before it is set.
 */
object AppColors {
    /**
     * primary, buttonPrimary, iconTint and teal hold the same value as separate properties, so
     * changing one does not change the others.
     */
    val primary = Color(0xFF009688)
    val primaryDark = Color(0xFF03998B)
    val secondary = Color(0xFF0284C7)
    val rose = Color(0xFFE11D48)
    val paleBlue = Color(0xFFB9D7EA)
    val paleAmber = Color(0xFFFFECB3)
    val background = Color(0xFFFFFFFF)
    val buttonPrimary = Color(0xFF009688)
    val iconTint = Color(0xFF009688)
    val textPrimary = Color(0xFF1E293B)
    val textSecondary = Color(0xFF64748B)
    /**
     * Color.White is the library constant with the same value as the 0xFFFFFFFF literals used by
     * background, surface and the palettes' base shades.
     */
    val onPrimary = Color.White
    val titleText = Color(0xFF1E293B)
    val cyan = Color(0xFF0891B2)
    val emerald = Color(0xFF059669)
    val surface = Color(0xFFFFFFFF)
    val cardBackground = Color(0xFFFFFFFF)
    val dialogBackground = Color(0xFFFFFFFF)
    val darkText = Color(0xFF1A1A1A)
    val grayText = Color(0xFF666666)
    val errorRed = Color(0xFFD32F2F)
    val linkBlue = Color(0xFF2196F3)
    val inputBackground = Color(0xFFFFFFFF)
    val lightGray = Color(0xFFF5F5F5)
    val nearBlack = Color(0xFF1A1A1A)
    val sectionBackground = Color(0xFFF5F5F5)
    val border = Color(0xFFE0E0E0)
    val mutedText = Color(0xFF666666)
    val actionBlue = Color(0xFF2196F3)
    val orange = Color(0xFFEA580C)
    val warningOrange = Color(0xFFEA580C)
    val slate900 = Color(0xFF0F172A)
    val headingText = Color(0xFF0F172A)
    val slate500 = Color(0xFF64748B)
    val pureWhite = Color(0xFFFFFFFF)
    val slate400 = Color(0xFF94A3B8)
    val slate50 = Color(0xFFF8FAFC)
    val disabledGray = Color(0xFFCCCCCC)
    val deepPurple = Color(0xFF7E57C2)
    val green = Color(0xFF4CAF50)
    val amberOrange = Color(0xFFFF9800)
    val red = Color(0xFFF44336)
    val blue = Color(0xFF2196F3)
    val placeholderText = Color(0xFF64748B)
    /**
     * The three gradients are two-element lists rather than single Colors, so they can only be
     * passed where a list of colours is taken.
     */
    val purpleGradient = listOf(Color(0xFF6366F1), Color(0xFF8B5CF6))
    val blueGradient = listOf(Color(0xFF06B6D4), Color(0xFF3B82F6))
    val lightGradient = listOf(Color(0xFFF1F5F9), Color(0xFFE2E8F0))
    val outlineGray = Color(0xFF79747E)
    val teal = Color(0xFF009688)
    val sky = Color(0xFF0EA5E9)
    val lime = Color(0xFF84CC16)
    val alertRed = Color(0xFFF44336)
    val amber = Color(0xFFF59E0B)
    val slate200 = Color(0xFFE2E8F0)
    val slate800 = Color(0xFF1E293B)
    val purple = Color(0xFF9C27B0)
    val lightPurple = Color(0xFFE1BEE7)

    /**
     * Every nested palette uses the same three names, base, main and dark, and every base has the
     * same value as background.
     */
    object InfoPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFFF44336)
        val dark = Color(0xFFD32F2F)
    }

    object MutedPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFF9E9E9E)
        val dark = Color(0xFF757575)
    }

    object NeutralPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFF7B1FA2)
        val dark = Color(0xFF6A1B9A)
    }

    object SubtlePalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFF43A047)
        val dark = Color(0xFF388E3C)
    }

    object SuccessPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFF1976D2)
        val dark = Color(0xFF1565C0)
    }

    object WarningPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFF757575)
        val dark = Color(0xFF616161)
    }

    object AccentPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFFFF9800)
        val dark = Color(0xFFF57C00)
    }

    object DangerPalette {
        val base = Color(0xFFFFFFFF)
        val main = Color(0xFF009688)
        val dark = Color(0xFF00897B)
    }

    /** Kotlin callers also reach the object as `AppColors.instance`. */
    val instance: AppColors get() = this

    // Names screens use beyond the set above; values follow the same teal/slate palette.
    val swatch1 = Color(0xFF14B8A6)
    /**
     * swatch4 holds the same value as amber, and swatch6 and swatch16 the same value as
     * background, yet each is a separate property.
     */
    val swatch4 = Color(0xFFF59E0B)
    val swatch5 = Color(0xFFE6F6F4)
    val swatch6 = Color(0xFFFFFFFF)
    val swatch11 = Color(0xFF94A3B8)
    val swatch13 = Color(0xFF334155)
    val swatch14 = Color(0xFF475569)
    val swatch15 = Color(0xFF0D9488)
    val swatch16 = Color(0xFFFFFFFF)
    val swatch17 = Color(0xFF64748B)
    val swatch18 = Color(0xFF0F172A)
    val swatch19 = Color(0xFF1F2937)
    val swatch23 = Color(0xFF374151)
    val swatch24 = Color(0xFF10B981)
    val swatch26 = Color(0xFFE2F5F2)
    val swatch29 = Color(0xFFF8FAFC)
    val swatch32 = Color(0xFF3F4A5A)
    val swatch34 = Color(0xFF6B7280)
    val swatch36 = Color(0xFF5B6B7F)
    val swatch40 = Color(0xFF1E40AF)
    val swatch41 = Color(0xFF4B5563)
    val swatch42 = Color(0xFFEF4444)
    val swatch43 = Color(0xFFD97706)
    val swatch48 = Color(0xFFF1F5F9)
    val swatch50 = Color(0xFFE2E8F0)
    val swatch54 = Color(0xFFD1D5DB)
    val swatch55 = Color(0xFF9CA3AF)
    val swatch57 = Color(0xFFFCFCFD)
    /**
     * From here on, ten names are assigned another property and follow it: TextTertiary,
     * TabTextSelected, disabled, divider, error, filterActive, iconColor, spinButton, textHint and
     * warning. The rest are literals that must be changed on their own.
     */
    val TextTertiary = slate400
    val TabTextSelected = primary
    val PrimaryGreen = Color(0xFF16A34A)
    val AccentGreen = Color(0xFF22C55E)
    val BgControl = Color(0xFFF3F4F6)
    val CardBackgroundLight = Color(0xFFFAFAFA)
    val accent = Color(0xFFF97316)
    val actionTextColor = Color(0xFF0D9488)
    val backgroundStart = Color(0xFFF0FDFA)
    val backgroundEnd = Color(0xFFF8FAFC)
    val buttonSecondary = Color(0xFF0EA5E9)
    val cancelTextColor = Color(0xFF6B7280)
    val chipBackground = Color(0xFFE6F6F4)
    val chipContent = Color(0xFF0F766E)
    val disabled = disabledGray
    val divider = border
    val error = errorRed
    val filterActive = primary
    /**
     * gradientC is a two-element list like the gradients above, while gradientStart and
     * gradientEnd are separate single Colors.
     */
    val gradientC = listOf(Color(0xFF2DD4BF), Color(0xFF0D9488))
    val gradientStart = Color(0xFF26A69A)
    val gradientEnd = Color(0xFF00796B)
    val highlight = Color(0xFF00BFA5)
    val iconColor = iconTint
    val iconNormal = Color(0xFF64748B)
    val neutral = Color(0xFF9E9E9E)
    val neutralDark = Color(0xFFBDBDBD)
    val neutralLight = Color(0xFFF5F5F5)
    val spinButton = primary
    val spinningButton = Color(0xFFEF4444)
    val textHint = placeholderText
    /**
     * warning reads warningOrange, which shares its value with orange but is a separate property.
     */
    val warning = warningOrange
}
