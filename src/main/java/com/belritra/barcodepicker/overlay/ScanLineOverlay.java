/*
 * Draws a horizontal scan line inside the viewfinder region from ViewfinderBase. getViewfinderRect
 * narrows the parent's rect to a thin band around its vertical centre, and drawFrame paints a line
 * bitmap across it, choosing the white or blue image and a tint from the inherited corner, accent
 * and overlay settings.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.belritra.view.graphics.CanvasUtils;
import com.belritra.view.state.StateImage;
import com.belritra.view.util.ResourceLoader;

public class ScanLineOverlay extends ViewfinderBase
{
	// =============================== PRIVATE FIELDS ===========================

	private final StateImage	blueLine;
	private final StateImage	whiteLine;

	// =============================== CONSTRUCTOR ==============================

	public ScanLineOverlay(Context context, boolean isCompact, ViewfinderBase parentOverlay)
	{
		super(context, isCompact, parentOverlay);
		blueLine = new StateImage(ResourceLoader.getResourceId(context, "scan_line_blue", "raw"));
		whiteLine = new StateImage(ResourceLoader.getResourceId(context, "scan_line_white", "raw"));
	}

	// ================================== PROTECTED ================================

	@Override
	protected Rect getViewfinderRect()
	{
		final Rect r = super.getViewfinderRect();
		// A band of 15 dp above and below the centre of the parent's rect.
		final int length = scaleDp(15);
		return new Rect(r.left, r.centerY() - length, r.right,
				r.centerY() + length);
	}

	@Override
	void drawFrame(Context context, Canvas canvas, Rect r)
	{
		Bitmap bmp;
		int color = 0;
		if (isCornersEnabled())
		{
			bmp = whiteLine.getBitmap(context);
			// The accent colour is passed only when it differs from the default rgb(57, 192, 204);
			// otherwise color stays 0.
			if (getAccentColor() != Color.rgb(57, 192, 204))
			{
				color = getAccentColor();
			}
		}
		else
		{
			bmp = blueLine.getBitmap(context);
			if (getOverlayColor() != Color.WHITE)
			{
				color = getOverlayColor();
			}
		}
		// The bitmap is 14 dp high and starts 7 dp above the centre line, so it is vertically
		// centred; it spans the rect's width and is rotated 270 degrees in compact mode.
		final int sevenDp = scaleDp(7), fourteenDp = scaleDp(14);
		CanvasUtils.drawBitmap(context, canvas, bmp, r.left, r
				.centerY()
				- sevenDp, r.right - r.left, fourteenDp, false,
				isCompact() ? 270 : 0, color);
	}

}
