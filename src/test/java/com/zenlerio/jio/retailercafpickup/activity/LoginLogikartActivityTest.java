/*
 * Tests the login screen that takes a user id alone: courier2 reaches the menu with two locations,
 * and the prefilled id is refused by the server. The info icon shows the device id, which is
 * copied once the dialog's Done is pressed, and Back asks before leaving, with Cancel keeping the
 * screen.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginLogikartActivityTest extends AppRun {

	@Test
	public void courierLogsInAndTheMenuShowsTheirLocations() throws Exception {
		LoginLogikartActivity login = Robolectric.buildActivity(LoginLogikartActivity.class).setup().get();
		type(login.getWindow().getDecorView(), R.id.edtuser, "courier2");
		// Only the user id is typed; no password field is filled in this flow.
		click(login.getWindow().getDecorView(), R.id.btnSubmit);
		assertEquals(Arrays.asList("Shree Communication", "Mobile Zone"), locationNames(menuAfter(login)));
	}

	@Test
	public void prefilledUnknownUserGetsTheServersRefusal() throws Exception {
		LoginLogikartActivity login = Robolectric.buildActivity(LoginLogikartActivity.class).setup().get();
		// Nothing is typed, so the field's prefilled id is what gets sent, and the server's
		// refusal names it.
		click(login.getWindow().getDecorView(), R.id.btnSubmit);
		waitUntil(() -> "Unknown user 1234567".equals(message()));
	}

	@Test
	public void deviceIdIsCopiedAndExitAsksFirst() throws Exception {
		LoginLogikartActivity login = Robolectric.buildActivity(LoginLogikartActivity.class).setup().get();
		View screen = login.getWindow().getDecorView();
		click(screen, R.id.tvInfoIcon);
		assertEquals("Device ID : 5F2B9C0E7A1D3E46", message());
		// The copy happens when Done is pressed, so the clipboard is only read after that.
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("5F2B9C0E7A1D3E46", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		login.onBackPressed();
		assertEquals("Are you sure you want to exit?", message());
		click(dialogWith(R.id.tvDiaCancel).getWindow().getDecorView(), R.id.tvDiaCancel);
		// After Cancel no message is showing and the screen is not finishing.
		assertFalse(message() != null || login.isFinishing());
	}
}
