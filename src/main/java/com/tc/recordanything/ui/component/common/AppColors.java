package com.tc.recordanything.ui.component.common;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import java.util.List;

import kotlin.collections.v_2;

/**
 * App-wide colour constants in ARGB form. Many names share one value: primary, buttonPrimary,
 * iconTint, teal and DangerPalette.main are all the same colour.
 */
public final class AppColors {
    public static final AppColors INSTANCE = new AppColors();
    /**
     * Changing primary does not change the names that share its value; each constant is set on its
     * own.
     */
    public static final long primary = ColorKt.Color(4278228616L);
    public static final long primaryDark = ColorKt.Color(4278425995L);
    public static final long secondary = ColorKt.Color(4278355143L);
    public static final long rose = ColorKt.Color(4292943176L);
    public static final long paleBlue = ColorKt.Color(4290369514L);
    public static final long paleAmber = ColorKt.Color(4294962355L);
    public static final long background = ColorKt.Color(4294967295L);
    public static final long buttonPrimary = ColorKt.Color(4278228616L);
    public static final long iconTint = ColorKt.Color(4278228616L);
    public static final long textPrimary = ColorKt.Color(4280166715L);
    public static final long textSecondary = ColorKt.Color(4284773515L);
    public static final long onPrimary = Color.Companion.getWhite_0d7_KjU();
    public static final long titleText = ColorKt.Color(4280166715L);
    public static final long cyan = ColorKt.Color(4278751666L);
    public static final long emerald = ColorKt.Color(4278556265L);
    public static final long surface = ColorKt.Color(4294967295L);
    public static final long cardBackground = ColorKt.Color(4294967295L);
    public static final long dialogBackground = ColorKt.Color(4294967295L);
    public static final long darkText = ColorKt.Color(4279900698L);
    public static final long grayText = ColorKt.Color(4284900966L);
    public static final long errorRed = ColorKt.Color(4292030255L);
    public static final long linkBlue = ColorKt.Color(4280391411L);
    public static final long inputBackground = ColorKt.Color(4294967295L);
    public static final long lightGray = ColorKt.Color(4294309365L);
    public static final long nearBlack = ColorKt.Color(4279900698L);
    public static final long sectionBackground = ColorKt.Color(4294309365L);
    public static final long border = ColorKt.Color(4292927712L);
    public static final long mutedText = ColorKt.Color(4284900966L);
    public static final long actionBlue = ColorKt.Color(4280391411L);
    public static final long orange = ColorKt.Color(4293548044L);
    public static final long warningOrange = ColorKt.Color(4293548044L);
    public static final long slate900 = ColorKt.Color(4279179050L);
    public static final long headingText = ColorKt.Color(4279179050L);
    public static final long slate500 = ColorKt.Color(4284773515L);
    public static final long pureWhite = ColorKt.Color(4294967295L);
    public static final long slate400 = ColorKt.Color(4287931320L);
    public static final long slate50 = ColorKt.Color(4294507260L);
    public static final long disabledGray = ColorKt.Color(4291611852L);
    public static final long deepPurple = ColorKt.Color(4286470082L);
    public static final long green = ColorKt.Color(4283215696L);
    public static final long amberOrange = ColorKt.Color(4294940672L);
    public static final long red = ColorKt.Color(4294198070L);
    public static final long blue = ColorKt.Color(4280391411L);
    public static final long placeholderText = ColorKt.Color(4284773515L);
    /**
     * Each gradient holds exactly two boxed colours, start then end.
     */
    public static final List purpleGradient = v_2.r(new Color[]{Color.box_impl(ColorKt.Color(4284704497L)),
            Color.box_impl(ColorKt.Color(4287323382L))});
    public static final List blueGradient = v_2.r(new Color[]{Color.box_impl(ColorKt.Color(4278630100L)),
            Color.box_impl(ColorKt.Color(4282090230L))});
    /**
     * Its second stop is the same value as slate200.
     */
    public static final List lightGradient = v_2.r(new Color[]{Color.box_impl(ColorKt.Color(4294047225L)),
            Color.box_impl(ColorKt.Color(4293060848L))});
    public static final long outlineGray = ColorKt.Color(4286149758L);
    public static final long teal = ColorKt.Color(4278228616L);
    public static final long sky = ColorKt.Color(4279150057L);
    public static final long lime = ColorKt.Color(4286893078L);
    public static final long alertRed = ColorKt.Color(4294198070L);
    public static final long amber = ColorKt.Color(4294286859L);
    public static final long slate200 = ColorKt.Color(4293060848L);
    public static final long slate800 = ColorKt.Color(4280166715L);
    public static final long purple = ColorKt.Color(4288423856L);
    public static final long lightPurple = ColorKt.Color(4292984551L);
    /**
     * Stability flag for the Compose runtime.
     */
    public static final int $stable;

    static {
        $stable = 8;
    }

    /**
     * Each palette follows one pattern: base is the same as background, plus a main and a darker
     * variant.
     */
    public static final class InfoPalette {
        public static final InfoPalette INSTANCE = new InfoPalette();
        public static final long base = ColorKt.Color(4294967295L);
        /**
         * Main is the same value as red and alertRed, and dark is the same as errorRed.
         */
        public static final long main = ColorKt.Color(4294198070L);
        public static final long dark = ColorKt.Color(4292030255L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public static final class MutedPalette {
        public static final MutedPalette INSTANCE = new MutedPalette();
        public static final long base = ColorKt.Color(4294967295L);
        public static final long main = ColorKt.Color(4288585374L);
        public static final long dark = ColorKt.Color(4285887861L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public static final class NeutralPalette {
        public static final NeutralPalette INSTANCE = new NeutralPalette();
        public static final long base = ColorKt.Color(4294967295L);
        public static final long main = ColorKt.Color(4286259106L);
        public static final long dark = ColorKt.Color(4285143962L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public static final class SubtlePalette {
        public static final SubtlePalette INSTANCE = new SubtlePalette();
        public static final long base = ColorKt.Color(4294967295L);
        public static final long main = ColorKt.Color(4282622023L);
        public static final long dark = ColorKt.Color(4281896508L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public static final class SuccessPalette {
        public static final SuccessPalette INSTANCE = new SuccessPalette();
        public static final long base = ColorKt.Color(4294967295L);
        public static final long main = ColorKt.Color(4279858898L);
        public static final long dark = ColorKt.Color(4279592384L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public static final class WarningPalette {
        public static final WarningPalette INSTANCE = new WarningPalette();
        public static final long base = ColorKt.Color(4294967295L);
        /**
         * WarningPalette's main is the same value as MutedPalette's dark.
         */
        public static final long main = ColorKt.Color(4285887861L);
        public static final long dark = ColorKt.Color(4284572001L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public static final class AccentPalette {
        public static final AccentPalette INSTANCE = new AccentPalette();
        public static final long base = ColorKt.Color(4294967295L);
        public static final long main = ColorKt.Color(4294940672L);
        public static final long dark = ColorKt.Color(4294278144L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    /**
     * DangerPalette's main is the same value as primary, not a red.
     */
    public static final class DangerPalette {
        public static final DangerPalette INSTANCE = new DangerPalette();
        public static final long base = ColorKt.Color(4294967295L);
        public static final long main = ColorKt.Color(4278228616L);
        public static final long dark = ColorKt.Color(4278225275L);

        public final long getBase() {
            return base;
        }

        public final long getDark() {
            return dark;
        }

        public final long getMain() {
            return main;
        }
    }

    public final long getInputBackground() {
        return inputBackground;
    }

    public final long getDarkText() {
        return darkText;
    }

    public final long getSecondary() {
        return secondary;
    }

    public final long getDeepPurple() {
        return deepPurple;
    }

    public final long getLightGray() {
        return lightGray;
    }

    public final long getGrayText() {
        return grayText;
    }

    public final long getGreen() {
        return green;
    }

    public final long getSurface() {
        return surface;
    }

    public final long getBackground() {
        return background;
    }

    public final long getButtonPrimary() {
        return buttonPrimary;
    }

    public final long getTextPrimary() {
        return textPrimary;
    }

    public final long getTextSecondary() {
        return textSecondary;
    }

    public final long getSlate50() {
        return slate50;
    }

    public final long getHeadingText() {
        return headingText;
    }

    public final long getSlate900() {
        return slate900;
    }

    public final long getSlate500() {
        return slate500;
    }

    public final long getSlate400() {
        return slate400;
    }

    public final long getPureWhite() {
        return pureWhite;
    }

    public final long getWarningOrange() {
        return warningOrange;
    }

    public final long getCyan() {
        return cyan;
    }

    public final long getOnPrimary() {
        return onPrimary;
    }

    public final long getTitleText() {
        return titleText;
    }

    public final long getEmerald() {
        return emerald;
    }

    public final long getAmberOrange() {
        return amberOrange;
    }

    public final long getAmber() {
        return amber;
    }

    public final long getTeal() {
        return teal;
    }

    public final long getLime() {
        return lime;
    }

    public final long getPurple() {
        return purple;
    }

    public final long getLightPurple() {
        return lightPurple;
    }

    public final long getAlertRed() {
        return alertRed;
    }

    public final long getSky() {
        return sky;
    }

    public final long getCardBackground() {
        return cardBackground;
    }

    public final long getPaleAmber() {
        return paleAmber;
    }

    public final long getPaleBlue() {
        return paleBlue;
    }

    public final long getDialogBackground() {
        return dialogBackground;
    }

    public final long getPrimaryDark() {
        return primaryDark;
    }

    public final long getRose() {
        return rose;
    }

    public final long getPlaceholderText() {
        return placeholderText;
    }

    public final long getSlate200() {
        return slate200;
    }

    public final long getRed() {
        return red;
    }

    public final long getErrorRed() {
        return errorRed;
    }

    public final List getPurpleGradient() {
        return purpleGradient;
    }

    public final List getLightGradient() {
        return lightGradient;
    }

    public final long getSlate800() {
        return slate800;
    }

    public final long getMutedText() {
        return mutedText;
    }

    public final long getBlue() {
        return blue;
    }

    public final long getSectionBackground() {
        return sectionBackground;
    }

    public final long getOutlineGray() {
        return outlineGray;
    }

    public final long getPrimary() {
        return primary;
    }

    public final long getLinkBlue() {
        return linkBlue;
    }
}
