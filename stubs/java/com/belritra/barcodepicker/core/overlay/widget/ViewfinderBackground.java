package com.belritra.barcodepicker.core.overlay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stands in for the barcode SDK's viewfinder background: it dims the picture around the
 * viewfinder. It takes no room on the viewfinder's edge (width 0).
 */
public class ViewfinderBackground {

    private final Paint paint = new Paint();

    public ViewfinderBackground(Context context, boolean compact) {
        paint.setColor(0x66000000);
    }

    public int getBackgroundWidth() {
        return 0;
    }

    public int getBackgroundStrokeWidth() {
        return 0;
    }

    public void draw(Context context, Canvas canvas, int height, Rect viewfinder, boolean visible) {
        if (visible) {
            int width = canvas.getWidth();
            canvas.drawRect(0, 0, width, viewfinder.top, paint);
            canvas.drawRect(0, viewfinder.bottom, width, height, paint);
            canvas.drawRect(0, viewfinder.top, viewfinder.left, viewfinder.bottom, paint);
            canvas.drawRect(viewfinder.right, viewfinder.top, width, viewfinder.bottom, paint);
        }
    }
}
