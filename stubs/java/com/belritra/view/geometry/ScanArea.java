package com.belritra.view.geometry;

import android.view.View;

import com.belritra.view.util.DisplayUtils;

/**
 * Stands in for the barcode SDK's area of an overlay button: a square of a size in dp, centred at
 * a point given as fractions of the overlay's width and height.
 */
public class ScanArea
{
	private final float centerX;
	private final float centerY;
	private final int sizeDp;

	public ScanArea(float centerX, float centerY, int sizeDp)
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.sizeDp = sizeDp;
	}

	/**
	 * Lays the view out in this area of an overlay of the given size, below a band of top pixels.
	 */
	public void place(View view, int width, int height, int top)
	{
		int half = DisplayUtils.dpToPx(view.getContext(), sizeDp) / 2;
		int x = (int) (centerX * width);
		int y = top + (int) (centerY * height);
		view.layout(x - half, y - half, x + half, y + half);
	}
}
