package com.belritra.barcodepicker;

import com.belritra.recognition.Barcode;

import java.util.List;

/**
 * Stands in for the barcode SDK's public scan session (its short name): a() the codes, b() pauses
 * scanning, c() clears the recognition. ScanProcessor is the same thing by its long names.
 */
public interface e {
	List<Barcode> a();

	void b();

	void c();
}
