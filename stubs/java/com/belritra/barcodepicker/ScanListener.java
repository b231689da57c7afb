package com.belritra.barcodepicker;

import com.belritra.barcodepicker.core.RecognitionController;

/**
 * Stands in for the barcode SDK's engine-side scan listener, called on the engine thread when a
 * frame held codes.
 */
public interface ScanListener {
	void onScan(RecognitionController controller);
}
