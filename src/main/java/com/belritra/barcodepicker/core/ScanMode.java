/*
 * Holds one process-wide, mutable mode string, defaulting to "native".
 */
package com.belritra.barcodepicker.core;

public class ScanMode
{
	public static String mode = "native";
}
