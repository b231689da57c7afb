package com.belritra.barcodepicker;

import com.belritra.recognition.Barcode;

import java.util.List;

/**
 * Stands in for the barcode SDK's scan session, which the engine's RecognitionController is; its
 * short-named form e maps onto these calls.
 */
public interface ScanProcessor extends e {
	List<Barcode> getCodes();

	void pause();

	void resetRecognition();

	@Override
	default List<Barcode> a() {
		return getCodes();
	}

	@Override
	default void b() {
		pause();
	}

	@Override
	default void c() {
		resetRecognition();
	}
}
