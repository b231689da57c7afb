/*
 * Tests the sign-in SDK's logon screen that LoginMagActivityTest.signIn uses: an empty user is
 * refused with a message, filled credentials finish the screen with RESULT_OK, and the shared
 * forgot-password flow runs through requestOtp and then changePassword.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomLoginActivityTest extends AppRun {

	@Test
	public void emptyUserIsRefusedAndCredentialsAreHandedOn() throws Exception {
		CustomLoginActivity logon = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
		View screen = logon.getWindow().getDecorView();
		click(screen, R.id.btnSubmit);
		// Checked straight after the click, because this check happens on the device without
		// asking the server.
		assertEquals("Please enter username", message());

		type(screen, R.id.edtuser, "courier1");
		type(screen, R.id.edtpassword, "Pickup@2024");
		click(screen, R.id.btnSubmit);
		assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
		assertTrue(logon.isFinishing());
	}

	@Test
	public void forgottenPasswordIsChangedWithTheOtp() throws Exception {
		CustomLoginActivity logon = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
		Dialog otp = requestOtp(logon);
		Dialog change = changePassword("Newpass123");
		// The success message is the latest dialog; after closing it, both earlier dialogs must
		// also have closed.
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		assertFalse(otp.isShowing() || change.isShowing());
	}
}
