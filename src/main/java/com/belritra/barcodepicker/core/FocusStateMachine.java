/*
 * Drives camera focus through a native state machine built from FocusOptions. Each update pulls
 * one native focus event, reads its area, trigger and range, frees it, and turns them into a
 * FocusSettings for the camera. Between updates, manualFocusAt and setFocusRange feed input into
 * the native machine.
 */
package com.belritra.barcodepicker.core;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.Camera;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObject;
import com.belritra.camera.FocusSettings;

class FocusStateMachine extends NativeObject {

	public FocusStateMachine(FocusOptions focusOptions) {
		super(Native.sc_focus_state_machine_new(focusOptions.getHandle()));
	}

	@Override
	protected void release(long l) {
		Native.sc_focus_state_machine_release(l);
	}

	public FocusSettings update(boolean macroAllowed) {
		long result = Native.sc_focus_state_machine_update(handle);
		Rect focusArea = FocusEvent.toRect(result);
		int trigger = Native
				.ScFocusEvent_trigger_get(result);
		int focusRange = Native.ScFocusEvent_range_get(result);
		// Every field is read out of the native event before this delete, since the handle must
		// not be used afterwards.
		Native.delete_ScFocusEvent(result);
		return buildResult(focusArea, focusRange, trigger, macroAllowed);
	}

	public void manualFocusAt(float x, float y) {
		Native.sc_focus_state_machine_manual_focus_at_xy(handle, x, y);
	}

	public void setFocusRange(int fromMode, int toMode) {
		Native.sc_focus_state_machine_set_focus_range(handle, fromMode, toMode);
	}

	@SuppressLint("InlinedApi")
	private FocusSettings buildResult(Rect rect, int focusRange, int trigger,
									  boolean isMacroSupported) {
		final FocusSettings settings = new FocusSettings();
		settings.focusArea = rect;
		// The range is mapped before the trigger so the macro choice below can test it; RANGE_FULL
		// maps to FocusRange.NONE.
		if (focusRange == FocusOptions.RANGE_NEAR) {
			settings.focusRange = FocusSettings.FocusRange.NEAR;
		}

		if (focusRange == FocusOptions.RANGE_FAR) {
			settings.focusRange = FocusSettings.FocusRange.FAR;
		}

		if (focusRange == FocusOptions.RANGE_FULL) {
			settings.focusRange = FocusSettings.FocusRange.NONE;
		}

		if (trigger == FocusEvent.TRIGGER_NONE) {
			settings.focusMode = FocusSettings.FocusMode.NONE;
		}
		if (trigger == FocusEvent.TRIGGER_AT_POINT) {
			settings.focusMode = FocusSettings.FocusMode.ON_AREA;

			// Macro is the fallback only when the caller allows it and the range is NEAR; a FAR or
			// full range, or macroAllowed false, falls back to auto focus. For TRIGGER_NONE no
			// fallback mode is assigned.
			if (isMacroSupported
					&& settings.focusRange == FocusSettings.FocusRange.NEAR) {
				settings.fallbackFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
			} else {
				settings.fallbackFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			}
		}
		if (trigger == FocusEvent.TRIGGER_CONTINUOUS) {
			settings.focusMode = FocusSettings.FocusMode.CONTINUOUS;
			settings.fallbackFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		}
		return settings;
	}
}
