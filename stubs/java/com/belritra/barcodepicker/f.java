package com.belritra.barcodepicker;

/**
 * Stands in for the barcode SDK's public scan settings (its short name): ScanSettings under the
 * short names the app's scanner calls.
 */
public class f extends ScanSettings {

	public static f d() {
		return new f();
	}

	public void a(int symbology, boolean enabled) {
		setCodeEnabled(symbology, enabled);
	}

	/**
	 * 0 is the back camera, 1 the front one.
	 */
	public void c(int facing) {
		cameraFacing = facing;
	}
}
