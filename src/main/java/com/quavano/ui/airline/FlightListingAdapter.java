/*
 * Binds a list of parsed flights to the rows of a ListView, one row per FlightData in list order.
 * getView inflates a row only when no recycled view is offered, and it caches that row's text
 * views in a ViewHolder stored as the view's tag. It then fills them from the item's flight
 * segment, duration and amount.
 */
package com.quavano.ui.airline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavano.ui.R;
import com.quavano.ui.xmlparsing.FlightData;

import java.util.ArrayList;

public class FlightListingAdapter extends BaseAdapter {

    //ViewHolder for reuse of Views.
    ViewHolder viewHolder;
    /**
     * Used only to reach the layout inflater service.
     */
    Context _context;

    ArrayList<FlightData> flightDetailList = new ArrayList<FlightData>();

    public FlightListingAdapter(ArrayList<FlightData> flightDetailList, Context context) {

        // The field initializer is replaced here, so the adapter holds the caller's own list
        // instance rather than a copy.
        this.flightDetailList = flightDetailList;
        this._context = context;
    }

    @Override
    public int getCount() {
        return flightDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return flightDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A null convertView means there is no recycled row, so a new one is inflated with a null
        // parent and its six text views are looked up once.
        if (v == null) {

            //Initializing Views.
            v = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_flight_details, null);
            viewHolder = new ViewHolder();

            viewHolder.txtFlightName = (TextView) v.findViewById(R.id.txtFlightName);
            viewHolder.txtFlightNumber = (TextView) v.findViewById(R.id.txtFlightNumber);
            viewHolder.txtDepTime = (TextView) v.findViewById(R.id.txtDepTime);
            viewHolder.txtArrtime = (TextView) v.findViewById(R.id.txtArrtime);
            viewHolder.txtDuration = (TextView) v.findViewById(R.id.txtDuration);
            viewHolder.txtAmount = (TextView) v.findViewById(R.id.amount);

            v.setTag(viewHolder);
        }else{
            // A recycled row carries its holder as the tag, which avoids calling findViewById on
            // every scroll.
            viewHolder = (ViewHolder) v.getTag();
        }

        FlightData flightData = (FlightData) getItem(position);

        if( flightData != null ){

            viewHolder.txtFlightName.setText(flightData.getFlightSegmentModel().getAirName());
            // A flight number of "123" displays as "Flight 123", and the two time rows follow the
            // "time - city" form.
            viewHolder.txtFlightNumber.setText("Flight "+ flightData.getFlightSegmentModel().getFlightNo());
            viewHolder.txtDepTime.setText(flightData.getFlightSegmentModel().getDepTime()+" - "+flightData.getFlightSegmentModel().getDepCityName());
            // The getters for segment and duration must not return null.
            viewHolder.txtArrtime.setText(flightData.getFlightSegmentModel().getArrTime()+" - "+flightData.getFlightSegmentModel().getArrCityName());
            String duration = flightData.getDurationModel().getDuration();
            viewHolder.txtAmount.setText(flightData.getAmount());

            viewHolder.txtDuration.setText(duration);
        }
        return v;
    }

    static class ViewHolder {

        TextView txtFlightName;
        TextView txtFlightNumber;
        TextView txtDepTime;
        TextView txtArrtime;
        TextView txtDuration;
        TextView txtAmount;
    }
}
