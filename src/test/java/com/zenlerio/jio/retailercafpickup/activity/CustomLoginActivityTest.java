package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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
		click(logon.getWindow().getDecorView(), R.id.tvForgotPassword);
		Dialog otp = dialogWith(R.id.edtUserId);
		type(otp.getWindow().getDecorView(), R.id.edtUserId, "courier1");
		click(otp.getWindow().getDecorView(), R.id.tvOTPDone);

		waitUntil(() -> dialogWith(R.id.edtChangePassUserId) != null);
		Dialog change = dialogWith(R.id.edtChangePassUserId);
		assertEquals("courier1", ((TextView) change.findViewById(R.id.edtChangePassUserId)).getText().toString());
		type(change.getWindow().getDecorView(), R.id.edtNewPassword, "Newpass123");
		type(change.getWindow().getDecorView(), R.id.edtConfirmPassword, "Newpass123");
		type(change.getWindow().getDecorView(), R.id.edtOTP, server.lastOtp("courier1"));
		click(change.getWindow().getDecorView(), R.id.tvChangePassDone);
		waitUntil(() -> message() != null && message().startsWith("Your password has been changed successfully"));
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		assertFalse(otp.isShowing() || change.isShowing());
	}
}
