/*
 * Checks the pickup location list on the menu screen. The first row shows a count of 3 in green
 * and the third shows red, and the call link either dials the stored number or warns when there is
 * none. The list reloads when the process-response broadcast follows a database deletion, and
 * again on pull to refresh after a new assignment. A second test switches the default locale to
 * French and checks that assignment timestamps with English month names still compare in time
 * order.
 */
package com.zenlerio.jio.retailercafpickup.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickupLocationsListFragmentTest extends AppRun {

	@Test
	public void rowsCallAndReloadOnBroadcastAndOnSwipe() throws Exception {
		MenuChangeActivity menu = logInAndSetPassKey(open());
		final ListView list = (ListView) menu.findViewById(R.id.lvPickupLocations);
		// Rows are bound straight from the adapter, not taken from the laid-out list, so all three
		// exist whatever the screen height.
		View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(2, null, list);
		TextView count = (TextView) first.findViewById(R.id.tvCAFCountValue);
		assertEquals("3", count.getText().toString());
		assertEquals(menu.getResources().getColor(R.color.green), count.getCurrentTextColor());
		assertEquals(menu.getResources().getColor(R.color.red),
				((TextView) last.findViewById(R.id.tvCAFCountValue)).getCurrentTextColor());

		click(first, R.id.tvCall);
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:9100000001", call.getAction() + " " + call.getData());
		click(last, R.id.tvCall);
		assertEquals("No contact number found", message());

		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(menu).open();
		// Removes L1002 underneath the list, so the reload that follows the broadcast has a change
		// to show: three rows become two.
		db.deleteLocation(AppUtils.getDriverId(menu), "L1002");
		db.close();
		Intent processed = new Intent("com.as400samplecode.intent.action.PROCESS_RESPONSE");
		menu.sendBroadcast(processed.addCategory(Intent.CATEGORY_DEFAULT));
		waitUntil(() -> list.getAdapter().getCount() == 2);

		// L1003 gets one CAF on the server, so after the refresh the third row's count reads 1.
		server.assign("L1003", "CAF1000009");
		pullToRefresh(menu);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("List data updated", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvCAFCountValue)).getText());
	}

	@Test
	public void assignmentTimesThatOrderTheListAreReadUnderAnyDeviceLanguage() {
		Locale language = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			// French abbreviates January as "janv.", so these English month names must still
			// parse; 3 Jan 09:40 must come after 2 Jan 10:15.
			assertTrue(AppUtils.parseTimestamp("03 Jan 2024 09:40 AM") > AppUtils.parseTimestamp("02 Jan 2024 10:15 AM"));
		} finally {
			// Restores the locale so later tests in the same JVM run under the original one.
			Locale.setDefault(language);
		}
	}
}
