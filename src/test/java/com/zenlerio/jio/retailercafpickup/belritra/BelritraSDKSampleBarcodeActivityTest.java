/*
 * Feeds the barcode picker activity made-up camera frames. It checks that a ten-character CAF
 * number read from a QR code is kept, that a short code shows "Invalid CAF", and that Back returns
 * the kept numbers as a set in the result. A back camera is registered with the camera shadow
 * before the activity starts, so the picker has a camera to open. Each scan draws QR text into an
 * NV21 frame sized to the preview and hands it to the preview callback. It then waits on the
 * engine's thread and on the main looper, so the button the picker adds is in place before it is
 * read.
 */
package com.zenlerio.jio.retailercafpickup.belritra;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritra.barcodepicker.core.EngineThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hp.rum.mobile.rmservice.RMSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelritraSDKSampleBarcodeActivityTest {

    @Test
    public void keepsTenCharacterCafNumbersAndReturnsThemOnBack() throws Exception {
        // This is set before the activity is built, so anything that reads RMSettings during setup
        // already sees the loopback address.
        RMSettings.CM_URL = "http://127.0.0.1:1/hpmobilemon/data";
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers camera id 0 as a back camera mounted at 90 degrees, so the picker has a camera
        // to open.
        ShadowCamera.addCameraInfo(0, back);

        BelritraSDKSampleBarcodeActivity activity =
                Robolectric.buildActivity(BelritraSDKSampleBarcodeActivity.class).setup().get();
        // The picker is a private field, so it is reached through reflection; each scan's button
        // ends up as its last child.
        ViewGroup picker = ReflectionHelpers.getField(activity, "barcodePicker");

        // The tagged text comes back as the bare ten digits, so the picker keeps only what sits
        // between the cafNo tags.
        Button first = scan(picker, "<cafNo>1234567890</cafNo>");
        assertEquals("1234567890", first.getText().toString());
        // Clicking the result button keeps the number for the result that Back returns.
        first.performClick();
        // Five characters are too short for a CAF number, so this scan only yields the rejection
        // button.
        assertEquals("Invalid CAF", scan(picker, "12345").getText().toString());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.singleton("1234567890"),
                shadowOf(activity).getResultIntent().getSerializableExtra("qrCodes"));
    }

    /** Hands the camera's preview callback a frame holding a QR code; returns the button shown. */
    private static Button scan(ViewGroup picker, String text) throws Exception {
        EngineThread engine = EngineThread.getInstance();
        waitForEngine(engine);
        // The engine wraps the camera in its own object, hence two reflective reads to get down to
        // the Camera.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "camera"), "camera");
        // The frame must match the preview size, because the engine reads it as width by height
        // pixels.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(nv21(text, size.width, size.height));
        // The first wait lets the engine decode the frame; idling the main looper then runs any UI
        // work it posted.
        waitForEngine(engine);
        shadowOf(Looper.getMainLooper()).idle();
        View shown = picker.getChildAt(picker.getChildCount() - 1);
        assertTrue(shown instanceof Button);
        return (Button) shown;
    }

    /** Returns once the engine thread has handled everything sent to it so far. */
    private static void waitForEngine(EngineThread engine) throws InterruptedException {
        final CountDownLatch handled = new CountDownLatch(1);
        // A Looper runs messages in order, so when this marker runs, everything posted before it
        // has been handled.
        new Handler(engine.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                handled.countDown();
            }
        });
        // Fails the test after 10 s instead of hanging if the engine thread is stuck.
        assertTrue(handled.await(10, TimeUnit.SECONDS));
    }

    /** A white NV21 frame with the QR code in its middle. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        // The QR side is half the frame height so it fits well inside; a 640x480 preview asks for
        // a matrix of at least 240x240.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 is a full luma plane followed by interleaved chroma at half its size, so 640x480
        // takes 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the luma plane is set to white; the chroma half stays zero.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // These offsets centre the code; for example, (640 - 240) / 2 = 200 columns from the left.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Each dark module becomes a black luma byte at row-major index row * width +
                    // column.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
