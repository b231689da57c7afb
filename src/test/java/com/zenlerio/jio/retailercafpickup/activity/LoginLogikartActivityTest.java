package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginLogikartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private LoginLogikartActivity screen;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, "stubs/server/data.json");
        AppConfig.prodUrl = AppConfig.prodAltUrl = server.baseUrl();
        RMSettings.CM_URL = server.collectorUrl();
        screen = Robolectric.buildActivity(LoginLogikartActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void prefilledLoginShowsTheServersAnswer() throws Exception {
        screen.findViewById(R.id.btnSubmit).performClick();
        // LoginManager posts through OAuthClient, whose bearer token only the OAuth screen obtains
        waitFor(() -> "Access token is not valid".equals(title()));
    }

    @Test
    public void deviceIdIsCopiedAndExitAsksFirst() {
        screen.findViewById(R.id.tvInfoIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaDone).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppUtils.getDeviceId(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.onBackPressed();
        assertEquals("Are you sure you want to exit?", title());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || screen.isFinishing());
    }

    private static String title() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaTitle);
        return title == null ? null : title.getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }
}
