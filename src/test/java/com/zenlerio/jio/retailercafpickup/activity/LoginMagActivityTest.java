/*
 * Tests login through the sign-in SDK. signIn hands credentials to the client through
 * CustomLoginActivity, and only then is LoginMagActivity built, so its first request uses them.
 * storePassKey seeds preferences and the database as if a pass key had been set on this device
 * before. goOffline clears the active network in the shadow ConnectivityManager and returns the
 * old one so it can be restored. The tests cover setting a first pass key, a 401 without
 * credentials, a refusal that wipes the stored key, offline unlock from local data, a single
 * pass-key dialog on retry, forgetting the key, and the OTP and device-id actions.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ca.mas.core.MobileSsoFactory;
import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AesCipher;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginMagActivityTest extends AppRun {

	@Test
	public void signedInCourierSetsAPassKeyAndTheMenuShowsTheirLocations() throws Exception {
		// The sign-in must come before the screen is built, because the screen's request starts as
		// soon as it is created.
		signIn("courier2", "Courier#2025");
		LoginMagActivity login = Robolectric.buildActivity(LoginMagActivity.class).setup().get();
		waitUntil(() -> dialogWith(R.id.edtPassKey) != null);
		Dialog passKey = dialogWith(R.id.edtPassKey);
		assertEquals("Set Pass Key", text(passKey, R.id.tvTitlePassKey));
		// courier2 is shown by the server's id AG10002.
		assertEquals("You are logged in as AG10002 ,please set passkey", text(passKey, R.id.tvDesc));

		enterPassKey(passKey, "246");
		// Three characters are refused with a message; four are accepted with a toast.
		assertEquals("Passkey should be minimum 4 characters", message());
		enterPassKey(passKey, "2468");
		assertEquals("Pass key set successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Shree Communication", "Mobile Zone"), locationNames(menuAfter(login)));
	}

	@Test
	public void missingCredentialsShowTheErrorAndRefusedOnesRunTheMagLogout() throws Exception {
		// Any session left over from an earlier test is cleared, so this screen's request goes
		// without credentials and the server answers 401.
		MobileSsoFactory.getInstance(app).logout(true);
		Robolectric.buildActivity(LoginMagActivity.class).setup();
		waitUntil(() -> message() != null && message().contains("401"));

		LoginInputModel login = storePassKey("2468");
		signIn("courier1", "wrong");

		Robolectric.buildActivity(LoginMagActivity.class).setup();
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(app).open();
		// The wrong password leads the app to clear the stored pass key, set remember-me to "N"
		// and clear the logged-in flag; the database is polled until that has happened.
		waitUntil(() -> database.getLogin(login).getPassKey() == null);
		assertEquals("N", database.getLogin(login).getRememberMe());
		assertFalse(AppUtils.isLoggedIn(app));
		database.close();
	}

	@Test
	public void storedPassKeyOpensTheMenuOnlineAndOfflineFromLocalData() throws Exception {
		storePassKey("2468");
		signIn("courier1", "Pickup@2024");
		// online with a stored pass key the screen goes straight on to LoginManager
		List<String> names = locationNames(menuAfter(Robolectric.buildActivity(LoginMagActivity.class).setup().get()));
		// The same three locations that LoginOauthActivityTest expects for courier1.
		assertEquals(Arrays.asList("Sai Mobiles", "Om Telecom", "Digital Point"), names);

		goOffline();
		// Offline, the screen does not go on; it asks for the stored pass key instead.
		LoginMagActivity login = Robolectric.buildActivity(LoginMagActivity.class).setup().get();
		waitUntil(() -> dialogWith(R.id.edtPassKey) != null);
		Dialog passKey = dialogWith(R.id.edtPassKey);
		// The title "Pass Key", as opposed to "Set Pass Key", marks a check of an existing key.
		assertEquals("Pass Key", text(passKey, R.id.tvTitlePassKey));
		enterPassKey(passKey, "1357");
		assertEquals("Invalid pass key", ShadowToast.getTextOfLatestToast());
		enterPassKey(passKey, "2468");
		MenuChangeActivity menu = menuAfter(login);
		// The offline menu lists the same names as the online run, taken from data saved on the
		// device during it.
		assertEquals(names, locationNames(menu));
		pullToRefresh(menu);
		assertEquals("No network available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineRetryAfterAFailedLoginShowsOnePassKeyDialog() throws Exception {
		MobileSsoFactory.getInstance(app).logout(true);
		storePassKey("2468");
		goOffline();
		Robolectric.buildActivity(LoginMagActivity.class).setup();
		// No credentials and no network give the 401 message; closing it falls back to the
		// pass-key dialog.
		waitUntil(() -> message() != null && message().contains("401"));
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		int passKeyDialogs = 0;
		// All shown dialogs are counted, not just the latest, so a second pass-key dialog stacked
		// underneath would be caught.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(R.id.edtPassKey) != null)
				passKeyDialogs++;
		assertEquals(1, passKeyDialogs);
	}

	@Test
	public void forgettingThePassKeyRunsTheMagLogout() throws Exception {
		LoginInputModel login = storePassKey("2468");
		signIn("courier1", "Pickup@2024");
		NetworkInfo online = goOffline();
		Robolectric.buildActivity(LoginMagActivity.class).setup();
		waitUntil(() -> dialogWith(R.id.edtPassKey) != null);
		Dialog passKey = dialogWith(R.id.edtPassKey);

		// The network comes back while the pass-key dialog opened offline is still showing, before
		// the key is forgotten.
		shadowOf(connectivity()).setActiveNetworkInfo(online);
		click(passKey.getWindow().getDecorView(), R.id.tvForgetPassKey);
		assertEquals("Delete passkey?", message());
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(app).open();
		waitUntil(() -> database.getLogin(login).getPassKey() == null);
		assertEquals("N", database.getLogin(login).getRememberMe());
		assertFalse(AppUtils.isLoggedIn(app));
		database.close();
		// the sign-in session is gone: the next screen's request goes without credentials
		Robolectric.buildActivity(LoginMagActivity.class).setup();
		waitUntil(() -> message() != null && message().contains("401"));
	}

	@Test
	public void otpOpensTheChangePasswordDialogAndDeviceIdIsCopied() throws Exception {
		signIn("courier1", "Pickup@2024");
		LoginMagActivity login = Robolectric.buildActivity(LoginMagActivity.class).setup().get();
		waitUntil(() -> dialogWith(R.id.edtPassKey) != null);

		View screen = login.getWindow().getDecorView();
		// The OTP flow is started over the pass-key dialog that is already showing.
		requestOtp(login);

		click(screen, R.id.tvInfoIcon);
		assertEquals("Device ID : 5F2B9C0E7A1D3E46", message());
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("5F2B9C0E7A1D3E46", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The sign-in SDK's logon screen hands the credentials to the client for its requests. */
	private static void signIn(String user, String password) {
		// The logon screen's result is not checked here; only the credentials it hands on matter.
		View logon = Robolectric.buildActivity(CustomLoginActivity.class).setup().get().getWindow().getDecorView();
		type(logon, R.id.edtuser, user);
		type(logon, R.id.edtpassword, password);
		click(logon, R.id.btnSubmit);
	}

	/** A courier who set a pass key on this device earlier. */
	private LoginInputModel storePassKey(String passKey) {
		AppUtils.setUserId(app, "AG10001");
		AppUtils.setLoggedIn(app, true);
		LoginInputModel login = new LoginInputModel();
		login.setUserName("AG10001");
		login.setName("Ravi Kumar");
		// The key is stored through the same cipher call the app uses, so the app's check can
		// match it.
		login.setPassKey(new AesCipher().encryptOrDecrypt(app, passKey, false));
		login.setRememberMe("Y");
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(app).open();
		database.saveLogin(login, "DRV1001", null);
		database.close();
		return login;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Takes the device off the network; returns the network it had. */
	private NetworkInfo goOffline() {
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return online;
	}

	/**
	 * Reads a view's text from inside the given dialog; it throws if the view is missing.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
