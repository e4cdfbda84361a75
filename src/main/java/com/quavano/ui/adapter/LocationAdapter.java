/*
 * Binds a list of BankLocation objects to rows of the row_atm_locator layout. getView inflates a
 * row only when no recycled view is passed in, caches the row's three text views in a ViewHolder
 * kept as the view tag, and then fills the name and address from the item at that position.
 */
package com.quavano.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavano.ui.R;
import com.quavano.ui.model.BankLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends ArrayAdapter<BankLocation> {

    private Context mContext;
    private List<BankLocation> loc = new ArrayList<BankLocation>();
    static class ViewHolder {
        public TextView atm_name;
        public TextView atm_loc;
        public TextView timing;

    }
    /**
     * Shared holder field, reassigned on every getView call to the holder of the row being bound.
     */
    private ViewHolder holder;

    public LocationAdapter(Context context, List<BankLocation> objects) {
        super(context, 0, objects);
        mContext = context;
        this.loc = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_atm_locator, null);

            holder = new ViewHolder();

            holder.atm_name = (TextView) convertView.findViewById(R.id.atm_name);
            holder.atm_loc = (TextView) convertView.findViewById(R.id.atm_loc);
            holder.timing = (TextView) convertView.findViewById(R.id.timing);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.atm_name.setText(loc.get(position).getName());

        holder.atm_loc.setText(loc.get(position).getAddress());

        // The hours text is the same constant for every row and is not taken from the item.
        holder.timing.setText("Monday to Friday : 8 am to 4 pm");

        return convertView;
    }

}
