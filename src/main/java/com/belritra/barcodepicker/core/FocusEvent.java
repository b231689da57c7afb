/*
 * Wraps a native focus event and converts its normalized focus rectangle into the Android camera's
 * -1000..1000 area coordinates; the trigger constants are read from the native library once, at
 * class load.
 */
package com.belritra.barcodepicker.core;

import android.graphics.Rect;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObject;

class FocusEvent extends NativeObject {

	public static final int TRIGGER_NONE = Native.SC_FOCUS_TRIGGER_NONE_get();

	public static final int TRIGGER_AT_POINT = Native
			.SC_FOCUS_TRIGGER_AT_POINT_get();

	public static final int TRIGGER_CONTINUOUS = Native
			.SC_FOCUS_TRIGGER_CONTINUOUS_get();

	protected FocusEvent() {
		super(0);
	}

	@Override
	protected void release(long l) {
		Native.delete_ScFocusEvent(handle);
	}

	static Rect toRect(long r)
	{
		long rect = Native.ScFocusEvent_rect_get(r);
		long rectPosition = Native.ScRectangleF_position_get(rect);
		float x = Native.ScPointF_x_get(rectPosition);
		float y = Native.ScPointF_y_get(rectPosition);
		long rectDimensions = Native.ScRectangleF_size_get(rect);
		float w = Native.ScSizeF_width_get(rectDimensions);
		float h = Native.ScSizeF_height_get(rectDimensions);
		// Each normalized coordinate c becomes c*2000-1000, so 0 maps to -1000 and 1 to 1000; for
		// x=0.25 and w=0.5 the left edge is -500 and the right 500.
		return new Rect((int) (x * 2000) - 1000, (int) (y * 2000) - 1000,
				(int) ((x + w) * 2000) - 1000,
				(int) ((y + h) * 2000) - 1000);
	}

}
