/*
 * Shows pickup locations as list rows with code, name, address, mobile number, CAF count and two
 * actions. getView reuses rows through a holder stored in the row tag. The CAF count is coloured
 * green when it parses to a positive number and red otherwise. The call action goes to the
 * PickupLocationsListFragment. The check-in action asks the MenuChangeActivity to swap in a
 * ScanCafFragment carrying the chosen location. For these clicks to succeed, the fragment passed
 * in must be a PickupLocationsListFragment and its activity a MenuChangeActivity.
 */
package com.zenlerio.jio.retailercafpickup.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.fragment.PickupLocationsListFragment;
import com.zenlerio.jio.retailercafpickup.fragment.ScanCafFragment;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;

import java.util.ArrayList;

/**
 * Adapter class for the PickupLocations listing
 */
public class PickupLocationAdapter extends ArrayAdapter<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> {

    private SherlockFragment fragment;
    private SherlockFragmentActivity activity;
    private int layoutResId;
    /**
     * Public, so other code can reach the list directly; getCount and getView both read it, so
     * edits show after notifyDataSetChanged and it must be non-null.
     */
    public ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locations;

    public PickupLocationAdapter(SherlockFragment fragment,
                                 int layoutResourceId,
                                 ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locations) {
        super(fragment.getSherlockActivity(), layoutResourceId, locations);
        this.fragment = fragment;
        // The activity is read once here and reused for inflating rows and reading colours.
        this.activity = fragment.getSherlockActivity();
        this.locations = locations;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public int getCount() {
        return locations.size();
    }


    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View row = convertView;
        PickupViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new PickupViewHolder();
            holder.codeText = (TextView) row.findViewById(R.id.tvPickupLocationCodeValue);
            holder.mobileText = (TextView) row.findViewById(R.id.tvMobileNoValue);
            holder.nameText = (TextView) row.findViewById(R.id.tvPickupLocationNameValue);
            holder.addressText = (TextView) row.findViewById(R.id.tvPickupLocationAddValue);
            holder.callButton = (TextView) row.findViewById(R.id.tvCall);
            holder.checkInButton = (TextView) row.findViewById(R.id.tvCheckIn);
            holder.cafCountText = (TextView) row.findViewById(R.id.tvCAFCountValue);


            row.setTag(holder);

        } else {
            holder = (PickupViewHolder) row.getTag();

            // Recycled rows have their data texts cleared before rebinding; the two action views
            // are not reset here.
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.addressText.setText("");
            holder.cafCountText.setText("");
            holder.mobileText.setText("");

        }

        // Captured as final so the check-in listener below can send this exact model.
        final GetPickupLocationDetailsResponse.LocationWiseCAFDetails details = locations.get(position);

        if (details.getMobileNo() != null && !details.getMobileNo().equalsIgnoreCase("")) {
            holder.mobileText.setText(details.getMobileNo());
        } else {
            // A null or empty mobile number shows the placeholder text instead of a blank field.
            holder.mobileText.setText("No data");
        }

        holder.nameText.setText(details.getLocName());
        holder.addressText.setText(details.getAddress());

        // The count starts at 0, so a null or non-numeric value ends up red. For example, "5"
        // parses to 5 and shows green, while "abc" or null throws inside the try, stays 0 and
        // shows red.
        int cafCount = 0;

        try{
            cafCount = Integer.valueOf(details.getCafCount());
        } catch (Exception ex){
            ex.printStackTrace();
        }

        if(cafCount > 0) {
            holder.cafCountText.setTextColor(activity.getResources().getColor(R.color.green));
        } else {

            holder.cafCountText.setTextColor(activity.getResources().getColor(R.color.red));
        }

        // The raw string is shown rather than the parsed number, so a non-numeric value appears
        // unchanged.
        holder.cafCountText.setText(details.getCafCount());

        holder.codeText.setText(details.getLocCode());

        // The number is read from the list at click time, so it can be null or empty; the
        // placeholder text is only for display.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call the number here
                ((PickupLocationsListFragment) fragment).callNumber(locations.get(position).getMobileNo());
            }
        });

        holder.checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the model to the pickup location details fragment
                Bundle bundle = new Bundle();
                // The whole location model is passed as a Serializable under this key, and the
                // receiving fragment must read the same key.
                bundle.putSerializable("PickupLocationModel", details);

                ((MenuChangeActivity)fragment.getSherlockActivity()).replaceFragment(new ScanCafFragment(), bundle);
            }
        });

        return row;

    }


    /**
     * Views looked up once per inflated row and then reused through the row tag.
     */
    class PickupViewHolder {
        private TextView codeText, mobileText, nameText, addressText, cafCountText, callButton, checkInButton;
    }

}
