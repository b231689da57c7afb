package com.belritra.recognition;

import java.util.HashMap;

/**
 * Stands in for the barcode SDK's bridge to its native recognition engine. Plain Java, nothing is
 * loaded. The structs the callers build and read back (points, rectangles, focus options, focus
 * state machines and their events) are float arrays kept under a handle; a member of a struct is
 * addressed as handle + its offset, as a pointer would be. The focus state machine never asks for
 * a focus trigger, so the camera is left as it is. Engine context and settings handles are 0: the
 * engine here is the Java RecognitionContext, which takes no reports through this bridge.
 */
public class Native {

	private static final HashMap<Long, float[]> structs = new HashMap<Long, float[]>();
	private static long lastHandle = 0;

	private static synchronized long make(float... fields) {
		// Handles are multiples of 16, so the low bits are free for member offsets.
		lastHandle += 16;
		structs.put(lastHandle, fields);
		return lastHandle;
	}

	private static synchronized float[] struct(long address) {
		return structs.get(address & ~15L);
	}

	private static float get(long address, int index) {
		return struct(address)[(int) (address & 15) + index];
	}

	private static void set(long address, int index, float value) {
		struct(address)[(int) (address & 15) + index] = value;
	}

	private static synchronized void delete(long handle) {
		structs.remove(handle);
	}

	public static String sc_license_name() {
		return "Test";
	}

	public static int SC_CAMERA_FOCUS_MODE_AUTO_get() { return 1; }
	public static int SC_CAMERA_FOCUS_MODE_MANUAL_get() { return 2; }
	public static int SC_CAMERA_FOCUS_MODE_FIXED_get() { return 4; }

	public static int SC_DEVICE_ORIENTATION_UNKNOWN_get() { return 0; }
	public static int SC_DEVICE_ORIENTATION_PORTRAIT_get() { return 1; }
	public static int SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() { return 2; }
	public static int SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get() { return 3; }
	public static int SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get() { return 4; }

	public static int SC_CAMERA_FACING_DIRECTION_BACK_get() { return 0; }
	public static int SC_CAMERA_FACING_DIRECTION_FRONT_get() { return 1; }

	public static int SC_FOCUS_RANGE_NEAR_get() { return 1; }
	public static int SC_FOCUS_RANGE_FAR_get() { return 2; }
	public static int SC_FOCUS_RANGE_FULL_get() { return 3; }

	public static int SC_FOCUS_TRIGGER_NONE_get() { return 0; }
	public static int SC_FOCUS_TRIGGER_AT_POINT_get() { return 1; }
	public static int SC_FOCUS_TRIGGER_CONTINUOUS_get() { return 2; }

	public static void sc_recognition_context_report_camera_facing_direction(long context, int facing) {
	}

	public static void sc_recognition_context_report_device_orientation(long context, int orientation) {
	}

	public static void sc_recognition_context_set_device_name(long context, String deviceName) {
	}

	public static void sc_barcode_scanner_settings_set_restricted_scan_area(long settings, long area,
			long pointOfInterest, int landscape) {
	}

	// Points {x, y}, sizes {width, height}, rectangles {x, y, width, height}.
	public static long sc_point_f_make(float x, float y) {
		return make(x, y);
	}

	public static long sc_rectangle_f_make(float x, float y, float width, float height) {
		return make(x, y, width, height);
	}

	public static float ScPointF_x_get(long point) {
		return get(point, 0);
	}

	public static float ScPointF_y_get(long point) {
		return get(point, 1);
	}

	public static float ScSizeF_width_get(long size) {
		return get(size, 0);
	}

	public static float ScSizeF_height_get(long size) {
		return get(size, 1);
	}

	public static long ScRectangleF_position_get(long rectangle) {
		return rectangle;
	}

	public static long ScRectangleF_size_get(long rectangle) {
		return rectangle + 2;
	}

	public static void delete_ScPoint(long point) {
		delete(point);
	}

	public static void delete_ScRectangleF(long rectangle) {
		delete(rectangle);
	}

	// Focus options {focus at point, requires initial manual focus, supported modes, trigger interval}.
	public static long new_ScFocusOptions() {
		return make(0, 0, 0, 0);
	}

	public static void ScFocusOptions_focus_at_point_set(long options, int value) {
		set(options, 0, value);
	}

	public static void ScFocusOptions_requires_initial_manual_focus_set(long options, int value) {
		set(options, 1, value);
	}

	public static void ScFocusOptions_supported_focus_modes_set(long options, int value) {
		set(options, 2, value);
	}

	public static void ScFocusOptions_auto_focus_trigger_interval_set(long options, float value) {
		set(options, 3, value);
	}

	public static void delete_ScFocusOptions(long options) {
		delete(options);
	}

	// Focus state machine {focus point x, y, focus range}.
	public static long sc_focus_state_machine_new(long options) {
		return make(0.5f, 0.5f, SC_FOCUS_RANGE_FULL_get());
	}

	public static void sc_focus_state_machine_release(long machine) {
		delete(machine);
	}

	public static void sc_focus_state_machine_manual_focus_at_xy(long machine, float x, float y) {
		set(machine, 0, x);
		set(machine, 1, y);
	}

	public static void sc_focus_state_machine_set_focus_range(long machine, int from, int to) {
		set(machine, 2, from);
	}

	// Focus event {area x, y, width, height, trigger, range}: the area is at the focus point.
	public static long sc_focus_state_machine_update(long machine) {
		return make(get(machine, 0), get(machine, 1), 0, 0, SC_FOCUS_TRIGGER_NONE_get(), get(machine, 2));
	}

	public static long ScFocusEvent_rect_get(long event) {
		return event;
	}

	public static int ScFocusEvent_trigger_get(long event) {
		return (int) get(event, 4);
	}

	public static int ScFocusEvent_range_get(long event) {
		return (int) get(event, 5);
	}

	public static void delete_ScFocusEvent(long event) {
		delete(event);
	}
}
