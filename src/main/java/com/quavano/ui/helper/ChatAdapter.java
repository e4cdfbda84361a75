/*
 * Turns a list of string arrays into chat rows. Each array holds an id, the message text, a date
 * and a numeric flag at the indices ID, MSG, DATE and FLAG. The flag chooses one of two row
 * layouts, and getView reuses a recycled row only when the holder stored in its tag records that
 * same layout.
 */
package com.quavano.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavano.ui.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    public static final int ID = 0;
    public static final int MSG = 1;
    public static final int DATE = 2;
    public static final int FLAG = 3;
    Context context;
    LayoutInflater inflater;
    private static class VH {
        private static int layoutResMe = R.layout.reply_message;
        private static int layoutResYou = R.layout.reply_message_you;
        TextView msgDetails;
        TextView dateTime;
        /**
         * Records which layout inflated this row, so getView can tell whether a recycled row fits
         * the current item.
         */
        int layoutRes;
    }
    public List<String[]> data;
    public ChatAdapter(Context context, List<String[]> data) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String[] getItem(int position) {
        return data.get(position);
    }
    @Override
    public int getItemViewType(int position) {
        // The flag must be an integer string, or parseInt throws NumberFormatException. A flag of
        // "1" selects reply_message, and "0" selects reply_message_you.
        int flag = Integer.parseInt(getItem(position)[FLAG]);
        return flag!=0? VH.layoutResMe:VH.layoutResYou;
    }
    @Override
    public long getItemId(int position) {
        // The id is stored as text and parsed here; for example "42" gives 42, and a non-numeric
        // id throws.
        return Long.parseLong(getItem(position)[ID]);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        int layoutId = getItemViewType(position);
        // a recycled view may have been inflated from the other message layout
        if(convertView==null || ((VH)convertView.getTag()).layoutRes!=layoutId) {
            // Passing parent with attachToRoot false keeps the layout params from the parent
            // without adding the row to it; the list adds the row itself.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new VH();
            holder.layoutRes = layoutId;
            holder.msgDetails = (TextView) convertView
                    .findViewById(R.id.msgDetails);
            holder.dateTime = (TextView) convertView
                    .findViewById(R.id.dt_time);
            // The holder saved in the tag lets later calls skip findViewById on recycled rows.
            convertView.setTag(holder);
        }
        else {
            holder = (VH)convertView.getTag();
        }
        String[] item = getItem(position);
        holder.msgDetails.setText(item[MSG]);
        holder.dateTime.setText(item[DATE]);
        return convertView;
    }
}
