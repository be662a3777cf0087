package com.tc.recordanything.ui.component.common;

import androidx.compose.ui.unit.Dp;

/**
 * Fixed component sizes in dp. padding, inset and radius are all 8 dp, but each is set separately.
 */
public final class ComponentSizes {
    public static final ComponentSizes INSTANCE = new ComponentSizes();
    public static final float padding = Dp.constructor_impl(8);
    public static final float gap = Dp.constructor_impl(4);
    public static final float height = Dp.constructor_impl(16);
    public static final float inset = Dp.constructor_impl(8);
    public static final float radius = Dp.constructor_impl(8);
    public static final float margin = Dp.constructor_impl(12);

    public final float getGap() {
        return gap;
    }

    public final float getHeight() {
        return height;
    }

    public final float getInset() {
        return inset;
    }

    public final float getMargin() {
        return margin;
    }

    public final float getPadding() {
        return padding;
    }

    public final float getRadius() {
        return radius;
    }
}
