/*
 * Tests the username-and-password login screen end to end against the server. It covers field
 * validation, a wrong password, the pass-key minimum length, the menu's locations read from its
 * adapter, the pass-key check on a second login, and a password change by OTP followed by login
 * with the new password. It also covers a login reply missing courier details, a server that has
 * gone away before the pass key is sent, copying the device id, and the update dialog for an old
 * app version.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginOauthActivityTest extends AppRun {

	@Test
	public void loginChecksTheFieldsAndThePasswordThenAsksForAPassKey() throws Exception {
		LoginOauthActivity activity = open();
		submit(activity, "", "Pickup@2024");
		// An empty user is caught on the device, so the message is there without waiting.
		assertEquals("Please enter username", message());

		submit(activity, "courier1", "wrong");
		// A wrong password is refused by the server, so the message has to be waited for.
		waitUntil(() -> "Invalid username or password".equals(message()));

		Dialog passKey = logIn(activity, "Pickup@2024");
		assertEquals("Set Pass Key", ((TextView) passKey.findViewById(R.id.tvTitlePassKey)).getText().toString());
	}

	@Test
	public void passKeyOfFourCharactersOpensTheMenuWithTheServersLocations() throws Exception {
		LoginOauthActivity activity = open();
		Dialog passKey = logIn(activity, "Pickup@2024");
		enterPassKey(passKey, "12");
		assertEquals("Passkey should be minimum 4 characters", message());

		enterPassKey(passKey, "1234");
		assertEquals("Pass key set successfully", ShadowToast.getTextOfLatestToast());
		ListAdapter list = ((ListView) menuAfter(activity).findViewById(R.id.lvPickupLocations)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((LocationWiseCAFDetails) list.getItem(i)).getLocName());
		assertEquals(Arrays.asList("Sai Mobiles", "Om Telecom", "Digital Point"), names);
	}

	@Test
	public void secondLoginChecksThePassKey() throws Exception {
		// The first login stores pass key "1234"; the next screen opened reads it back.
		logInAndSetPassKey(open());

		LoginOauthActivity again = open();
		// This control opens the pass-key dialog without any username or password being typed.
		click(again.getWindow().getDecorView(), R.id.tvShowDiaPasskey);
		Dialog passKey = dialogWith(R.id.edtPassKey);
		assertEquals("Pass Key", ((TextView) passKey.findViewById(R.id.tvTitlePassKey)).getText().toString());
		enterPassKey(passKey, "4321");
		assertEquals("Invalid pass key", ShadowToast.getTextOfLatestToast());

		enterPassKey(passKey, "1234");
		assertNotNull(menuAfter(again));
	}

	@Test
	public void forgottenPasswordIsChangedWithTheOtpThenLogsIn() throws Exception {
		LoginOauthActivity activity = open();
		requestOtp(activity);
		changePassword("Newpass123");

		// logIn returns only once the pass-key dialog appears, so a rejected new password fails
		// this by timeout.
		logIn(activity, "Newpass123");
	}

	@Test
	public void loginReplyWithoutAllCourierDetailsIsRefused() throws Exception {
		// courier3's login reply lacks some courier details, and the app refuses it.
		submit(open(), "courier3", "Courier#2026");
		waitUntil(() -> "Something went wrong. Please try again later.".equals(message()));
	}

	@Test
	public void serverOutOfReachWhenThePassKeyIsSetIsReported() throws Exception {
		Dialog passKey = logIn(open(), "Pickup@2024");
		// The server is stopped after the login reply but before the pass-key step, so only the
		// request that step sends fails.
		server.stop();
		enterPassKey(passKey, "1234");
		waitUntil(() -> "Something went wrong. Please try again later.".equals(message()));
	}

	@Test
	public void deviceInfoCopiesTheDeviceId() throws Exception {
		LoginOauthActivity activity = open();
		click(activity.getWindow().getDecorView(), R.id.tvInfoIcon);
		click(dialogWith(R.id.tvDiaInfoCopy).getWindow().getDecorView(), R.id.tvDiaInfoCopy);

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("5F2B9C0E7A1D3E46", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void oldAppVersionGetsTheUpdateDialog() throws Exception {
		// A minimum of "2.0" is above the app's version, which the about dialog shows as "Version
		// 1.0".
		server.setMinVersion("2.0");
		LoginOauthActivity activity = open();
		enterPassKey(logIn(activity, "Pickup@2024"), "1234");
		waitUntil(() -> message() != null && message().startsWith("You are using an older version"));
		// The update dialog shows and no menu is started.
		assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
	}
}
