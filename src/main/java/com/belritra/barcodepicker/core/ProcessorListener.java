package com.belritra.barcodepicker.core;

/**
 * This interface defines a callback for receiving notifications of scan process
 * events.
 */
public interface ProcessorListener
{
	/**
	 * Called on reset.
	 */
	void onReset();

	/**
	 * Passes the ScanProcessor to the listener.
	 * 
	 * @param p
	 *            ScanProcessor object.
	 */
	void onProcess(RecognitionController p);
}
