package com.belritra.barcodepicker;

/**
 * Stands in for the barcode SDK's licence entry point (its short name). It keeps the app's key;
 * the stand-in makes no key and grants no licence: the engine names its licence "Test".
 */
public class g {
	private static String appKey;

	public static void a(String key) {
		appKey = key;
	}
}
