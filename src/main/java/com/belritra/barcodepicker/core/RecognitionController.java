package com.belritra.barcodepicker.core;

import com.belritra.barcodepicker.ScanProcessor;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.RecognitionContext;

import java.util.List;

/**
 * This class controls the scanning process and gives access to the
 * recognition results.
 */
public class RecognitionController implements ScanProcessor
{
	/** Recognition context providing the recognized barcodes. */
	RecognitionContext	context;

	/** Width in pixels of the scan region. */
	private int				viewWidth;

	/** Height in pixels of the scan region. */
	private int				viewHeight;

	/** Zoom factor. */
	@SuppressWarnings("unused")
	private float			zoom			= 0.0f;

	/** Pending flag, cleared by clearFlags(). */
	private boolean			pending			= false;

	/** Paused flag, set by pause(). */
	private boolean			paused			= false;
	/**
	 * Defaults to 90 degrees. setOrientation does not check the range.
	 */
	private int orientation = 90;

	/**
	 * Creates a controller for the given recognition context and resets it.
	 */
	public RecognitionController(RecognitionContext context)
	{
		this.context = context;
		// reset also resets the context, so any codes it has already recognized are discarded.
		reset();
	}

	/**
	 * Clears the flags and resets the recognition.
	 */
	public void reset()
	{
		clearFlags();
		resetRecognition();
	}

	public void setViewSize(int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
	}

	public int getViewWidth()
	{
		return viewWidth;
	}

	public int getViewHeight()
	{
		return viewHeight;
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(int degrees)
	{
		orientation = degrees;
	}

	// ////////////////
	// ScanProcessor
	// ////////////////
	@Override
	public List<Barcode> getCodes()
	{
		// Queries the context on every call; nothing is cached here.
		return context.getRecognizedCodes();
	}

	@Override
	public void pause()
	{
		paused = true;
	}

	public boolean isPending()
	{
		return pending;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void clearFlags()
	{
		paused = pending = false;
	}

	public boolean hasCodes()
	{
		return !context.getRecognizedCodes().isEmpty();
	}

	@Override
	public void resetRecognition()
	{
		context.reset();
		zoom = 0;
	}

	/**
	 * Returns null when there are no codes. Otherwise it wraps the first code in the context's
	 * list order.
	 */
	public BarcodeResult getFirstResult()
	{
		List<Barcode> res = context.getRecognizedCodes();
		return res.isEmpty() ? null
				: new BarcodeResult(res.get(0));
	}

	/**
	 * Set the zoom factor.
	 * 
	 * @param z
	 *            the zoom factor.
	 */
	public void setZoom(float z)
	{
		zoom = z;
	}

}
