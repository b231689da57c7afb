/*
 * Backs a spinner of reason choices and shows each ReasonModel's code description. The closed view
 * and the dropdown rows are built the same way from one layout, reusing rows through a holder in
 * the row tag. getItem returns the ReasonModel itself, so a caller can read the chosen reason
 * straight from the spinner's selected item.
 */
package com.zenlerio.jio.retailercafpickup.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel;

import java.util.ArrayList;

/**
 * Adapter class for the all types of reasons shown for the user in the app
 */
public class ReasonAdapter extends ArrayAdapter {

    private SherlockFragmentActivity activity;
    private int layoutResId;
    /**
     * getCount and both view methods read this list, so it must be non-null.
     */
    private ArrayList<LoginOutputModel.ReasonModel> reasons;

    public ReasonAdapter(SherlockFragmentActivity context,
                         int layoutResourceId,
                         ArrayList<LoginOutputModel.ReasonModel> reasonModels) {
        super(context, layoutResourceId, reasonModels);
        this.reasons = reasonModels;
        this.layoutResId = layoutResourceId;
        this.activity = context;
    }

    /**
     * Delegates to getReason, so both methods return the same element for any position.
     */
    @Override
    public Object getItem(int position) {
        return getReason(position);
    }

    @Override
    public int getCount() {
        // Count comes from this list, so the spinner offers exactly one entry per ReasonModel.
        return reasons.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ReasonViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // One layout id serves both the closed view and the dropdown rows.
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ReasonViewHolder();
            holder.descText = (TextView) row.findViewById(R.id.tvReasonDesc);

            row.setTag(holder);
        } else {
            holder = (ReasonViewHolder) row.getTag();
            holder.descText.setText("");
        }

        holder.descText.setText(reasons.get(position).getCodeDesc());

        return row;
    }

    /**
     * Builds the open list rows exactly as getView does, so an item looks the same closed and in
     * the dropdown.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ReasonViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ReasonViewHolder();
            holder.descText = (TextView) row.findViewById(R.id.tvReasonDesc);

            row.setTag(holder);
        } else {
            holder = (ReasonViewHolder) row.getTag();
            holder.descText.setText("");
        }

        holder.descText.setText(reasons.get(position).getCodeDesc());
        return row;
    }

    /**
     * Typed accessor for the model at a position; outside 0 to getCount minus 1 the list throws
     * IndexOutOfBoundsException.
     */
    public LoginOutputModel.ReasonModel getReason(int position) {
        return reasons.get(position);
    }

    private class ReasonViewHolder {
        private TextView descText;
    }


}
