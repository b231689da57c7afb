/*
 * Lists CAFs in rows that each show a CAF number, a spinner of reasons and a scan link. The
 * spinner choice for each row is remembered by list position in a SparseIntArray, so a recycled
 * row can restore it. When no non-zero choice is stored, the CAF's own reason index is used
 * instead. Picking a reason and tapping scan both call back into the ScanCafFragment with that
 * row's CAF number: picking passes the chosen index, and scanning passes the confirm request code
 * from AppConfig.
 */
package com.zenlerio.jio.retailercafpickup.a;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.fragment.ScanCafFragment;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class listing CAFs, each with a reason spinner and a scan action
 */
public class CafReasonAdapter extends ArrayAdapter<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> {

    private ScanCafFragment fragment;
    private SherlockFragmentActivity activity;
    private int layoutResId;
    private List<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> cafs;
    /**
     * Reason list shared by every row's spinner; when it is null or empty, no spinner adapter is
     * set.
     */
    private ArrayList<LoginOutputModel.ReasonModel> reasons;
    /**
     * Maps a list position to the last spinner index picked there; a missing key reads as 0
     * through the default argument.
     */
    private SparseIntArray selectedReasons;

    public CafReasonAdapter(SherlockFragmentActivity context,
                            ScanCafFragment fragment,
                            int layoutResourceId,
                            List<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> cafs,
                            ArrayList<LoginOutputModel.ReasonModel> reasons) {

        super(context, layoutResourceId, cafs);
        this.fragment = fragment;
        this.activity = context;
        this.layoutResId = layoutResourceId;
        this.cafs = cafs;

        this.reasons = reasons;
        selectedReasons = new SparseIntArray();
    }

    @Override
    public int getCount() {
        return cafs.size();
    }


    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View row = convertView;
        final CafReasonViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            row = inflater.inflate(layoutResId, parent, false);

            holder = new CafReasonViewHolder();
            holder.cafNoText = (TextView) row.findViewById(R.id.tvReasonCAFNoVal);
            holder.scanText = (TextView) row.findViewById(R.id.tvReasonScanCAFNo);
            holder.reasonSpinner = (Spinner) row.findViewById(R.id.spReasonValue);

            row.setTag(holder);
        } else {
            holder = (CafReasonViewHolder) row.getTag();

            // Only the number text is reset here; the spinner adapter and both listeners are
            // replaced further down on every bind.
            holder.cafNoText.setText("");
        }

        if (cafs != null && cafs.get(position).getCAFNo() != null
                && !cafs.get(position).getCAFNo().equalsIgnoreCase("")) {
            holder.cafNoText.setText(cafs.get(position).getCAFNo());
        } else {
            // A dash marks a CAF that has no number.
            holder.cafNoText.setText("-");
        }

        if (reasons != null && reasons.size() > 0) {
            // A new ReasonAdapter is attached on each bind, so every row's spinner lists the same
            // reasons.
            holder.reasonSpinner.setAdapter(new ReasonAdapter(activity, R.layout.row_spinner, reasons));

            // A stored value of 0 counts as no stored choice. For example, a stored 2 selects item
            // 2, while a stored 0 with a reasonIndex of 3 selects item 3.
            if (selectedReasons.get(position, 0) > 0) {
                holder.reasonSpinner.setSelection(selectedReasons.get(position, 0));
            } else {
                holder.reasonSpinner.setSelection(cafs.get(position).getReasonIndex());
            }
        }

        // Each pick is stored under this row's position before the fragment is told, so the row
        // shows it again after it scrolls away and back.
        holder.reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int reasonIndex, long id) {
                // SparseIntArray.append falls back to put when the key is not above the largest
                // stored key, so picking again for a position overwrites the earlier value.
                selectedReasons.append(position, reasonIndex);
                
                fragment.applyReason(reasonIndex, cafs.get(position).getCAFNo());
            }
        });

        holder.scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm request code lets the fragment match the scan result back to this
                // CAF flow.
                fragment.startScan(AppConfig.confirmCafRequestCode, cafs.get(position).getCAFNo());
            }
        });

        return row;

    }


    /**
     * Views looked up once per inflated row and then reused through the row tag.
     */
    class CafReasonViewHolder {
        private TextView cafNoText, scanText;
        private Spinner reasonSpinner;

    }


}
