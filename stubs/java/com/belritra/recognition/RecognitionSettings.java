package com.belritra.recognition;

import java.util.HashMap;

/**
 * Stands in for the barcode SDK's recognition settings: the settings of each symbology, by its
 * flag, plus the focus mode and orientation the engine sets.
 */
public class RecognitionSettings {

	private final HashMap<Integer, Symbology> symbologies = new HashMap<Integer, Symbology>();
	private int focusMode;
	private int orientation;

	/**
	 * 0: these settings live in Java, not behind a native handle.
	 */
	public long getNativeHandle() {
		return 0;
	}

	public void setFocusMode(int focusMode) {
		this.focusMode = focusMode;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Never null: a symbology not yet set gets its settings, disabled, on first use.
	 */
	public synchronized Symbology getSymbologySettings(int symbology) {
		Symbology settings = symbologies.get(symbology);
		if(settings == null) {
			settings = new Symbology();
			symbologies.put(symbology, settings);
		}
		return settings;
	}

	public static class Symbology {
		boolean enabled = false;
		private int value;
		private final HashMap<String, Boolean> options = new HashMap<String, Boolean>();

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setOption(String option, boolean enabled) {
			options.put(option, enabled);
		}

		public void setValue(int value) {
			this.value = value;
		}
	}
}
