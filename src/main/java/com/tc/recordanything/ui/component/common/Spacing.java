package com.tc.recordanything.ui.component.common;

import androidx.compose.ui.unit.Dp;

/**
 * Standard spacing scale in dp: 4, 8, 12, 16 and 20.
 */
public final class Spacing {
    public static final Spacing INSTANCE = new Spacing();
    public static final float standard = Dp.constructor_impl(16);
    public static final float extraLarge = Dp.constructor_impl(20);
    public static final float mediumLarge = Dp.constructor_impl(12);
    public static final float medium = Dp.constructor_impl(8);
    public static final float small = Dp.constructor_impl(4);

    public final float getExtraLarge() {
        return extraLarge;
    }

    public final float getMedium() {
        return medium;
    }

    public final float getMediumLarge() {
        return mediumLarge;
    }

    public final float getSmall() {
        return small;
    }

    public final float getStandard() {
        return standard;
    }
}
