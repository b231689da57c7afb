/*
 * Mutable holder for one focus request read by applyFocusSettings; defaults mean no mode, no
 * range, no area and a fixed fallback.
 */
package com.belritra.camera;

import android.graphics.Rect;
import android.hardware.Camera;

public class FocusSettings {
    public enum FocusRange {NONE, NEAR, FAR}

    public enum FocusMode {NONE, ON_AREA, CONTINUOUS}

    public Rect focusArea = null;

    public FocusMode focusMode = FocusMode.NONE;

    public FocusRange focusRange = FocusRange.NONE;

    public String fallbackFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
}
