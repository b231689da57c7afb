package com.belritra.barcodepicker;

import com.belritra.recognition.Barcode;

import java.util.List;

/**
 * Stands in for the barcode SDK's scan session, which the engine's RecognitionController is: the
 * codes, pause() pauses scanning, resetRecognition() clears the recognition.
 */
public interface ScanProcessor {
	List<Barcode> getCodes();

	void pause();

	void resetRecognition();
}
