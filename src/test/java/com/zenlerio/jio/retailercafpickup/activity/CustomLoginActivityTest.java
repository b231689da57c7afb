package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomLoginActivityTest {

    private StandInServer server;
    private CustomLoginActivity screen;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, "stubs/server/data.json");
        AppConfig.prodUrl = AppConfig.prodAltUrl = server.baseUrl();
        RMSettings.CM_URL = server.collectorUrl();
        screen = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void emptyUserIsRefusedAndCredentialsAreHandedOn() {
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter username", title());

        ((EditText) screen.findViewById(R.id.edtuser)).setText("courier1");
        ((EditText) screen.findViewById(R.id.edtpassword)).setText("Pickup@2024");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otpThenNewPassword() throws Exception {
        screen.findViewById(R.id.tvForgotPassword).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edtUserId)).setText("courier1");
        otp.findViewById(R.id.tvOTPDone).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edtOTP) != null);

        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals("courier1", ((EditText) change.findViewById(R.id.edtChangePassUserId)).getText().toString());
        ((EditText) change.findViewById(R.id.edtOTP)).setText(server.lastOtp("courier1"));
        ((EditText) change.findViewById(R.id.edtNewPassword)).setText("Renewed2026");
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText("Renewed2026");
        change.findViewById(R.id.tvChangePassDone).performClick();
        waitFor(() -> "Your password has been changed successfully. Please login in with new password.".equals(title()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaDone).performClick();
        assertFalse(otp.isShowing() || change.isShowing());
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
