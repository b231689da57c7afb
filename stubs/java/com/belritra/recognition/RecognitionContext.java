package com.belritra.recognition;

import android.content.Context;

import com.belritra.barcodepicker.core.LibraryConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the barcode SDK's recognition context, whose native engine can't be had: ZXing
 * decodes each frame's luminance plane, reading the symbologies the applied settings enable.
 */
public class RecognitionContext {

	private static final BarcodeFormat[] FORMATS = {
		BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
		BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
		BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.RSS_14,
		BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODABAR, BarcodeFormat.AZTEC, BarcodeFormat.MAXICODE };

	private static final int[] SYMBOLOGIES = {
		Barcode.SYMBOLOGY_EAN13, Barcode.SYMBOLOGY_EAN8, Barcode.SYMBOLOGY_UPC12, Barcode.SYMBOLOGY_UPCE,
		Barcode.SYMBOLOGY_CODE128, Barcode.SYMBOLOGY_CODE39, Barcode.SYMBOLOGY_CODE93, Barcode.SYMBOLOGY_ITF,
		Barcode.SYMBOLOGY_QR, Barcode.SYMBOLOGY_DATAMATRIX, Barcode.SYMBOLOGY_PDF417, Barcode.SYMBOLOGY_GS1_DATABAR,
		Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED, Barcode.SYMBOLOGY_CODABAR, Barcode.SYMBOLOGY_AZTEC, Barcode.SYMBOLOGY_MAXICODE };

	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean anyEnabled = false;
	/**
	 * Replaced, never changed in place: a list once handed out stays as it was.
	 */
	private List<Barcode> codes = new ArrayList<Barcode>();

	/**
	 * Nothing to load: the engine is plain Java.
	 */
	public static void initialize(LibraryConfig config) {
	}

	public static RecognitionContext create(Context context, String name, File cacheFile) {
		return new RecognitionContext();
	}

	/**
	 * 0: the engine's reports through Native have no native context to go to.
	 */
	public long getNativeHandle() {
		return 0;
	}

	void enable(RecognitionSettings settings) {
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for(int i = 0; i < FORMATS.length; i++) {
			if(settings.getSymbologySettings(SYMBOLOGIES[i]).enabled) {
				formats.add(FORMATS[i]);
			}
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
		// ZXing reads every format when given none, so an empty list is kept from it.
		anyEnabled = !formats.isEmpty();
	}

	/**
	 * The codes of the last processed frame, at most one.
	 */
	public void process(ImageFrame frame, byte[] nv21) {
		List<Barcode> found = new ArrayList<Barcode>();
		if(anyEnabled) {
			try {
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource(nv21, frame.rowStride, frame.height, 0, 0, frame.width, frame.height, false))));
				int symbology = 0;
				for(int i = 0; i < FORMATS.length; i++) {
					if(FORMATS[i] == result.getBarcodeFormat()) {
						symbology = SYMBOLOGIES[i];
					}
				}
				found.add(new Barcode(result.getText(), symbology, new Quadrilateral(result.getResultPoints())));
			} catch(ReaderException e) {
				// no code in this frame
			}
		}
		codes = found;
	}

	public List<Barcode> getRecognizedCodes() {
		return codes;
	}

	public void reset() {
		codes = new ArrayList<Barcode>();
	}

	public void stop() {
		reset();
	}

	/**
	 * ZXing's decoding takes no location.
	 */
	public void setLocation(float latitude, float longitude) {
	}
}
