package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.belritra.recognition.Quadrilateral;
import com.belritra.view.util.DisplayUtils;

/**
 * This view is displaying an outline which highlights a scanned barcode's
 * location in the real world. The barcode's location is displayed by drawing a
 * quadrilaterum around the detected barcode in the actual overlay view.
 * 
 * The {@code setQuad} method is used to update the bar code's location.
 * 
 * This view can be made invisible by setting the {@code setVisible()} flag to
 * false.
 */
class LocationOverlay
{
	// =============================== PRIVATE FIELDS ===========================
	/** Last quadrilaterum representing the last known barcode location. */
	Quadrilateral	quad;

	// =============================== PRIVATE FIELDS ===========================

	private int		color;
	private Paint	paint;

	private Path	path;

	private boolean	visible;
	private int		strokeWidth;

	/** scale computed from dpi representing the scale factor to be applied to dp to get the final pixels. */
	private float scale = 0.0f;

	// =============================== CONSTRUCTOR ==============================
	/**
	 * Creates a new Location Overlay.
	 * 
	 * @param context
	 *            context used to compute the scale.
	 */
	public LocationOverlay(Context context)
	{
		// Pixels per dp, taken from the size of 100 dp.
		this.scale = DisplayUtils.dpToPx(context, 100) * 0.01f;

		visible = true;

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		path = new Path();

		// quad is still null here, so the path stays empty and draw shows nothing until setQuad is
		// called.
		updatePath();
		// Must run after paint and scale are set: setColor writes to paint and setStrokeWidth
		// multiplies by scale.
		resetStyle();
	}

	// =================================== PRIVATE =====================================

	/**
	 * Returns the scaled value in pixels (considering the dpi of the device) as if it was an absolute size.
	 *
	 * @param value Value in pixel for the 1.0 scale. The returned value will be scale times this value.
	 *
	 * @return The scaled value in pixels (considering the dpi of the device).
	 */
	protected int getScaled(int value)
	{
		// Rounds to the nearest pixel. For example, scale 2.5 and value 3 give 7.5, which rounds
		// to 8.
		return Math.round(this.scale * value);
	}

	// ================================== PUBLIC API ===================================

	/**
	 * Sets the visibility of the overlay.
	 * 
	 * @param visible
	 *            true if the overlay must be visible.
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Resets the border border color and width to their default values.
	 */
	public void resetStyle()
	{
		// This default colour is also what ScanLineOverlay compares against to detect a custom
		// accent colour.
		setColor(Color.rgb(57, 192, 204));
		setStrokeWidth(1);
	}

	/**
	 * Sets the border color.
	 * 
	 * @param color
	 *            border color.
	 */
	public void setColor(int color)
	{
		this.color = color;
		paint.setColor(color);
	}

	/**
	 * Sets the border width.
	 * 
	 * @param strokeWidth
	 *            border width.
	 */
	public void setStrokeWidth(int strokeWidth)
	{
		// The input is in dp and the stored width is in pixels. For example, 1 dp at scale 1.5
		// rounds to 2 px. A width that rounds to 0 is drawn by Paint as a hairline.
		this.strokeWidth = getScaled(strokeWidth);
		paint.setStrokeWidth(this.strokeWidth);
	}

	/**
	 * This method is used to update the display of the barecode location. The
	 * bar code location is specified as 4 vertex points.
	 * 
	 * @param quad
	 *            quadrilaterum defining the barcode location (the 4 points of
	 *            the rectangle).
	 */
	public void setQuad(Quadrilateral quad)
	{
		// The path is built from the point values right away. Later changes to this same
		// Quadrilateral are not drawn until setQuad is called again.
		this.quad = quad;
		updatePath();
	}

	/**
	 * Joins the corners in the order top-left, top-right, bottom-right, bottom-left and closes the
	 * shape. A null quad clears the outline.
	 */
	private void updatePath()
	{
		path.reset();
		if (quad != null)
		{
			path.moveTo(quad.topLeft.x, quad.topLeft.y);
			path.lineTo(quad.topRight.x, quad.topRight.y);
			path.lineTo(quad.bottomRight.x, quad.bottomRight.y);
			path.lineTo(quad.bottomLeft.x, quad.bottomLeft.y);
			path.close();
		}
	}

	/**
	 * Draws the outline if the overlay is visible.
	 */
	public final void draw(Canvas canvas)
	{
		// Hiding keeps the path, so showing the overlay again redraws the last quad.
		if (visible) { canvas.drawPath(path, paint); }
	}

}
