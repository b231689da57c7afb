package com.belritra.view.util;

import android.content.Context;

/**
 * Stands in for the barcode SDK's display helper of its views.
 */
public class DisplayUtils
{
	public static int dpToPx(Context context, int dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
