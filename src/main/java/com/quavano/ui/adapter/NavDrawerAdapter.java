/*
 * Binds NavDrawerModel items to rows of the item_nav_drawer layout, each row showing an image
 * resource and a text. getView takes the item by position from the list given to the superclass,
 * inflates a row only when none is recycled, and looks up both views again on every call.
 */
package com.quavano.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.ui.R;
import com.quavano.ui.model.NavDrawerModel;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerModel> {

    public static class ViewHolder {
        TextView txt;
        ImageView image;
    }


    /**
     * One holder serves the whole adapter. It is refilled on each getView call and never stored as
     * a view tag, so it only refers to the row bound most recently.
     */
    ViewHolder viewHolder = new ViewHolder();

    private Context context;
    private List<NavDrawerModel> items = new ArrayList<NavDrawerModel>();

    public NavDrawerAdapter(Context context, List<NavDrawerModel> items) {
        super(context, 0, items);
        this.context = context;
    }



    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        NavDrawerModel navDrawerModel = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_nav_drawer, null);
        }

        viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
        viewHolder.txt = (TextView) convertView.findViewById(R.id.header);
        viewHolder.image.setImageResource(navDrawerModel.getImg());
        viewHolder.txt.setText(navDrawerModel.getText());

        return convertView;
    }

}
