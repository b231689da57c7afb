package com.belritra.internal.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Stands in for the barcode SDK's rectangle helper.
 */
public class RectUtils {

    /**
     * A new rectangle of the same size, centred at the point.
     */
    public static RectF centerAt(RectF rect, PointF center) {
        RectF centered = new RectF(rect);
        centered.offset(center.x - rect.centerX(), center.y - rect.centerY());
        return centered;
    }
}
