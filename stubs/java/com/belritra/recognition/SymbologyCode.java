package com.belritra.recognition;

/**
 * Stands in for the barcode SDK's symbology variant values (the checksum variants the engine sets
 * on SYMBOLOGY_N).
 */
public class SymbologyCode {
	public static final int CODE_A = 0;
	public static final int CODE_B = 1;
	public static final int CODE_C = 2;
	public static final int CODE_D = 3;
	public static final int CODE_E = 4;
	public static final int CODE_F = 5;
	public static final int CODE_G = 6;
	public static final int CODE_H = 7;
}
