package com.belritra.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.recognition.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility Class to check which focus modes are actually supported and which ones should be filtered out.
 */
public class FocusModeFilter {

    /**
     * Removes the macro focus mode.
     */
    private static void removeMacro(List<String> focusModes) {
        // List.remove by value drops only the first occurrence and ignores absent modes.
        focusModes.remove(Camera.Parameters.FOCUS_MODE_MACRO);
    }

    /** Removes the continuous video focus mode. **/
    private static void removeContinuousVideo(List<String> focusModes) {
        focusModes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Removes the continuous picture focus mode where it is available.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void removeContinuousPicture(List<String> focusModes) {
        // FOCUS_MODE_CONTINUOUS_PICTURE exists only from API 14 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            focusModes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * This method removes possibly incompatible focus methods, depending on the current profile.
     * @param supportedFocusModes The list of focus modes as returned by Camera.Parameters.getSupportedFocusModes.
     * @param profile the current profile.
     * @return the filtered list of focus modes.
     */
    public static List<String> filterFocusModes(List<String> supportedFocusModes, CameraProfile profile) {
        // work on a copy so the given list is left untouched
        List<String> focusModes = new ArrayList<String>(supportedFocusModes);

        // Continuous video is removed for every profile.
        removeContinuousVideo(focusModes);

        // Mirrored profiles lose continuous-picture focus and autofocus profiles lose macro focus;
        // the two rules are independent.
        if (profile.isMirrored()) {
            removeContinuousPicture(focusModes);
        }

        if (profile.isAutoFocus()) {
            removeMacro(focusModes);
        }

        return focusModes;
    }

    /**
     * Computes the value of the focus modes in terms of flags
     * @param focusModes The supported focus modes.
     * @return An int with the flags by ORing the focusMode supported flags.
     */
    public static int computeFocusFlags(List<String> focusModes) {
        // Either continuous mode maps to the native auto flag, and Android "auto" maps to the
        // native manual flag. Example: ["auto", "fixed"] gives manual|fixed. An empty list gives
        // 0.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
             (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
            flags |= Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
        }
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            flags |= Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
        }
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            flags |= Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
        }
        return flags;
    }
}
