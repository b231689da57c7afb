package com.belritra.barcodepicker;

/**
 * Stands in for the barcode SDK's public scan listener, called with the session for each scan.
 */
public interface OnScanListener {
	void onScan(ScanProcessor session);
}
