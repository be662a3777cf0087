package com.tc.recordanything.ui.component.common;

import androidx.compose.ui.unit.Dp;

/**
 * Spacing finer than Spacing, in steps of 2 dp. extraSmall has no getter.
 */
public final class TinySpacing {
    public static final TinySpacing INSTANCE = new TinySpacing();
    public static final float extraSmall = Dp.constructor_impl(2);
    public static final float small = Dp.constructor_impl(4);
    public static final float medium = Dp.constructor_impl(6);

    public final float getMedium() {
        return medium;
    }

    public final float getSmall() {
        return small;
    }
}
