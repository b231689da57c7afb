/*
 * Runs the pickup screen for one location: it shows the location's details, launches a barcode
 * scanner, merges the scanned codes into the location's CAF list, collects reasons for entries
 * still unscanned and submits the result. Each CAF entry's type carries its state. S means
 * scheduled and not yet scanned, C means scheduled and scanned, and E means scanned without being
 * scheduled. Scanning turns S into C or adds a new E, and removing an entry reverses that. After
 * every change, recountCafs derives the counts from the types and then updateCounters writes them
 * to the views and the progress bar, in that order. One scannedCafs list is shared by the reason
 * dialog and the scanned-list dialog, and one confirmDialog and listener pair serves every yes/no
 * prompt.
 */
package com.zenlerio.jio.retailercafpickup.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.a.CafListAdapter;
import com.zenlerio.jio.retailercafpickup.a.CafReasonAdapter;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog.Listener;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel.ReasonModel;
import com.zenlerio.jio.retailercafpickup.belritra.BelritraSDKSampleBarcodeActivity;
import com.zenlerio.jio.retailercafpickup.tasks.LoadCafsTask;
import com.zenlerio.jio.retailercafpickup.tasks.SaveCafTask;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Clicks from every wired view and from the two dialogs' done buttons go through onClick.
 * handleBack decides whether leaving the screen needs a confirmation first.
 */
public class ScanCafFragment extends BackHandledFragment implements OnClickListener {

	// Views
	private TextView locCodeView, locNameView, addressView, mobileView,
			contactView;
	private TextView scannedCountView, excessIcon, excessLabel, previewView,
			scanButton;
	private TextView scheduledCountView, originalCountView, excessCountView,
			shortCountView, provideReasonView, totalScannedView;
	private TextView scannedDoneView, reasonDoneView, updateView;
	private TextView scheduledTotalView;
	private LinearLayout progressLayout;
	private TextView progressBar;
	private Button submitButton;
	private View rootView;
	private ListView reasonList, scannedList;
	private TextView noDataView;

	// Dialog
	private Dialog reasonDialog, scannedDialog;

	// Others
	private LocationWiseCAFDetails locationDetails;
	private ProgressDialog progressDialog;
	/**
	 * The four counts are written only by recountCafs and are read by updateCounters and
	 * progressWidth. screenWidth sets the progress bar height.
	 */
	private int screenWidth, originalCount, shortCount, excessCount,
			totalScanned;
	/**
	 * addedCount and duplicateCount tally a single scan batch in recordScannedCaf and are reset to
	 * zero after every activity result.
	 */
	private int addedCount = 0, duplicateCount = 0, scheduledCount;

	// Scanned data
	private ArrayList<String> qrCodes;
	/**
	 * Holds copies, not the entries of locationDetails. populateReasonList fills it with S
	 * entries, and loadScannedList fills it with C and E entries, so its content depends on which
	 * of them ran last.
	 */
	private ArrayList<AssignedCAFs> scannedCafs;

	// Caf Reasons
	private ArrayList<ReasonModel> reasons;

	// Adapters
	private CafReasonAdapter reasonAdapter;
	private CafListAdapter scannedAdapter;

	// Values
	private boolean matchedShortCaf = false, alreadyScanned = false,
			paused = true;

	// Caf no expected from a confirmation scan
	private String pendingCafNo;

	// Cancelable Dialog
	public Listener confirmListener;
	/**
	 * Every confirmation prompt replaces this dialog and confirmListener. Only the most recent
	 * prompt can be reached through these fields.
	 */
	private CancelableDialog confirmDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig.locationListShown = false;

		rootView = inflater.inflate(R.layout.frag_scan_caf, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With readAgain false, the preference defaults are written only if they have not been
		// applied before, so settings the user changed are kept.
		PreferenceManager.setDefaultValues(this.getSherlockActivity(),
				R.xml.preferences, false);

		// initViews needs rootView from onCreateView and the fragment arguments, so it runs once
		// the activity exists.
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed scan skips all merging and falls through to the counter and
		// pendingCafNo reset below.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The scanner returns a HashSet, so a code read twice in one scanning session
				// arrives only once.
				@SuppressWarnings("unchecked")
				HashSet<String> scannedCodes = (HashSet<String>) data
						.getSerializableExtra("qrCodes");

				if (scannedCodes != null && scannedCodes.size() > 0) {
					// qrCodes is replaced on each result. confirmPendingCaf reads it for the
					// confirm scan.
					qrCodes = new ArrayList<String>();
					qrCodes.addAll(scannedCodes);

					int i = 0;

					if (requestCode == AppConfig.scanCafsRequestCode) {
						addedCount = 0;
						duplicateCount = 0;

						showProgress("Loading please wait....");

						for (i = 0; i < qrCodes.size(); i++) {
							// Newlines and spaces are stripped so the code compares equal to the
							// stored CAF number. The comparison itself ignores case.
							String qrCode = qrCodes.get(i).replace("\n", "")
									.replace(" ", "");
							recordScannedCaf(qrCode, false);
						}

						// The counts must be recomputed from the updated types before
						// updateCounters shows them.
						recountCafs();

						dismissProgress();
						updateCounters();

						// Each code in the batch raises exactly one of addedCount or
						// duplicateCount, and the message depends on which of them are non-zero.
						if (duplicateCount > 0 && addedCount == 0) {
							if (duplicateCount > 0)
							{
								AppUtils
										.showMessageDialog(
												getSherlockActivity(),
												"CAF(s) already scanned");
							}
							else
							{
								AppUtils
										.showMessageDialog(
												getSherlockActivity(),
												"CAF(s) already scanned");
							}
						} else if (addedCount > 0 && duplicateCount == 0) {
							if (addedCount > 0)
							{
								AppUtils
										.showMessageDialog(
												getSherlockActivity(),
												addedCount
														+ " CAF(s) added in the list");
							}
							else
							{
								AppUtils
										.showMessageDialog(
												getSherlockActivity(),
												addedCount
														+ " CAF(s) added in the list");
							}
						} else if (qrCodes.size() > 0) {
							// For example, 5 codes with 3 added and 2 already present produce "You
							// have scanned total 5 CAF(s), 3 added in the list and 2 already
							// scanned".
							AppUtils.showMessageDialog(
									getSherlockActivity(), "You have scanned total "
											+ qrCodes.size()
											+ " CAF(s), "
											+ addedCount
											+ " added in the list and "
											+ duplicateCount
											+ " already scanned");
						} else {
							AppUtils.showMessageDialog(
									getSherlockActivity(), "No CAF(s) added in list");
						}
					} else if (requestCode == AppConfig.confirmCafRequestCode) {
						// This is a rescan started for one specific entry: pendingCafNo was set by
						// startScan before the scanner opened.
						confirmPendingCaf();
					}
				}
			}
		}

		// The reset runs for every result code. A pending CAF number therefore lasts for a single
		// scanner round trip only.
		addedCount = 0;
		duplicateCount = 0;
		pendingCafNo = "";

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Merges one scanned code into locationDetails. An S entry with the same number becomes C, a C
	 * or E match counts as a duplicate, and anything else is appended as a new E entry. The S pass
	 * runs first so that a scheduled CAF is marked as scanned rather than added as excess.
	 */
	private void recordScannedCaf(String qrCode, boolean showMessage) {
		matchedShortCaf = false;
		alreadyScanned = false;
		int i;

		if (locationDetails.getAssignedCAFs() != null) {
			for (i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
				// Only the first matching S entry is converted because the loop breaks. Another S
				// entry with the same number would stay short.
				if ((locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("S") && locationDetails
						.getAssignedCAFs().get(i).getCAFNo()
						.equalsIgnoreCase(qrCode))) {
					// If found in list as Short CAF, set its type to C

					matchedShortCaf = true;
					locationDetails.getAssignedCAFs().get(i)
							.setScannedDateTime(AppUtils.getCurrentTimestamp());
					locationDetails.getAssignedCAFs().get(i).setCAFType("C");
					addedCount++;
					break;
				}

			}
		}

		// The duplicate check runs only when no S entry matched. A code just converted to C is
		// therefore not also counted as a duplicate.
		if (!matchedShortCaf && locationDetails.getAssignedCAFs() != null) {
			for (i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
				if (((locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("C") || locationDetails
						.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("E")) && locationDetails
						.getAssignedCAFs().get(i).getCAFNo()
						.equalsIgnoreCase(qrCode))) {
					alreadyScanned = true;
					duplicateCount++;
					break;
				}
			}
		}

		// The batch path passes false and shows one summary instead, so per-code messages appear
		// only for single-code callers.
		if (alreadyScanned && showMessage) {
			if (showMessage) {
				AppUtils.showMessageDialog(getSherlockActivity(),
						"This CAF(s) already scanned");
			}
		} else if (matchedShortCaf && showMessage) {
			if (showMessage) {
				AppUtils.showMessageDialog(getSherlockActivity(),
						"CAF(s) Added in list successfully");
			}
		} else if (!matchedShortCaf && !alreadyScanned) {
			// The enclosing response and details objects exist only to construct the inner
			// AssignedCAFs. Only the new entry is kept.
			AssignedCAFs newCaf = (new GetPickupLocationDetailsResponse()).new LocationWiseCAFDetails().new AssignedCAFs();
			newCaf.setCAFNo(qrCode);

			// If not found in list and not found in scanned, add a type E CAF
			newCaf.setCAFType("E");
			newCaf.setScannedDateTime(AppUtils.getCurrentTimestamp());
			// Appending with type E makes recountCafs count this code as excess, which can push
			// totalScanned above scheduledCount.
			locationDetails.getAssignedCAFs().add(newCaf);
			addedCount++;

			if (showMessage) {
				AppUtils.showMessageDialog(getSherlockActivity(),
						"CAF(s) Added in list successfully");
			}
		}
	}

	/**
	 * Checks that the confirm scan produced the pending CAF number, then marks that S entry as
	 * scanned and refreshes the reason list and counters.
	 */
	private void confirmPendingCaf() {
		showProgress("Loading please wait....");

		int i;
		boolean contains = false;

		for (i = 0; i < qrCodes.size(); i++) {
			// This is a substring test on the cleaned code, so a scanned code that merely includes
			// pendingCafNo is also accepted.
			if (qrCodes.get(i).replace("\n", "").replace(" ", "")
					.contains(pendingCafNo)) {
				contains = true;
				break;
			}
		}

		if (contains) {
			// If contains pendingCafNo, then update in list

			if (locationDetails.getAssignedCAFs() != null) {
				for (i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
					if (locationDetails.getAssignedCAFs().get(i).getCAFType()
							.equalsIgnoreCase("S")
							&& locationDetails.getAssignedCAFs().get(i)
									.getCAFNo().equalsIgnoreCase(pendingCafNo)) {
						// If found in list as Short CAF, set its type to C
						// and clear its reason

						locationDetails.getAssignedCAFs().get(i).setCAFType("C");
						locationDetails
								.getAssignedCAFs()
								.get(i)
								.setScannedDateTime(
										AppUtils.getCurrentTimestamp());
						// Clearing the reason and resetting the index to 0 drops any reason chosen
						// while the entry was short, since C entries need none.
						locationDetails.getAssignedCAFs().get(i).setReason("");
						locationDetails.getAssignedCAFs().get(i)
								.setReasonDesc("");
						locationDetails.getAssignedCAFs().get(i)
								.setReasonIndex(0);
						break;
					}
				}

				// Recount first, then rebuild the reason list so the converted entry leaves the
				// dialog, then update the views.
				recountCafs();

				dismissProgress();
				populateReasonList();
				updateCounters();

				showScanSuccess();
			} else {
				// With no assigned list there is nothing to update, and no message is shown.
				dismissProgress();
			}
		} else {
			// If not contains pendingCafNo, then show invalid CAF message

			dismissProgress();
			AppUtils.showMessageDialog(getSherlockActivity(), "Invalid CAF");
		}
	}

	/**
	 * Shows a one-button notice after a confirm scan. Pressing OK also closes the reason dialog
	 * when no S entries remain.
	 */
	public void showScanSuccess() {
		confirmListener = new Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();

				// This relies on populateReasonList having just rebuilt scannedCafs with the S
				// entries left after the confirm scan.
				if (scannedCafs == null || scannedCafs.size() == 0) {
					reasonDialog.dismiss();
				}
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog = new CancelableDialog(
				getSherlockActivity(),
				confirmListener,
				"CAF(s) scanned successfully",
				false, "OK", null);
		confirmDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		Context context = this.getSherlockActivity();
		// Only the width is used. It sets the progress bar height in updateCounters.
		screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();

		locCodeView = (TextView) rootView
				.findViewById(R.id.tvPickupLocationCodeValue);
		locNameView = (TextView) rootView
				.findViewById(R.id.tvPickupLocationNameValue);
		addressView = (TextView) rootView
				.findViewById(R.id.tvPickupLocationAddValue);
		contactView = (TextView) rootView.findViewById(R.id.tvContact);
		updateView = (TextView) rootView.findViewById(R.id.tvUpdate);

		mobileView = (TextView) rootView.findViewById(R.id.tvMobileNoValue);
		scannedCountView = (TextView) rootView
				.findViewById(R.id.tvScannedCAFValue);
		excessIcon = (TextView) rootView.findViewById(R.id.tvExcessIcon);
		excessLabel = (TextView) rootView
				.findViewById(R.id.tvExcessIncludedLabel);
		previewView = (TextView) rootView
				.findViewById(R.id.tvScanCAFsPreview);
		scanButton = (TextView) rootView.findViewById(R.id.tvScanCAF);
		scheduledCountView = (TextView) rootView
				.findViewById(R.id.tvScheculedCAFValue);
		originalCountView = (TextView) rootView
				.findViewById(R.id.tvOriginalCAFValue);
		excessCountView = (TextView) rootView
				.findViewById(R.id.tvExcessCAFValue);
		shortCountView = (TextView) rootView
				.findViewById(R.id.tvShortCAFValue);
		provideReasonView = (TextView) rootView
				.findViewById(R.id.tvProvideReason);
		totalScannedView = (TextView) rootView
				.findViewById(R.id.tvTotalScannedCAFValue);

		contactView.setOnClickListener(this);
		previewView.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		provideReasonView.setOnClickListener(this);
		updateView.setOnClickListener(this);

		submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);

		scheduledTotalView = (TextView) rootView
				.findViewById(R.id.tvTotalScheduledCAFsValue);
		progressBar = (TextView) rootView.findViewById(R.id.tvProgressBar);
		progressLayout = (LinearLayout) rootView
				.findViewById(R.id.llytProgressView);
		// The progress dialog covers the reason loading from the database and is dismissed right
		// after it.
		showProgress("Fetching data...");

		// The fragment must be created with a LocationWiseCAFDetails under this argument key,
		// because every later method reads locationDetails.
		locationDetails = (LocationWiseCAFDetails) getArguments()
				.getSerializable("PickupLocationModel");

		loadReasons();

		dismissProgress();

		// Load the CAFs of this location
		LoadCafsTask loadCafs = new LoadCafsTask(this, getSherlockActivity()
				.getApplicationContext(), locationDetails.getLocCode());
		// Views and counters stay unset until refreshLocation is handed the CAF list for this
		// location code.
		loadCafs.execute();
	}

	/**
	 * The order of the reasons defines the reasonIndex values stored on the entries and used by
	 * applyReason.
	 */
	private void loadReasons() {
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(
				getSherlockActivity()).open();
		reasons = db.getReasons();
		db.close();
	}

	@Override
	public void onClick(View v) {

		// The two dialog done ids work only because those dialogs register this fragment as their
		// click listener when they are built.
		switch (v.getId()) {
		case R.id.btnSubmit:
			submitClicked();
			break;

		case R.id.tvReasonDiaDone:
			if (reasonDialog != null && reasonDialog.isShowing()) {
				reasonDialog.dismiss();
			}
			break;

		case R.id.tvScannedCAFDiaDone:
			if (scannedDialog != null && scannedDialog.isShowing()) {
				scannedDialog.dismiss();
			}
			break;

		case R.id.tvContact:
			callContact();
			break;

		case R.id.tvScanCAF:
			startScan(AppConfig.scanCafsRequestCode, null);
			break;

		case R.id.tvScanCAFsPreview:
			// The scanned list must be rebuilt with the C and E entries before the dialog binds
			// scannedCafs to its adapter.
			loadScannedList();
			showScannedDialog();
			break;

		case R.id.tvProvideReason:
			showReasonDialog();
			break;
		}

	}

	/**
	 * Submission is offered when the location has any entries at all, of any type. Otherwise a
	 * message is shown instead.
	 */
	public void submitClicked() {
		if (locationDetails.getAssignedCAFs() != null
				&& locationDetails.getAssignedCAFs().size() > 0) {
			confirmSubmit();
		} else {
			AppUtils.showMessageDialog(getSherlockActivity(), "No CAF(s) scanned");
		}
	}

	/**
	 * ACTION_CALL dials immediately rather than opening the dialer. On Android it requires the
	 * CALL_PHONE permission.
	 */
	public void callContact() {
		if (locationDetails.getMobileNo() != null
				&& !locationDetails.getMobileNo().equalsIgnoreCase("")) {
			Intent in = new Intent(Intent.ACTION_CALL);
			in.setData(Uri.parse("tel:" + locationDetails.getMobileNo()));
			startActivity(in);
		} else {
			AppUtils.showMessageDialog(getSherlockActivity(),
					"No contact number found");
		}
	}

	/**
	 * A new dialog and ListView are built on every open, and populateReasonList then fills them
	 * from the current S entries.
	 */
	public void showReasonDialog() {
		if (reasonDialog != null) {
			reasonDialog = null;
		}

		reasonDialog = new Dialog(this.getSherlockActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		reasonDialog.setContentView(R.layout.dia_reason);

		reasonList = (ListView) reasonDialog.findViewById(R.id.lvScannedCafs);
		reasonDoneView = (TextView) reasonDialog
				.findViewById(R.id.tvReasonDiaDone);

		reasonDoneView.setOnClickListener(this);
		populateReasonList();
		reasonDialog.show();
	}

	/**
	 * Copies each S entry's number, type, reason and index into scannedCafs. Changes the adapter
	 * makes reach the real entries only through applyReason, which looks them up by CAF number.
	 */
	public void populateReasonList() {
		scannedCafs = new ArrayList<AssignedCAFs>();

		if (locationDetails.getAssignedCAFs() != null) {
			for (int i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
				AssignedCAFs newCaf = (new GetPickupLocationDetailsResponse()).new LocationWiseCAFDetails().new AssignedCAFs();

				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("S")) {
					newCaf.setCAFNo(locationDetails.getAssignedCAFs().get(i).getCAFNo());
					newCaf.setCAFType(locationDetails.getAssignedCAFs().get(i).getCAFType());
					newCaf.setReason(locationDetails.getAssignedCAFs().get(i).getReason());
					newCaf.setReasonIndex(locationDetails.getAssignedCAFs().get(i).getReasonIndex());
					scannedCafs.add(newCaf);
				}
			}
		}

		// When no S entries exist, no adapter is set and the list keeps whatever visibility and
		// content it had before.
		if (scannedCafs != null && scannedCafs.size() > 0) {
			reasonList.setVisibility(View.VISIBLE);

			if (reasonAdapter != null) {
				reasonAdapter.clear();
			}

			reasonAdapter = new CafReasonAdapter(getSherlockActivity(),
					this, R.layout.dia_reason_list_row, scannedCafs, reasons);
			reasonList.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing the field lets showProgress and repeated dismiss calls run safely when no dialog is
	 * open.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Any open progress dialog is closed first, so at most one is held at a time. The dialog is
	 * indeterminate and not cancelable.
	 */
	private void showProgress(String msg) {
		dismissProgress();

		progressDialog = ProgressDialog.show(getSherlockActivity(), "", msg, true,
				false, null);
	}

	/**
	 * Installs the CAF list for this location, fills in the header fields, then recounts and
	 * redraws the counters.
	 */
	public void refreshLocation(ArrayList<AssignedCAFs> cafList) {
		locationDetails.setAssignedCAFs(cafList);

		locCodeView.setText(locationDetails.getLocCode());
		locNameView.setText(locationDetails.getLocName());
		addressView.setText(locationDetails.getAddress());

		// Addresses longer than two lines get a "View More" link that cuts the text at three
		// lines.
		if (addressView.getLineCount() > 2) {
			addExpandLink(addressView, 3, "View More", true);
		}

		if (locationDetails.getMobileNo() != null
				&& !locationDetails.getMobileNo().equalsIgnoreCase("")) {
			mobileView.setText(locationDetails.getMobileNo());
		} else {
			mobileView.setText("No data");
		}

		recountCafs();
		updateCounters();
	}

	/**
	 * For example, types C, C, S and E give original 2, short 1 and excess 1. That makes
	 * totalScanned 3 (C plus E) and scheduledCount 3 (C plus S).
	 */
	public void recountCafs() {
		originalCount = 0;
		shortCount = 0;
		excessCount = 0;

		int i = 0;

		if (locationDetails.getAssignedCAFs() != null) {
			for (i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("C")) {
					originalCount++;
				}

				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("E")) {
					excessCount++;
				}

				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("S")) {
					shortCount++;
					locationDetails.getAssignedCAFs().get(i).getReasonIndex();
				}
			}
		}

		// Excess entries add to the scanned total but not to the scheduled total. Scheduled covers
		// the entries that came with the location, whether scanned or still short.
		totalScanned = originalCount + excessCount;
		scheduledCount = originalCount + shortCount;
	}

	@SuppressWarnings("deprecation")
	private void updateCounters() {
		scheduledCountView.setText("" + scheduledCount);
		originalCountView.setText("" + originalCount);
		excessCountView.setText("" + excessCount);
		shortCountView.setText("" + shortCount);

		scannedCountView.setText("" + totalScanned);
		totalScannedView.setText("" + totalScanned);

		scheduledTotalView.setText("/" + scheduledCount);

		if (totalScanned > 0) {
			previewView.setVisibility(View.VISIBLE);
		} else {
			previewView.setVisibility(View.GONE);
		}

		if (shortCount == 0) {
			provideReasonView.setVisibility(View.GONE);
		} else {
			provideReasonView.setVisibility(View.VISIBLE);
		}

		if (excessCount > 0) {
			excessIcon.setVisibility(View.VISIBLE);
			excessLabel.setVisibility(View.VISIBLE);
		} else {
			excessIcon.setVisibility(View.GONE);
			excessLabel.setVisibility(View.GONE);
		}

		// The bar turns light orange only when excess entries push the scanned total above the
		// scheduled total. Otherwise it is green.
		if (totalScanned > scheduledCount) {
			progressBar.setBackgroundColor(getResources().getColor(
					R.color.light_orange));
		} else {
			progressBar.setBackgroundColor(getResources().getColor(R.color.green));
		}

		// The bar height is 10% of the screen width, for example 72 px on a 720 px wide screen.
		LinearLayout.LayoutParams progressLytLp = new LinearLayout.LayoutParams(
				progressWidth(), screenWidth * 10 / 100);
		progressBar.setLayoutParams(progressLytLp);
	}

	/**
	 * Opens the scanner with statusCode as both its scan type extra and the request code. A
	 * non-null qrCode marks a confirm scan for that CAF number.
	 */
	public void startScan(int statusCode, String qrCode) {
		Intent intent = new Intent(this.getSherlockActivity(),
				BelritraSDKSampleBarcodeActivity.class);
		intent.putExtra("line_flag", true);
		intent.putExtra("scanType", statusCode);
		pendingCafNo = qrCode;
		startActivityForResult(intent, statusCode);
	}

	/**
	 * Stores the reason at reasonIndex on every S entry with this CAF number. reasonIndex must be
	 * a valid index into reasons.
	 */
	public void applyReason(int reasonIndex, String cafNo) {
		showProgress("Loading please wait....");

		if (locationDetails.getAssignedCAFs() != null) {
			for (int i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("S")
						&& locationDetails.getAssignedCAFs().get(i).getCAFNo()
								.equalsIgnoreCase(cafNo)) {
					locationDetails.getAssignedCAFs().get(i)
							.setReasonIndex(reasonIndex);
					locationDetails.getAssignedCAFs().get(i)
							.setReason(reasons.get(reasonIndex).getCodeId());
					locationDetails
							.getAssignedCAFs()
							.get(i)
							.setReasonDesc(
									reasons.get(reasonIndex).getCodeDesc());
				}
			}
		}

		recountCafs();

		dismissProgress();
		updateCounters();
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	/**
	 * The adapter is set only when scannedCafs has entries. When it is empty, the no-data view
	 * keeps its layout visibility.
	 */
	public void showScannedDialog() {
		if (scannedDialog != null) {
			scannedDialog = null;
		}

		scannedDialog = new Dialog(this.getSherlockActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		scannedDialog.setContentView(R.layout.dia_scanned_cafs);

		scannedList = (ListView) scannedDialog
				.findViewById(R.id.lvScannedCafs);
		scannedDoneView = (TextView) scannedDialog
				.findViewById(R.id.tvScannedCAFDiaDone);

		scannedDoneView.setOnClickListener(this);

		noDataView = (TextView) scannedDialog
				.findViewById(R.id.tvNoDataAvailable);

		if (scannedCafs != null && scannedCafs.size() > 0) {
			scannedAdapter = new CafListAdapter(this,
					R.layout.row_scanned_cafs, scannedCafs);
			scannedList.setAdapter(scannedAdapter);
		}

		scannedDialog.show();
	}

	/**
	 * Rebuilds scannedCafs with copies of only the C and E entries, so short entries never appear
	 * in the scanned dialog.
	 */
	public void loadScannedList() {
		showProgress("Loading please wait....");

		scannedCafs = new ArrayList<AssignedCAFs>();

		if (locationDetails.getAssignedCAFs() != null) {
			for (int i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
				AssignedCAFs newCaf = (new GetPickupLocationDetailsResponse()).new LocationWiseCAFDetails().new AssignedCAFs();

				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("C")) {
					newCaf.setCAFNo(locationDetails.getAssignedCAFs().get(i).getCAFNo());
					newCaf.setCAFType(locationDetails.getAssignedCAFs().get(i)
							.getCAFType());
					scannedCafs.add(newCaf);
				}

				if (locationDetails.getAssignedCAFs().get(i).getCAFType()
						.equalsIgnoreCase("E")) {
					newCaf.setCAFNo(locationDetails.getAssignedCAFs().get(i).getCAFNo());
					newCaf.setCAFType(locationDetails.getAssignedCAFs().get(i)
							.getCAFType());
					scannedCafs.add(newCaf);
				}
			}
		}

		dismissProgress();
	}

	// Submit the data
	private void submitToServer() {
		// reasons.get(0) requires at least one reason in the database. Its code id is passed to
		// the save task alongside the whole location.
		SaveCafTask task = new SaveCafTask(
				this.getSherlockActivity(), this, this.getSherlockActivity()
						.getApplicationContext(), locationDetails, reasons
						.get(0).getCodeId());

		task.execute();
	}

	/**
	 * Replaces this screen with the pickup locations list. The message argument is not shown here.
	 */
	public void goToLocations(String msg) {
		MenuChangeActivity menuActivity = (MenuChangeActivity) this
				.getSherlockActivity();
		Fragment fragment = new PickupLocationsListFragment();
		menuActivity.replaceFragment(fragment, null);
	}

	/**
	 * The save runs only after the user answers YES. NO just closes the prompt.
	 */
	private void confirmSubmit() {
		confirmListener = new Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();

				submitToServer();
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};

		confirmDialog = new CancelableDialog(
				getSherlockActivity(),
				confirmListener,
				"Are you sure you want to submit the data?",
				true, "YES", "NO");
		confirmDialog.show();
	}

	/**
	 * Converts the scanned share into pixels of the progress layout using integer steps. For
	 * example, 3 of 4 on an 800 px layout gives 3*100/4 = 75, then 75*800/100 = 600. Excess can
	 * push the width past the layout, as in 5 of 4 giving 125%.
	 */
	private int progressWidth() {
		int width = 0;

		if (scheduledCount != 0) {
			width = totalScanned * 100 / scheduledCount
					* progressLayout.getWidth() / 100;
		}

		// A zero width hides the bar. That covers no scheduled CAFs, nothing scanned, or a layout
		// not yet measured, since getWidth returns 0 before layout.
		if (width > 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		return width;
	}

	/**
	 * Truncates a TextView to maxLines lines and appends a clickable tag once layout is known.
	 * maxLines 0 keeps one line, and a negative value keeps the full text.
	 */
	public static void addExpandLink(final TextView textView,
			final int maxLines, final String tag, final boolean expand) {
		// The tag keeps the full original text the first time, so expanding or collapsing later
		// can restore it.
		if (textView.getTag() == null)
			textView.setTag(textView.getText());

		textView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the truncation runs once per call rather
						// than on every layout pass.
						textView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						if (maxLines == 0) {
							final int lineEnd = textView.getLayout()
									.getLineEnd(0);

							// For one line ending at character 40 with the 9-character tag "View
							// More", characters 0 to 31 are kept and " View More" is appended.
							String text = textView
									.getText()
									.subSequence(0,
											lineEnd - tag.length() + 1)
									+ " " + tag;
							textView.setText(text);
							textView.setMovementMethod(LinkMovementMethod
									.getInstance());
							textView.setText(buildExpandSpan(
									Html.fromHtml(textView.getText()
											.toString()), textView, maxLines,
									tag, expand),
									TextView.BufferType.SPANNABLE);
						} else if (maxLines > 0
								&& textView.getLineCount() >= maxLines) {
							// Line indexes start at 0, so maxLines - 1 is the last line kept. For
							// example, with maxLines 3 and the third line ending at 120, text up
							// to 112 is kept before the tag.
							int lineEnd = textView.getLayout().getLineEnd(
									maxLines - 1);

							String text = textView
									.getText()
									.subSequence(0,
											lineEnd - tag.length() + 1)
									+ " " + tag;
							textView.setText(text);
							textView.setMovementMethod(LinkMovementMethod
									.getInstance());
							textView.setText(buildExpandSpan(
									Html.fromHtml(textView.getText()
											.toString()), textView, maxLines,
									tag, expand),
									TextView.BufferType.SPANNABLE);
						} else {
							// This branch covers short text and the negative value used for "View
							// Less": the full text is kept and the tag is appended after it.
							int lineEnd = textView
									.getLayout()
									.getLineEnd(
											textView.getLayout().getLineCount() - 1);

							String text = textView.getText().subSequence(0,
									lineEnd)
									+ " " + tag;
							textView.setText(text);
							textView.setMovementMethod(LinkMovementMethod
									.getInstance());
							textView.setText(buildExpandSpan(
									Html.fromHtml(textView.getText()
											.toString()), textView, lineEnd,
									tag, expand),
									TextView.BufferType.SPANNABLE);
						}
					}
				});
	}

	/**
	 * Makes the first occurrence of the tag clickable. If the tag text does not appear, the text
	 * is returned with no span.
	 */
	private static SpannableStringBuilder buildExpandSpan(
			final Spanned spanned, final TextView textView, final int maxLines,
			final String tag, final boolean expand) {
		String str = spanned.toString();

		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

		if (str.contains(tag)) {

			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (expand) {
						// Setting the same layout params again requests a new layout, so the
						// listener registered next gets a layout pass for the restored text.
						final ViewGroup.LayoutParams lp = textView.getLayoutParams();
						textView.setLayoutParams(lp);
						textView.setText(textView.getTag().toString(),
								TextView.BufferType.SPANNABLE);
						textView.invalidate();

						// Expanding shows the full text with "View Less", and collapsing
						// re-truncates to three lines with "View More", so each click sets up the
						// opposite link.
						addExpandLink(textView, -1, "View Less", false);

					} else {
						final ViewGroup.LayoutParams lp = textView.getLayoutParams();
						textView.setLayoutParams(lp);
						textView.setText(textView.getTag().toString(),
								TextView.BufferType.SPANNABLE);
						textView.invalidate();

						addExpandLink(textView, 3, "View More", true);

					}
				}
			}, str.indexOf(tag), str.indexOf(tag) + tag.length(), 0);

		}

		return builder;

	}

	/**
	 * Asks before removing the given entry from the scanned list. Only YES calls removeCaf.
	 */
	public void confirmCafAction(String message, final AssignedCAFs caf) {
		confirmListener = new Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();

				removeCaf(caf);
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};

		confirmDialog = new CancelableDialog(
				getSherlockActivity(),
				confirmListener,
				message,
				true, "YES", "NO");
		confirmDialog.show();
	}

	/**
	 * Removes the entry from the scanned list, then reverses its scan on locationDetails by CAF
	 * number. An E entry is deleted from the list, and a C entry goes back to S.
	 */
	private void removeCaf(AssignedCAFs caf) {
		if (scannedCafs.contains(caf)) {
			scannedCafs.remove(caf);

			if (scannedCafs != null && scannedCafs.size() == 0) {
				noDataView.setVisibility(View.VISIBLE);
			} 
			
			if (locationDetails.getAssignedCAFs() != null) {
				
				for (int i = 0; i < locationDetails.getAssignedCAFs().size(); i++) {
					if (locationDetails.getAssignedCAFs().get(i).getCAFNo()
							.equalsIgnoreCase(caf.getCAFNo())) {
						// The type is taken from the copy in scannedCafs, which loadScannedList
						// copied from the real entry.
						if (caf.getCAFType().equalsIgnoreCase("E")) {
							locationDetails.getAssignedCAFs().remove(i);
						} else if (caf.getCAFType().equalsIgnoreCase("C")) {
							locationDetails.getAssignedCAFs().get(i).setCAFType("S");
						}
					}
				}
			}
			
			// The adapter must be the one bound to scannedCafs by showScannedDialog, since removal
			// is only offered from that list.
			scannedAdapter.notifyDataSetChanged();
			recountCafs();
			updateCounters();
		}
	}
	
	/**
	 * Leaving with any C or E entries asks first. With none, the screen is replaced right away.
	 */
	public void handleBack() {
		if (totalScanned > 0) {
			confirmExit();
		} else {
			// locationListShown is set false when this view is created and set back to true on every
			// path that leaves it.
			AppConfig.locationListShown = true;
			
			MenuChangeActivity menuActivity = (MenuChangeActivity) this
					.getSherlockActivity();
			Fragment fragment = new PickupLocationsListFragment();
			menuActivity.replaceFragment(fragment, null);
		}
	}
	
	/**
	 * Shows a warning that scanned data will be cleared. YES goes to the locations list the same
	 * way as the direct path in handleBack.
	 */
	private void confirmExit() {
		confirmListener = new Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				
				AppConfig.locationListShown = true;
				
				MenuChangeActivity menuActivity = (MenuChangeActivity) getSherlockActivity();
				Fragment fragment = new PickupLocationsListFragment();
				menuActivity.replaceFragment(fragment, null);
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};

		confirmDialog = new CancelableDialog(this.getSherlockActivity(), confirmListener,
				"Scanned data will be cleared. Are you sure you want to continue?", true, "YES", "NO");
		confirmDialog.show();
	}
}
