package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AesCipher;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginMagActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, "stubs/server/data.json");
        AppConfig.prodUrl = AppConfig.prodAltUrl = server.baseUrl();
        RMSettings.CM_URL = server.collectorUrl();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signedInCourierSetsPassKeyThenLoginIsRefusedWithoutOAuthSession() throws Exception {
        signIn("courier1", "Pickup@2024");
        Robolectric.buildActivity(LoginMagActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edtPassKey) != null);
        Dialog passKey = ShadowDialog.getLatestDialog();
        assertEquals("Set Pass Key", text(passKey, R.id.tvTitlePassKey));
        assertEquals("You are logged in as AG10001 ,please set passkey", text(passKey, R.id.tvDesc));

        ((EditText) passKey.findViewById(R.id.edtPassKey)).setText("246");
        passKey.findViewById(R.id.tvPassKeyDone).performClick();
        assertEquals("Passkey should be minimum 4 characters", title());
        ((EditText) passKey.findViewById(R.id.edtPassKey)).setText("2468");
        passKey.findViewById(R.id.tvPassKeyDone).performClick();
        assertEquals("Pass key set successfully", ShadowToast.getTextOfLatestToast());
        // LoginManager posts through OAuthClient, whose bearer token only the OAuth screen obtains
        waitFor(() -> "Access token is not valid".equals(title()));
    }

    @Test
    public void refusedCredentialsRunTheMagLogoutWhichClearsThePassKey() throws Exception {
        LoginInputModel login = storePassKey("2468");
        signIn("courier1", "wrong");

        Robolectric.buildActivity(LoginMagActivity.class).setup();
        waitFor(() -> !AppUtils.isLoggedIn(app));
        RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(app).open();
        waitFor(() -> database.getLogin(login).getPassKey() == null);
        assertEquals("N", database.getLogin(login).getRememberMe());
        database.close();
    }

    @Test
    public void storedPassKeyIsCheckedOfflineAndForgettingItIsRefusedWithoutOAuthSession() throws Exception {
        storePassKey("2468");
        signIn("courier1", "Pickup@2024");
        LoginMagActivity screen = Robolectric.buildActivity(LoginMagActivity.class).setup().get();
        // online with a stored pass key the screen goes straight on to LoginManager
        waitFor(() -> "Access token is not valid".equals(title()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.edtuser)).setText("courier1");
        ((EditText) screen.findViewById(R.id.edtpassword)).setText("Pickup@2024");
        screen.findViewById(R.id.btnSubmit).performClick();
        Dialog passKey = ShadowDialog.getLatestDialog();
        assertEquals("Pass Key", text(passKey, R.id.tvTitlePassKey));
        ((EditText) passKey.findViewById(R.id.edtPassKey)).setText("1357");
        passKey.findViewById(R.id.tvPassKeyDone).performClick();
        assertEquals("Invalid pass key", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        passKey.findViewById(R.id.tvForgetPassKey).performClick();
        assertEquals("Delete passkey?", title());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaDone).performClick();
        // the server logout goes through OAuthClient too, so MagLogoutTask is never reached
        waitFor(() -> "Access token is not valid".equals(title()));
    }

    @Test
    public void otpOpensChangePasswordAndDeviceIdIsCopied() throws Exception {
        signIn("courier1", "Pickup@2024");
        LoginMagActivity screen = Robolectric.buildActivity(LoginMagActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edtPassKey) != null);

        screen.findViewById(R.id.tvForgotPassword).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edtUserId)).setText("courier1");
        otp.findViewById(R.id.tvOTPDone).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edtOTP) != null);
        assertEquals("courier1", text(ShadowDialog.getLatestDialog(), R.id.edtChangePassUserId));

        screen.findViewById(R.id.tvInfoIcon).performClick();
        assertEquals("Device ID : " + AppUtils.getDeviceId(app), title());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaDone).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppUtils.getDeviceId(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A courier who set a pass key on this device earlier. */
    private LoginInputModel storePassKey(String passKey) {
        AppUtils.setUserId(app, "AG10001");
        AppUtils.setLoggedIn(app, true);
        LoginInputModel login = new LoginInputModel();
        login.setUserName("AG10001");
        login.setPassKey(new AesCipher().encryptOrDecrypt(app, passKey, false));
        RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(app).open();
        database.saveLogin(login, "DRV1001", null);
        database.close();
        return login;
    }

    /** The sign-in SDK's logon screen keeps the credentials for the client's requests. */
    private static void signIn(String user, String password) {
        CustomLoginActivity logon = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.edtuser)).setText(user);
        ((EditText) logon.findViewById(R.id.edtpassword)).setText(password);
        logon.findViewById(R.id.btnSubmit).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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
