package com.belritra.recognition;

/**
 * Stands in for the barcode SDK's recognized code. Symbologies are bit flags. The letter names
 * are the ones the engine and the app's scanner enable; what each stands for is this stand-in's
 * reading of its callers: L is QR (it takes the "tiny" option), K Data Matrix (switched with L as
 * the 2D group), N MSI (it takes a checksum variant).
 */
public class Barcode {

	public static final int SYMBOLOGY_EAN13 = 0x1;
	public static final int SYMBOLOGY_EAN8 = 0x2;
	public static final int SYMBOLOGY_UPC12 = 0x4;
	public static final int SYMBOLOGY_UPCE = 0x8;
	public static final int SYMBOLOGY_CODE11 = 0x10;
	public static final int SYMBOLOGY_CODE128 = 0x20;
	public static final int SYMBOLOGY_CODE39 = 0x40;
	public static final int SYMBOLOGY_CODE93 = 0x80;
	public static final int SYMBOLOGY_ITF = 0x100;
	public static final int SYMBOLOGY_QR = 0x200;
	public static final int SYMBOLOGY_DATAMATRIX = 0x400;
	public static final int SYMBOLOGY_MSI = 0x800;
	public static final int SYMBOLOGY_PDF417 = 0x1000;
	public static final int SYMBOLOGY_GS1_DATABAR = 0x2000;
	public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = 0x4000;
	public static final int SYMBOLOGY_CODABAR = 0x8000;
	public static final int SYMBOLOGY_AZTEC = 0x10000;
	public static final int SYMBOLOGY_MAXICODE = 0x20000;
	public static final int SYMBOLOGY_TWO_DIGIT_ADD_ON = 0x40000;
	public static final int SYMBOLOGY_FIVE_DIGIT_ADD_ON = 0x80000;

	public static final int SYMBOLOGY_B = SYMBOLOGY_EAN13;
	public static final int SYMBOLOGY_C = SYMBOLOGY_EAN8;
	public static final int SYMBOLOGY_D = SYMBOLOGY_UPC12;
	public static final int SYMBOLOGY_E = SYMBOLOGY_UPCE;
	public static final int SYMBOLOGY_F = SYMBOLOGY_CODE128;
	public static final int SYMBOLOGY_G = SYMBOLOGY_CODE11;
	public static final int SYMBOLOGY_H = SYMBOLOGY_CODE39;
	public static final int SYMBOLOGY_I = SYMBOLOGY_CODE93;
	public static final int SYMBOLOGY_J = SYMBOLOGY_ITF;
	public static final int SYMBOLOGY_K = SYMBOLOGY_DATAMATRIX;
	public static final int SYMBOLOGY_L = SYMBOLOGY_QR;
	public static final int SYMBOLOGY_N = SYMBOLOGY_MSI;
	public static final int SYMBOLOGY_O = SYMBOLOGY_PDF417;
	public static final int SYMBOLOGY_P = SYMBOLOGY_GS1_DATABAR;
	public static final int SYMBOLOGY_Q = SYMBOLOGY_GS1_DATABAR_EXPANDED;
	public static final int SYMBOLOGY_T = SYMBOLOGY_CODABAR;
	public static final int SYMBOLOGY_U = SYMBOLOGY_AZTEC;

	private final String data;
	private final int symbology;
	private final Quadrilateral location;

	Barcode(String data, int symbology, Quadrilateral location) {
		this.data = data;
		this.symbology = symbology;
		this.location = location;
	}

	public String getData() {
		return data;
	}

	public int getSymbology() {
		return symbology;
	}

	/**
	 * True for a GS1 code; ZXing's reading is not told apart that way here.
	 */
	public boolean getSymbologyExtension() {
		return false;
	}

	public Quadrilateral getLocation() {
		return location;
	}

	/**
	 * Only decoded codes are reported, so every one is recognized.
	 */
	public boolean isRecognized() {
		return true;
	}
}
