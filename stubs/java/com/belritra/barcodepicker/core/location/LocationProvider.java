package com.belritra.barcodepicker.core.location;

import android.content.Context;
import android.location.Location;

/**
 * Stands in for the barcode SDK's location source for its engine. The stand-in engine (ZXing)
 * takes no location, so none is looked up: it answers null, which the engine allows.
 */
public class LocationProvider {

	private static final LocationProvider instance = new LocationProvider();

	public static LocationProvider getInstance() {
		return instance;
	}

	public Location getLocation(Context context) {
		return null;
	}
}
