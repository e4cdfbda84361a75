/*
 * Shows saved favourite transactions in a RecyclerView, with each row giving the nickname, the
 * service id and a logo loaded by Picasso. Taps are passed to a listener set through
 * setSFAListener, tagged with one of the ACTION_ constants together with the item and its
 * position. The send button maps to ACTION_SEND, the edit button to ACTION_EDIT, and a long press
 * on the row to ACTION_DELETE. Until a listener is set, all three gestures do nothing.
 */
package com.quavano.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quavano.ui.R;
import com.quavano.ui.retrofit.fave.SavedFave;
import com.quavano.ui.retrofit.onSavedFaveActionListener;
import com.quavano.ui.widget.BorderImageView;

import java.util.List;

public class SavedTransAdapter extends RecyclerView.Adapter<SavedTransAdapter.MyViewHolder> {

    /**
     * These codes are the first argument of onSavedFaveAction and tell the listener which gesture
     * happened on the row.
     */
    public static final int ACTION_SEND = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_DELETE = 2;
    private List<SavedFave> contentsList;
    private onSavedFaveActionListener sfaListener;
    private Context mCtx;


    public SavedTransAdapter(Context ctx, List<SavedFave> contentsList) {
        this.contentsList = contentsList;
        this.mCtx = ctx;
    }

    /**
     * Only swaps the list reference and does not notify; the caller has to call a notify method
     * for the RecyclerView to redraw.
     */
    public void setContentsList(List<SavedFave> contentsList) {
        this.contentsList = contentsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.save_txn_child, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SavedFave trans = contentsList.get(position);
        holder.name.setText(trans.getNickname());
        holder.accNo.setText(trans.getServiceid());
        // The logo view is cast to Picasso's Target, so BorderImageView must implement Target for
        // this cast to succeed at run time.
        Picasso.with(mCtx).load(trans.getUrl()).into((Target) holder.imvLogo);
    }

    @Override
    public int getItemCount() {
        return contentsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns NO_ID unless stable ids are set up.
        return super.getItemId(position);
    }

    public void setSFAListener(onSavedFaveActionListener sfaListener) {
        this.sfaListener = sfaListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        BorderImageView imvLogo;
        TextView accNo;

        MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_name);
            accNo = (TextView) view.findViewById(R.id.txt_accno);
            imvLogo = (BorderImageView) view.findViewById(R.id.imageview_logo);
            // The long press always returns true, so the event is consumed even when no listener
            // is set.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (sfaListener != null) {
                        int pos = getAdapterPosition();
                        // getAdapterPosition is NO_POSITION while the row is being removed or
                        // before layout catches up. Returning early avoids calling
                        // contentsList.get(-1).
                        if (pos == RecyclerView.NO_POSITION) {
                            return true;
                        }
                        SavedFave item = contentsList.get(pos);
                        sfaListener.onSavedFaveAction(ACTION_DELETE, item, pos);
                    }
                    return true;
                }
            });

            // The position is read at tap time, not captured at bind time, so the item passed on
            // is the one the row shows now.
            view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfaListener != null) {
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        SavedFave item = contentsList.get(pos);
                        sfaListener.onSavedFaveAction(ACTION_SEND, item, pos);
                    }
                }
            });
            // Same guard and lookup as the send button, but it reports ACTION_EDIT.
            view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfaListener != null) {
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        SavedFave item = contentsList.get(pos);
                        sfaListener.onSavedFaveAction(ACTION_EDIT, item, pos);
                    }
                }
            });
        }

    }
}
