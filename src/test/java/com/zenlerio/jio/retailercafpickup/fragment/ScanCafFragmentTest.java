/*
 * Walks one check-in at location L1001 through the scan screen, then opens L1003. Scanner results
 * are faked by answering the scanner activity's start-for-result with a set of codes. The test
 * checks how the screen counts scanned, excess and short CAFs, previews and deletes scans, and
 * records reasons for short CAFs. It also checks that Submit saves each CAF with its type and
 * reason. Helpers read views from the newest showing dialog or from the content frame, and they
 * bind rows from list adapters. The second location checks the View More / View Less toggle on a
 * long address, which needs real text layout.
 */
package com.zenlerio.jio.retailercafpickup.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.belritra.BelritraSDKSampleBarcodeActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real text measuring (native graphics), so a long address wraps as it would on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCafFragmentTest extends AppRun {

	/**
	 * Set at the start of the test; tap, checkIn, counts and scan all read it, so none of them may
	 * run before it is assigned.
	 */
	private MenuChangeActivity menu;

	@Test
	public void checkInScanReasonsAndSubmit() throws Exception {
		menu = logInAndSetPassKey(open());
		checkIn("L1001");
		// Three are scheduled and nothing is scanned yet, so all three count as short.
		assertEquals("L1001 Sai Mobiles 3 0 0 3", counts());
		assertEquals(View.GONE, menu.findViewById(R.id.tvProgressBar).getVisibility());
		click(menu.findViewById(R.id.content_frame_child), R.id.tvContact);
		assertEquals("tel:9100000001", shadowOf(menu).getNextStartedActivity().getData().toString());

		// The main scan button uses request code 8; CAF9000001 is not assigned to L1001, so it is
		// counted as excess.
		scan(R.id.tvScanCAF, 8, "CAF1000001", "CAF9000001");
		assertEquals("2 CAF(s) added in the list", message());
		// Two of the three codes repeat earlier scans. That gives 3 scanned (two scheduled plus
		// one excess), 1 excess, and 3 - 2 = 1 short.
		scan(R.id.tvScanCAF, 8, "CAF1000001", "CAF9000001", "CAF1000002");
		assertEquals("You have scanned total 3 CAF(s), 1 added in the list and 2 already scanned", message());
		assertEquals("L1001 Sai Mobiles 3 3 1 1", counts());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tvProgressBar).getVisibility());
		// Back with scans pending asks for confirmation; cancelling keeps the scanned data.
		menu.onBackPressed();
		assertEquals("Scanned data will be cleared. Are you sure you want to continue?", message());
		tap(R.id.tvDiaCancel);

		click(menu.findViewById(R.id.content_frame_child), R.id.tvScanCAFsPreview);
		Dialog preview = dialogWith(R.id.tvScannedCAFDiaDone);
		ListView scanned = (ListView) preview.findViewById(R.id.lvScannedCafs);
		// The preview is in CAF number order, not scan order (the scans came in as 1000001,
		// 9000001, 1000002).
		assertEquals("CAF1000001 CAF1000002 CAF9000001", cafNos(scanned, R.id.tvCAFNo));
		// Deletes position 2 (CAF9000001) and then position 1 (CAF1000002), each after confirming.
		// Counts drop to 1 scanned, 0 excess and 2 short.
		click(row(scanned, 2), R.id.tvDeleteCaf);
		assertEquals("Delete CAF CAF9000001?", message());
		tap(R.id.tvDiaDone);
		click(row(scanned, 1), R.id.tvDeleteCaf);
		tap(R.id.tvDiaDone);
		assertEquals("CAF1000001", cafNos(scanned, R.id.tvCAFNo));
		assertEquals("L1001 Sai Mobiles 3 1 0 2", counts());
		click(preview.getWindow().getDecorView(), R.id.tvScannedCAFDiaDone);

		click(menu.findViewById(R.id.content_frame_child), R.id.tvProvideReason);
		Dialog reasons = shown(R.id.tvReasonDiaDone);
		ListView shortCafs = (ListView) reasons.findViewById(R.id.lvScannedCafs);
		// The reason dialog lists exactly the CAFs that are still short.
		assertEquals("CAF1000002 CAF1000003", cafNos(shortCafs, R.id.tvReasonCAFNoVal));
		Spinner reason = (Spinner) row(shortCafs, 1).findViewById(R.id.spReasonValue);
		assertEquals(4, reason.getAdapter().getCount());
		// Position 2 of the four spinner entries is what shows up later as R03 on CAF1000003's
		// saved row.
		reason.setSelection(2);
		// A scan from a reason row uses request 10 and must match that row's CAF, so CAF1000003 is
		// refused on CAF1000002's row.
		scan(row(shortCafs, 0), R.id.tvReasonScanCAFNo, 10, "CAF1000003");
		assertEquals("Invalid CAF", message());
		tap(R.id.tvDiaDone);
		// The matching scan turns CAF1000002 from short into scanned: 2 scanned and 1 short.
		scan(row(shortCafs, 0), R.id.tvReasonScanCAFNo, 10, "CAF1000002");
		assertEquals("CAF(s) scanned successfully", ((TextView) shown(R.id.tvDiaTitle).findViewById(R.id.tvDiaTitle)).getText());
		tap(R.id.tvDiaDone);
		assertEquals("L1001 Sai Mobiles 3 2 0 1", counts());

		tap(R.id.btnSubmit);
		assertEquals("Are you sure you want to submit the data?", message());
		tap(R.id.tvDiaDone);
		// After confirming Submit, the screen returns to the location list.
		waitUntil(() -> menu.findViewById(R.id.lvPickupLocations) != null);
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(menu).open();
		List<String> saved = new ArrayList<String>();
		// "Y" reads the rows saved for upload; C marks the scanned CAFs and S the short one with
		// its chosen reason.
		for (AssignedCAFs caf : db.getCafs(AppUtils.getDriverId(menu), AppUtils.getUserId(menu), "L1001", "Y"))
			saved.add(caf.getCAFNo() + " " + caf.getCAFType() + " " + caf.getReason());
		db.close();
		assertEquals("[CAF1000001 C R01, CAF1000002 C , CAF1000003 S R03]", saved.toString());

		checkIn("L1003");
		// L1003 has no assigned CAFs, so every count starts at zero.
		assertEquals("L1003 Digital Point 0 0 0 0", counts());
		TextView address = (TextView) menu.findViewById(R.id.tvPickupLocationAddValue);
		String more = address.getText().toString();
		// The address is cut to fit and ends in a link; native graphics mode makes the cut fall
		// where a phone's layout would put it.
		assertTrue(more.endsWith(" View More"));
		expand(address);
		assertEquals("Ground Floor, Sunrise Plaza, Gulmohar Cross Road No. 9, Opposite Juhu Bus Depot, JVPD Scheme, Juhu,"
				+ " Mumbai 400049 View Less", address.getText().toString());
		// A second tap collapses the address back to the same truncated text.
		expand(address);
		assertEquals(more, address.getText().toString());
		// With nothing scanned at L1003, Back returns straight to the list.
		menu.onBackPressed();
		waitUntil(() -> menu.findViewById(R.id.lvPickupLocations) != null);
	}

	/** A list's row as its adapter binds it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call; clicks act on that
		// detached row, bound to the position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String cafNos(ListView list, int id) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			text.append(i > 0 ? " " : "").append(((TextView) row(list, i).findViewById(id)).getText());
		return text.toString();
	}

	/** The latest showing dialog with this view (progress dialogs come and go on top of it). */
	private static Dialog shown(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog down. Dismissed dialogs stay in the shadow's list, hence
		// the isShowing check; returns null when none matches.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
				return dialogs.get(i);
		return null;
	}

	/** Taps a view of the latest showing dialog that has it, else of the screen. */
	private void tap(int id) {
		// Falls back to the screen when no showing dialog has the id, as with btnSubmit.
		click(shown(id) != null ? shown(id).getWindow().getDecorView()
				: menu.findViewById(R.id.content_frame_child), id);
	}

	private void checkIn(String code) throws Exception {
		// Waits for the adapter as well as the list view, so getItem below has data to read.
		waitUntil(() -> menu.findViewById(R.id.lvPickupLocations) != null
				&& ((ListView) menu.findViewById(R.id.lvPickupLocations)).getAdapter() != null);
		final ListView list = (ListView) menu.findViewById(R.id.lvPickupLocations);
		int row = 0;
		// Finds the row by location code, since the list order comes from the data.
		while (!code.equals(((LocationWiseCAFDetails) list.getAdapter().getItem(row)).getLocCode()))
			row++;
		click(row(list, row), R.id.tvCheckIn);
		// Check-in counts as done once the scan button exists and the location code field is
		// filled.
		waitUntil(() -> menu.findViewById(R.id.tvScanCAF) != null
				&& ((TextView) menu.findViewById(R.id.tvPickupLocationCodeValue)).length() > 0);
	}

	/** Taps the View More or View Less link at the end of the text, once laid out. */
	private static void expand(TextView text) {
		// Idling first applies the layout that places the link span; idling after lets the click's
		// new text settle.
		shadowOf(Looper.getMainLooper()).idle();
		Spanned spanned = (Spanned) text.getText();
		// Takes the first clickable span in the text, which this screen uses for the toggle link.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Code, name, then scheduled, scanned, excess and short counts. */
	private String counts() {
		// The ids are read in the same order as the strings the test compares.
		int[] ids = { R.id.tvPickupLocationCodeValue, R.id.tvPickupLocationNameValue, R.id.tvScheculedCAFValue,
				R.id.tvTotalScannedCAFValue, R.id.tvExcessCAFValue, R.id.tvShortCAFValue };
		StringBuilder text = new StringBuilder();
		for (int id : ids)
			text.append(text.length() > 0 ? " " : "").append(((TextView) menu.findViewById(id)).getText());
		return text.toString();
	}

	/** Taps a scan button; the scanner activity it opens returns these codes. */
	private void scan(int button, int request, String... codes) {
		scan(menu.findViewById(R.id.content_frame_child), button, request, codes);
	}

	private void scan(View root, int button, int request, String... codes) {
		click(root, button);
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		// The button must have opened the scanner activity; if it did not, the faked result below
		// would go nowhere meaningful.
		assertEquals(BelritraSDKSampleBarcodeActivity.class.getName(), started.intent.getComponent().getClassName());
		// Fragments that start an activity for a result get their index packed above the low 16
		// bits, so only those bits are compared; 8 stays 8.
		assertEquals(request, started.requestCode & 0xffff);
		// The codes go back as a serializable HashSet under "qrCodes", the key the scanner returns
		// on Back; repeated codes collapse.
		Intent result = new Intent().putExtra("qrCodes", new HashSet<String>(Arrays.asList(codes)));
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Runs the main-thread work that handling the result posts, so the screen's counts are
		// updated before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
