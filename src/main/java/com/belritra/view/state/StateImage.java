/*
 * Supplies a bitmap either given directly or decoded lazily from a resource id. Decoded bitmaps
 * are held through a SoftReference, so the garbage collector may reclaim them and the next
 * getBitmap decodes again; setResourceId and setBitmap drop that cache. An optional checksum over
 * one pixel row can be checked when decoding.
 */
package com.belritra.view.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

@SuppressLint("ViewConstructor")
public class StateImage
{
	private int					resourceId		= 0;
	private Bitmap				bitmap			= null;
	private int					checksum		= 0;
	private boolean				verifyChecksum	= false;
	private SoftReference<Bitmap> cachedBitmap	= null;

	public StateImage(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public StateImage(int resourceId, int checksum)
	{
		this.resourceId = resourceId;
		this.checksum = checksum;
		verifyChecksum = false;
	}

	public StateImage(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
		cachedBitmap = null;
	}

	public Bitmap getBitmap(Context context)
	{
		// A directly set bitmap takes precedence; setting it to null falls back to the resource.
		return bitmap != null ? bitmap : loadBitmap(context, resourceId);
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		cachedBitmap = null;
	}

	private Bitmap loadBitmap(Context context, int resourceId)
	{
		Bitmap tmpBitmap;
		if (cachedBitmap != null && cachedBitmap.get() != null)
		{
			tmpBitmap = cachedBitmap.get();
		}
		else if (resourceId > 0)
		{
			// Decodes a separate unscaled copy so density scaling cannot alter the pixels being
			// checksummed.
			if (verifyChecksum)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				checkLogoChecksum(BitmapFactory
						.decodeResource(context.getResources(), resourceId,
								options));
			}
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(),
					resourceId);
			cachedBitmap = new SoftReference<Bitmap>(tmpBitmap);
		}
		else if (verifyChecksum)
		{
			throw new RuntimeException("Invalid logo image");
		}
		else
		{
			tmpBitmap = null;
		}
		return tmpBitmap;
	}

	private void checkLogoChecksum(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] line = new int[width];
		// Only the middle row, at y = height / 2, is sampled.
		bitmap.getPixels(line, 0, width, 0, height / 2, width, 1);
		if (computeChecksum(line) != checksum)
		{
			throw new RuntimeException("Invalid logo image");
		}
	}

	private int computeChecksum(int[] numbers)
	{
		int sum = 0;
		for (int number : numbers)
		{
			// int arithmetic wraps on overflow, so the sum is effectively taken modulo 2^32.
			sum += -1640531535 * number;
		}
		return sum;
	}
}
