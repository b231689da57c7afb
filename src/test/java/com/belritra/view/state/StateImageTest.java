/*
 * Checks that replacing the image for the state a StateImageButton is showing updates the
 * displayed drawable at once, not only on the next setState.
 */
package com.belritra.view.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zenlerio.jio.retailercafpickup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateImageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newImageOfTheShownStateIsShown() {
        StateImageButton button = new StateImageButton(context, null);
        button.setStateImageId("on", R.drawable.drawer_shadow);
        button.setState("on");
        // Same state, new image, and no setState call afterwards.
        button.setStateImageId("on", R.drawable.hide_password);

        Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
        // sameAs compares size, config and pixels, so the shown bitmap must match a fresh decode
        // of the new resource.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.hide_password)));
    }
}
