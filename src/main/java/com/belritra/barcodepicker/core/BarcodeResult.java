/*
 * Wraps a recognized Barcode for the picker and maps numeric symbology codes to display names. The
 * static symbologyName works without any instance, while getQuad and isValid forward to the
 * wrapped barcode's location and recognition state.
 */
package com.belritra.barcodepicker.core;

import com.belritra.recognition.Barcode;
import com.belritra.recognition.Quadrilateral;

public class BarcodeResult {
	Barcode barcode = null;

	/**
	 * Compares against each Barcode symbology constant in turn and returns the first match; a
	 * value matching none yields "UNKNOWN". The GS1 flag changes only the Code 128, QR and Data
	 * Matrix names, so CODE128 with useGS1AI true gives "GS1-128", while EAN13 gives "EAN13"
	 * either way.
	 */
	public static String symbologyName(int symbology, boolean useGS1AI)
    {
        return
            symbology == Barcode.SYMBOLOGY_EAN13 ? "EAN13" :
            symbology == Barcode.SYMBOLOGY_EAN8 ? "EAN8" :
            symbology == Barcode.SYMBOLOGY_UPC12 ? "UPC12" :
            symbology == Barcode.SYMBOLOGY_UPCE ? "UPCE" :
            symbology == Barcode.SYMBOLOGY_CODE11 ? "CODE11" :
            symbology == Barcode.SYMBOLOGY_CODE128 ? (useGS1AI ? "GS1-128" : "CODE128") :
            symbology == Barcode.SYMBOLOGY_CODE39 ? "CODE39" :
            symbology == Barcode.SYMBOLOGY_CODE93 ? "CODE93" :
            symbology == Barcode.SYMBOLOGY_ITF ? "ITF" :
            symbology == Barcode.SYMBOLOGY_QR ? (useGS1AI ? "GS1-QR" : "QR") :
            symbology == Barcode.SYMBOLOGY_DATAMATRIX ? (useGS1AI ? "GS1-DATAMATRIX" : "DATAMATRIX") :
            symbology == Barcode.SYMBOLOGY_MSI ? "MSI" :
            symbology == Barcode.SYMBOLOGY_PDF417 ? "PDF417" :
            symbology == Barcode.SYMBOLOGY_GS1_DATABAR ? "GS1-DATABAR" :
            symbology == Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED ? "GS1-DATABAR-EXPANDED" :
            symbology == Barcode.SYMBOLOGY_CODABAR ? "CODABAR" :
            symbology == Barcode.SYMBOLOGY_AZTEC ? "AZTEC" :
            symbology == Barcode.SYMBOLOGY_MAXICODE ? "MAXICODE" :
            symbology == Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON ? "TWO-DIGIT-ADD-ON" :
            symbology == Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON ? "FIVE-DIGIT-ADD-ON" :
            "UNKNOWN";
    }
	
	public BarcodeResult(Barcode barcode)
	{
		this.barcode = barcode;
	}

	public Quadrilateral getQuad() {
		return barcode.getLocation();
	}

	public boolean isValid() {
		return barcode.isRecognized();
	}

}
