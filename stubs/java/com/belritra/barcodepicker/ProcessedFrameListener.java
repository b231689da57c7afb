package com.belritra.barcodepicker;

import com.belritra.barcodepicker.core.RecognitionController;

/**
 * Stands in for the barcode SDK's listener for each processed camera frame.
 */
public interface ProcessedFrameListener {
	void onFrame(byte[] data, int width, int height, RecognitionController controller);
}
