package com.belritra.view.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Stands in for the barcode SDK's bitmap drawing helper.
 */
public class CanvasUtils
{
	/**
	 * Draws the bitmap stretched into the rectangle, mirrored if asked, turned by rotation degrees
	 * about the rectangle's centre and, unless color is 0, tinted with it. A null bitmap draws
	 * nothing.
	 */
	public static void drawBitmap(Context context, Canvas canvas, Bitmap bitmap, int left, int top,
								  int width, int height, boolean mirrored, int rotation, int color)
	{
		if (bitmap == null)
		{
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (mirrored)
		{
			matrix.postScale(-1, 1, width / 2f, 0);
		}
		matrix.postRotate(rotation, width / 2f, height / 2f);
		matrix.postTranslate(left, top);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (color != 0)
		{
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
