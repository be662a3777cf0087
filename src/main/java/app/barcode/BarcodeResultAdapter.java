/*
 * Wraps a zzu object and exposes it through the a_2 interface, reading every value from the
 * wrapped instance on each call rather than copying it. a() also derives an axis-aligned bounding
 * rectangle from the corner points.
 */
package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzu;

import gb.a_2;

/**
 * 将 ML Kit Barcode 结果适配为条码接口。
 */
public final class BarcodeResultAdapter implements a_2 {
    public final zzu barcode;

    public BarcodeResultAdapter(zzu barcode) {
        this.barcode = barcode;
    }

    // 原始值
    @Override
    public String c() {
        return barcode.c;
    }

    // 值类型
    @Override
    public int b() {
        return barcode.d;
    }

    // 条码格式
    @Override
    public int h() {
        return barcode.a;
    }

    // 由角点计算包围矩形，无角点时返回 null
    @Override
    public Rect a() {
        Point[] corners = barcode.e;
        if (corners == null) return null;
        // Bounds start at the opposite extremes so the first corner sets all four. An empty corner
        // array leaves them crossed, with left MAX_VALUE and right MIN_VALUE.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point p : corners) {
            if (p.x < minX) minX = p.x;
            if (p.x > maxX) maxX = p.x;
            if (p.y < minY) minY = p.y;
            if (p.y > maxY) maxY = p.y;
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    // 角点
    @Override
    public Point[] d() {
        return barcode.e;
    }
}
