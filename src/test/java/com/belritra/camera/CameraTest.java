/*
 * Robolectric tests of the camera layer on a fake device that has only a back camera. Profile
 * creation must report support for the back camera, and a focus-area request must reach the
 * device's parameters.
 */
package com.belritra.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A device with only a back camera. */
    @Before
    public void addBackCamera() {
        // A fresh CameraInfo keeps facing at its default, CAMERA_FACING_BACK, registered under id
        // 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @Test
    public void backOnlyDeviceSupportsTheBackCamera() {
        assertTrue(CameraProfile.createForModel(context, Build.MODEL)
                .supportsCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    @Test
    public void tapToFocusSetsTheTappedFocusArea() throws Exception {
        // Profile, then open, then preview: the camera is fully set up before any focus settings
        // are applied.
        LegacyCamera camera = new LegacyCamera();
        camera.attachProfile(CameraProfile.createForModel(context, Build.MODEL), null);
        camera.openCamera(context);
        camera.attachPreview(new SurfaceViewPreview(context, null));
        FocusSettings tap = new FocusSettings();
        tap.focusMode = FocusSettings.FocusMode.ON_AREA;
        tap.focusArea = new Rect(-100, 200, 100, 400);
        camera.applyFocusSettings(tap);

        // Reads the private field named camera by reflection, so renaming that field breaks this
        // test. The expected area has weight 1000, the top of Camera.Area's 1 to 1000 range.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertEquals(Collections.singletonList(new Camera.Area(tap.focusArea, 1000)),
                device.getParameters().getFocusAreas());
    }
}
