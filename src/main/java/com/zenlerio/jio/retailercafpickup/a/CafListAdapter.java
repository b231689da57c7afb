/*
 * Renders the CAFs assigned to a pickup location as list rows, each with a CAF number, a coloured
 * type dot and a delete icon. getView reuses recycled rows through a view holder kept in the row
 * tag and fills the texts only when the CAF number is non-empty. It then colours the dot from the
 * CAF type and wires the delete icon to hand that row's CAF back to the owning fragment for
 * confirmation. The fragment supplies the activity used for inflation and resources, and it must
 * be a ScanCafFragment for the delete click's cast to succeed.
 */
package com.zenlerio.jio.retailercafpickup.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.fragment.ScanCafFragment;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;

import java.util.List;

/**
 * Adapter class for the CAFs assigned to a pickup location
 */
public class CafListAdapter extends ArrayAdapter<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> {

    /**
     * Host fragment; it is also the source of the activity used to inflate rows and read strings
     * and colours.
     */
    private SherlockFragment fragment;
    private int layoutResId;
    /**
     * Kept alongside the superclass copy so getCount and getView read this list directly; it must
     * be non-null, and edits to it show after notifyDataSetChanged.
     */
    private List<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> cafs;

    public CafListAdapter(SherlockFragment fragment,
                          int layoutResourceId,
                          List<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> cafs) {
        super(fragment.getSherlockActivity(), layoutResourceId, cafs);
        this.fragment = fragment;
        this.layoutResId = layoutResourceId;
        this.cafs = cafs;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the backing list, so positions passed to getView range
        // from 0 to size minus 1.
        return cafs.size();
    }


    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // convertView is an earlier row offered for reuse; null means a new row has to be
        // inflated.
        View row = convertView;
        CafViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = fragment.getSherlockActivity().getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new CafViewHolder();

            holder.circleIcon = (TextView) row.findViewById(R.id.tvCircleIcon);
            holder.cafNoText = (TextView) row.findViewById(R.id.tvCAFNo);
            holder.deleteIcon = (TextView) row.findViewById(R.id.tvDeleteCaf);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (CafViewHolder) row.getTag();

            // A recycled row still shows the CAF it last bound, so its texts are cleared before
            // rebinding.
            holder.circleIcon.setText("");
            holder.cafNoText.setText("");
            holder.deleteIcon.setText("");
        }


        // A null or empty CAF number leaves the row blank, with no number and no delete icon.
        if(cafs != null && cafs.get(position).getCAFNo() != null
                && !cafs.get(position).getCAFNo().equalsIgnoreCase("")) {

            holder.cafNoText.setText(cafs.get(position).getCAFNo());
            holder.deleteIcon.setText(fragment.getSherlockActivity().getResources().getString(R.string.fa_times_circle));
            holder.circleIcon.setText(fragment.getSherlockActivity().getResources().getString(R.string.fa_circle));

            if(cafs!= null && cafs.get(position).getCAFType() != null){
            	cafs.get(position).getCAFType().equalsIgnoreCase("");
            }
			
        }else{
        	 holder.circleIcon.setText("");
             holder.cafNoText.setText("");
             holder.deleteIcon.setText("");
        }


        // Icon colour follows the CAF type, ignoring case: "C" is green, "E" is light orange, and
        // any other type, null or empty included, is grey.
        if (cafs != null && cafs.get(position).getCAFType() != null
                && !cafs.get(position).getCAFType().equalsIgnoreCase("")) {
            // The dot glyph is set again here, so a row with a type but an empty CAF number still
            // shows a coloured dot.
            holder.circleIcon.setText(fragment.getSherlockActivity().getResources().getString(R.string.fa_circle));

            if (cafs.get(position).getCAFType().equalsIgnoreCase("C")) {
                holder.circleIcon.setTextColor(fragment.getSherlockActivity().getResources().getColor(R.color.green));
            } else if(cafs.get(position).getCAFType().equalsIgnoreCase("E")){
                holder.circleIcon.setTextColor(fragment.getSherlockActivity().getResources().getColor(R.color.light_orange));
            } else {
                holder.circleIcon.setTextColor(fragment.getSherlockActivity().getResources().getColor(R.color.divider_grey));
            }
        } else {
            holder.circleIcon.setTextColor(fragment.getSherlockActivity().getResources().getColor(R.color.divider_grey));
        }

        // A fresh listener is attached on every bind, so a click uses this call's position rather
        // than the one the recycled row was first built for.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the alert here
                ((ScanCafFragment) fragment).confirmCafAction("Delete CAF " + cafs.get(position).getCAFNo() + "?",
                        cafs.get(position));

            }
        });


        return row;

    }


    /**
     * Holds the three TextViews that are looked up once per inflated row.
     */
    class CafViewHolder {
        private TextView circleIcon;
        private TextView cafNoText;
        private TextView deleteIcon;
    }

}
