/*
 * Robolectric tests with native graphics for the scan overlay. One checks that a tap on a
 * front-camera preview becomes a focus point mirrored into image coordinates. The other checks
 * that a viewfinder corner radius changed after a draw shows up in the next drawing.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;

import com.belritra.barcodepicker.core.EngineThread;
import com.belritra.camera.CameraController;
import com.belritra.camera.CameraProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanOverlayViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tapWithTheFrontCameraFocusesOnTheMirroredPoint() {
        final PointF[] focus = new PointF[1];
        // The stub stores the point the overlay asks to focus on in focus[0]; an array lets the
        // anonymous class write it.
        EngineThread engine = new EngineThread() {
            @Override
            public int getCameraPosition() {
                return 1;
            }

            @Override
            public void setFocusPoint(PointF point) {
                focus[0] = point;
            }
        };
        ScanOverlayView overlay = new ScanOverlayView(context, engine,
                CameraProfile.createForModel(context, Build.MODEL), false);
        // View and preview are both 400 by 400, so no scaling enters the expected value.
        overlay.layout(0, 0, 400, 400);
        overlay.onPreviewSizeChanged(CameraController.CameraFacing.FRONT, 400, 400);
        // Runs whatever the size change posted to the main looper before the tap is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // x = 100 in a 400-wide view is 0.25; mirrored, 1 - 0.25 gives the expected 0.75.
        overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The front camera's picture is shown mirrored: the view's left quarter is the image's right.
        assertEquals(0.75f, focus[0].x, 0.01f);
    }

    @Test
    public void changedCornerRadiusIsDrawn() {
        RoundedViewfinder viewfinder = new RoundedViewfinder(context, true);
        viewfinder.setScale(1000, 1000, 0, 0);
        viewfinder.setLineWidth(4);
        // A first draw with the default radius comes before the change, so the test covers a
        // radius changed after drawing.
        viewfinder.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));

        viewfinder.setCornerRadius(0);
        Bitmap drawn = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        viewfinder.draw(new Canvas(drawn));
        Rect rect = viewfinder.getViewfinderRect();
        // With radius 0 the corner is square, so the outline passes through the rect's top-left
        // pixel, which must be white.
        assertEquals(Color.WHITE, drawn.getPixel(rect.left, rect.top));
    }
}
