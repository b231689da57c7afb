/*
 * Builds and strokes a rounded-rectangle outline for the viewfinder, on top of the shared state in
 * its base class. drawFrame rebuilds the cached Path only when the incoming rect differs from the
 * one it was last built for, or after setCornerRadius clears lastRect; otherwise it strokes the
 * cached path again. Straight edges are lineTo segments and each corner is one cubic bezier from
 * addCorner. When the size check in isVisible passes, the bottom edge starts and ends at offsets
 * worked out from the background width, border and stroke width instead of at the corner radius.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws the viewfinder outline as a rounded rectangle. The path is cached and rebuilt only when
 * the viewfinder rect or the corner radius changes.
 */
public class RoundedViewfinder extends ViewfinderBase {
    /**
     * Outline kept between frames; reset and rebuilt in drawFrame only when the rect changes.
     */
    private Path path;

    /**
     * Rect the cached path was built for; null forces a rebuild on the next draw, which
     * setCornerRadius relies on. The explicit null initializer runs after the base constructor, so
     * the first draw always rebuilds.
     */
    private Rect lastRect = null;

    // Control point factor for approximating a quarter circle with a cubic bezier curve
    private static final float BEZIER_CIRCLE_CONSTANT = 0.55222845f;

    /**
     * Stroke-only anti-aliased paint; its color follows setOverlayColor and its width follows
     * setLineWidth.
     */
    private Paint paint;

    /**
     * No earlier viewfinder, so only the defaults from initDefaults apply.
     */
    public RoundedViewfinder(Context context, boolean isCompact) {
        this(context, isCompact, null);
    }

    /**
     * A non-null previousViewfinder copies its settings into this one after the defaults are set,
     * so a style switch keeps colors, rects and corner radius.
     */
    public RoundedViewfinder(Context context, boolean isCompact, ViewfinderBase previousViewfinder) {
        super(context, isCompact, previousViewfinder);
    }


    /**
     * Runs from the base constructor, before this class's field initializers. path and paint must
     * exist before super.initDefaults, because the base defaults call the overridden
     * setOverlayColor and setLineWidth, which use paint. Giving path or paint a field initializer
     * would overwrite these objects once the base constructor returns.
     */
    @Override
    protected void initDefaults() {
        this.path = new Path();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        super.initDefaults();
    }

    /**
     * Keeps the stroke color equal to the overlay color stored in the base.
     */
    @Override
    public void setOverlayColor(int overlayColor) {
        super.setOverlayColor(overlayColor);
        this.paint.setColor(overlayColor);
    }

    /**
     * Stroke width is the dp value converted with scaleDp; with a scale of 3, a width of 1 gives a
     * 3 px stroke.
     */
    @Override
    public void setLineWidth(int lineWidth) {
        super.setLineWidth(lineWidth);
        this.paint.setStrokeWidth(this.scaleDp(lineWidth));
    }

    /**
     * The cache check compares only rects, so without clearing lastRect the old radius would stay
     * in the path.
     */
    @Override
    public void setCornerRadius(int cornerRadius) {
        super.setCornerRadius(cornerRadius);
        this.lastRect = null;
    }

    /**
     * Adds a size check to the base rule. The rect must be wider than the background width plus
     * its stroke plus both scaled corner radii, and taller than 6 dp. For example, a background of
     * 20 px, a stroke of 2 px and a 10 dp radius at scale 2 give 20 + 2 + 40 = 62 px, so a 60 px
     * wide rect counts as not visible. drawFrame treats false as compact.
     */
    @Override
    public boolean isVisible() {
        int borderHorizontalOffset = this.background.getBackgroundWidth()
                + this.background.getBackgroundStrokeWidth()
                + this.scaleDp(this.getCornerRadius()) * 2;
        int borderVerticalOffset = this.scaleDp(6);
        Rect viewfinderRect = this.getViewfinderRect();
        return super.isVisible()
                && borderHorizontalOffset < viewfinderRect.width()
                && borderVerticalOffset < viewfinderRect.height();
    }

    @Override
    void drawFrame(Context context, Canvas canvas, Rect rect) {

        if (this.lastRect == null || !this.lastRect.equals(rect)) {
            this.path.reset();

            // When compact, all background offsets are zero and the path starts and ends at the
            // corner radius.
            boolean compact = !this.isVisible();
            // the width of the background has to take into account the width of the border, since this should be
            // transparent
            int backgroundWidth = compact ? 0 : this.background.getBackgroundWidth();
            int backgroundStrokeWidth = compact ? 0 : this.background.getBackgroundStrokeWidth();
            float borderWidth = compact ? 0 : this.scaleDp(2);
            // Radius in pixels, capped at half the shorter side so opposite corners never overlap;
            // a 100x40 rect with a 30 px radius uses 20.
            int maxRadius = Math.min(rect.height() / 2, Math.min(rect.width() / 2, this.scaleDp(this.getCornerRadius())));

            // bottom right corner
            if (compact) {
                this.path.moveTo(rect.right - maxRadius, rect.bottom);
            } else {
                // Start point sits left of the right edge by the background width, twice the 2 dp
                // border, and the background stroke width.
                float borderXOffset = backgroundWidth + 2 * borderWidth + backgroundStrokeWidth;
                this.path.moveTo(rect.right - borderXOffset, rect.bottom);
            }
            // bottom left
            this.path.lineTo(rect.left + maxRadius, rect.bottom);
            // Each corner gets the curve start already reached by the lineTo, the rect corner as
            // control target, and the end point on the next edge.
            this.addCorner(rect.left + maxRadius, rect.bottom, rect.left, rect.bottom, rect.left, rect.bottom - maxRadius);

            // top left
            this.path.lineTo(rect.left, rect.top + maxRadius);
            this.addCorner(rect.left, rect.top + maxRadius, rect.left, rect.top, rect.left + maxRadius, rect.top);

            // top right
            this.path.lineTo(rect.right - maxRadius, rect.top);
            this.addCorner(rect.right - maxRadius, rect.top, rect.right, rect.top, rect.right, rect.top + maxRadius);

            // bottom right
            this.path.lineTo(rect.right, rect.bottom - maxRadius);
            this.addCorner(rect.right, rect.bottom - maxRadius, rect.right, rect.bottom, rect.right - maxRadius, rect
                    .bottom);

            if (compact) {
                this.path.lineTo(rect.right - maxRadius, rect.bottom);
            } else {
                this.path.lineTo(rect.right - backgroundStrokeWidth, rect.bottom);
            }


            // Later frames with an equal rect skip the rebuild; Rect.equals compares coordinates,
            // not identity.
            this.lastRect = rect;
        }
        canvas.drawPath(this.path, this.paint);


    }

    /**
     * Appends a cubic from the current point to (x2, y2), with each control point
     * BEZIER_CIRCLE_CONSTANT of the way from an endpoint toward the corner. From (10, 0) to (0,
     * 10) with corner (0, 0), the controls are about (4.48, 0) and (0, 4.48). x1 and y1 must match
     * the current path point, because cubicTo starts there.
     */
    private void addCorner(float x1, float y1, float cornerX, float cornerY, float x2, float y2) {
        this.path.cubicTo(x1 + BEZIER_CIRCLE_CONSTANT * (cornerX - x1),
                y1 + BEZIER_CIRCLE_CONSTANT * (cornerY - y1),
                x2 + BEZIER_CIRCLE_CONSTANT * (cornerX - x2),
                y2 + BEZIER_CIRCLE_CONSTANT * (cornerY - y2),
                x2, y2);

    }
}
