package com.belritra.barcodepicker.core;

/**
 * Stands in for the barcode SDK's configuration of its native engine library; the stand-in engine
 * loads none.
 */
public class LibraryConfig {
	public static final LibraryConfig DEFAULT = new LibraryConfig();
}
