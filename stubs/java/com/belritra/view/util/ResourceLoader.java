package com.belritra.view.util;

import android.content.Context;

/**
 * Stands in for the barcode SDK's lookup of its resources by name; 0 when the app has none.
 */
public class ResourceLoader
{
	public static int getResourceId(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
