package com.belritra.barcodepicker;

/**
 * Stands in for the barcode SDK's public scan listener (its short name), called with the session
 * for each scan.
 */
public interface b {
	void a(e session);
}
