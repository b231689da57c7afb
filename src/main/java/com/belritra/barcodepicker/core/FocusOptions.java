/*
 * Holds a native focus options object whose handle FocusStateMachine's constructor takes. Each
 * setter writes one field straight into the native struct, with booleans passed as 1 or 0, and the
 * range constants are read from the native library once, at class load.
 */
package com.belritra.barcodepicker.core;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObject;

class FocusOptions extends NativeObject {

	public static final int RANGE_NEAR = Native.SC_FOCUS_RANGE_NEAR_get();
	public static final int RANGE_FAR = Native.SC_FOCUS_RANGE_FAR_get();
	public static final int RANGE_FULL = Native.SC_FOCUS_RANGE_FULL_get();

	FocusOptions()
	{
		// Allocates the native struct here; release frees the handle it is given.
		super(Native.new_ScFocusOptions());
	}

	void setFocusAtPoint(boolean focusAtPoint) {
		Native.ScFocusOptions_focus_at_point_set(handle, focusAtPoint ? 1 : 0);
	}

	void setRequiresInitialManualFocus(boolean overrideInitialFocusDelay) {
		Native.ScFocusOptions_requires_initial_manual_focus_set(handle,
				overrideInitialFocusDelay ? 1 : 0);
	}

	void setSupportedFocusModes(int supportedFocusModes) {
		Native.ScFocusOptions_supported_focus_modes_set(handle,
				supportedFocusModes);
	}

	public void setAutoFocusTriggerInterval(float autoTriggerDelay) {
		Native.ScFocusOptions_auto_focus_trigger_interval_set(handle,
				autoTriggerDelay);
	}

	@Override
	protected void release(long l)
	{
		Native.delete_ScFocusOptions(l);
	}

}
