/*
 * Holds the viewfinder's shared settings and drawing order, while subclasses supply only the frame
 * outline through drawFrame. Rects are stored as fractions of the view and turned into pixels in
 * getViewfinderRect, using the size from setScale and the current display rotation. draw paints
 * the background first when the overlay is enabled, then the frame when frame lines are on. The
 * constructor applies defaults through overridable methods before copying from a previous
 * viewfinder, so subclass overrides run before subclass field initializers.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belritra.barcodepicker.core.overlay.widget.ViewfinderBackground;
import com.belritra.internal.util.DisplayUtils;

public abstract class ViewfinderBase {
    protected final ViewfinderBackground background;
    /**
     * Pixels per dp, taken as 1/100 of the pixel size of 100 dp; a dpToPx result of 263 gives
     * 2.63.
     */
    private float scale = 0;
    /**
     * View size in pixels from setScale; while 0, every viewfinder rect collapses to (0, 0, 0, 0).
     */
    private int widthScale;
    private int heightScale;

    /**
     * Fractions of the view width for left and right and of the view height for top and bottom,
     * kept within 0.03..0.97 by clampRect.
     */
    private RectF landscapeRect;
    private RectF portraitRect;
    private int overlayColor;
    private int accentColor;
    private boolean drawFrameLines;
    private boolean cornersEnabled;
    /**
     * Gates the background drawing and feeds isVisible.
     */
    private boolean overlayEnabled = true;

    /**
     * Stored in pixels, already scaled.
     */
    private int lineWidth;
    /**
     * Kept in dp; users scale it when building paths.
     */
    private int cornerRadius;
    private Context context;
    private boolean compact;

    /**
     * The copy runs after initDefaults, so copied values replace the defaults. copySettingsTo
     * passes the previous instance's RectF objects themselves, not copies.
     */
    public ViewfinderBase(Context context, boolean isCompact, ViewfinderBase previousViewfinder) {
        this.context = context;
        this.compact = isCompact;
        this.scale = 0.01f * DisplayUtils.dpToPx(context, 100);
        this.background = new ViewfinderBackground(context, isCompact);
        this.initDefaults();
        if (previousViewfinder != null) {
            previousViewfinder.copySettingsTo(this);
        }
    }

    /**
     * Rounds to the nearest pixel; a scale of 2.625 and 10 dp give 26.25, rounded to 26.
     */
    protected int scaleDp(int size) {
        return Math.round(this.scale * size);
    }

    protected boolean isCompact() {
        return this.compact;
    }

    void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }

    public void setFrameVisible(boolean visible) {
        this.drawFrameLines = visible;
    }

    public boolean isCornersEnabled() {
        return cornersEnabled;
    }

    public void setCornersEnabled(boolean cornersEnabled) {
        this.cornersEnabled = cornersEnabled;
    }

    /**
     * Sets a band from 30% to 70% of the height, spanning about 5%..95% of the width in landscape
     * and 20%..80% in portrait, with a 10 dp radius and 1 dp line width. Subclasses override it to
     * create their own objects before calling it.
     */
    protected void initDefaults() {
        this.widthScale = 0;
        this.heightScale = 0;
        this.landscapeRect = new RectF(0.050000012f, 0.30f, 0.95f, 0.70f);
        this.portraitRect = new RectF(0.19999999f, 0.30f, 0.80f, 0.70f);
        this.setFrameVisible(true);
        this.setOverlayColor(Color.WHITE);
        this.setAccentColor(Color.rgb(57, 192, 204));
        this.setCornerRadius(10);
        this.setLineWidth(1);
        this.setCornersEnabled(false);
    }

    protected void copySettingsTo(ViewfinderBase target) {
        target.setFrameVisible(this.drawFrameLines);
        target.setOverlayColor(this.overlayColor);
        target.setAccentColor(this.accentColor);
        target.setLandscapeRect(this.landscapeRect);
        target.setPortraitRect(this.portraitRect);
        target.setCornersEnabled(this.cornersEnabled);
        target.setCornerRadius(this.cornerRadius);

    }

    /**
     * Only the new size is kept; the old size is ignored.
     */
    protected void setScale(int w, int h, int oldw, int oldh) {
        this.widthScale = w;
        this.heightScale = h;
    }

    public RectF getLandscapeRect() {
        return this.landscapeRect;
    }

    public void setLandscapeRect(RectF landscapeRect) {
        this.landscapeRect = this.clampRect(landscapeRect);
    }

    public RectF getPortraitRect() {
        return this.portraitRect;
    }

    public void setPortraitRect(RectF portraitRect) {
        this.portraitRect = this.clampRect(portraitRect);
    }

    /**
     * Clamps each edge on its own and changes the passed rect in place, then returns it. A rect
     * pushed past a margin is shrunk, not shifted: a rect from 0.0 to 0.5 becomes 0.03 to 0.5.
     */
    private RectF clampRect(RectF rect) {
        boolean outsideBounds = false;
        // Ensure that the top and left margin are inside the proper margins.
        if (rect.left < 0.03f) {
            rect.left = 0.03f;
            outsideBounds = true;
        }
        if (rect.top < 0.03f) {
            rect.top = 0.03f;
            outsideBounds = true;
        }
        if (rect.right > 0.97f) {
            rect.right = 0.97f;
            outsideBounds = true;
        }
        if (rect.bottom > 0.97f) {
            rect.bottom = 0.97f;
            outsideBounds = true;
        }
        if (outsideBounds) {
            Log.w("BelritraSDK", "Viewfinder can not be resized to anything larger than "
                                + "its super view.");
        }
        return rect;
    }

    /**
     * False in compact mode or while the overlay is disabled.
     */
    public boolean isVisible() {
        return this.overlayEnabled && !this.compact;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = this.scaleDp(lineWidth);
    }

    public int getCornerRadius() {
        return this.cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /**
     * Computes the pixel rect once per call and hands it to both background and frame; the method
     * is final, so every style keeps this order.
     */
    public final void draw(Canvas canvas) {
        Rect vfRect = this.getViewfinderRect();

        if (this.overlayEnabled) {
            this.background.draw(this.context, canvas, this.heightScale, vfRect, this.isVisible());
        }
        // draw the viewfinder border
        if (this.drawFrameLines) {
            this.drawFrame(this.context, canvas, vfRect);
        }
    }

    /**
     * Builds a new Rect on each call by multiplying the fractions by the view size and truncating;
     * a top of 0.30 in a 1920 px tall view gives 576. The rotation is read at draw time, so
     * turning the display switches rects with no other call.
     */
    protected Rect getViewfinderRect() {
        int rotation = DisplayUtils.getRotation(this.context);
        // a rotated display uses the landscape rect
        if (rotation == 90 || rotation == 270) {
            return new Rect((int) (this.landscapeRect.left * this.widthScale),
                    (int) (this.landscapeRect.top * this.heightScale),
                    (int) (this.landscapeRect.right * this.widthScale),
                    (int) (this.landscapeRect.bottom * this.heightScale));
        } else {
            return new Rect((int) (this.portraitRect.left * this.widthScale),
                    (int) (this.portraitRect.top * this.heightScale),
                    (int) (this.portraitRect.right * this.widthScale),
                    (int) (this.portraitRect.bottom * this.heightScale));
        }
    }

    /**
     * Called only while frame lines are on, with the same pixel rect the background received.
     */
    abstract void drawFrame(Context context, Canvas canvas, Rect vfRect);
}
