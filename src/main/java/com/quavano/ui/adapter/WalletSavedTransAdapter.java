/*
 * Shows wallet saved favourites in a RecyclerView, with each row giving the nickname, the service
 * id and a Picasso-loaded logo. Gestures are reported to an onWalletSavedFaveActionListener along
 * with the item and its position. The send button reports ACTION_SEND, the edit button
 * ACTION_EDIT, and a long press on the row ACTION_DELETE. It mirrors SavedTransAdapter but works
 * with WalletSavedFave items.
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
import com.quavano.ui.retrofit.onWalletSavedFaveActionListener;
import com.quavano.ui.retrofit.walletfave.WalletSavedFave;
import com.quavano.ui.widget.BorderImageView;

import java.util.List;

public class WalletSavedTransAdapter extends RecyclerView.Adapter<WalletSavedTransAdapter.MyViewHolder> {

    /**
     * These codes are passed as the first argument of onWalletSavedFaveAction so the listener can
     * tell which gesture happened.
     */
    public static final int ACTION_SEND = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_DELETE = 2;
    private List<WalletSavedFave> contentsList;
    private onWalletSavedFaveActionListener sfaListener;
    private Context mCtx;


    public WalletSavedTransAdapter(Context ctx, List<WalletSavedFave> contentsList) {
        this.contentsList = contentsList;
        this.mCtx = ctx;
    }

    /**
     * Only replaces the list reference and does not notify; the caller must trigger a refresh for
     * the change to show.
     */
    public void setContentsList(List<WalletSavedFave> contentsList) {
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
        WalletSavedFave trans = contentsList.get(position);
        holder.name.setText(trans.getNickname());
        holder.accNo.setText(trans.getServiceid());
        // The cast to Target means BorderImageView has to implement Picasso's Target for the load
        // to work; otherwise a ClassCastException is thrown here.
        Picasso.with(mCtx).load(trans.getUrl()).into((Target) holder.imvLogo);
    }

    @Override
    public int getItemCount() {
        return contentsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the RecyclerView.Adapter default, which is NO_ID unless stable ids are enabled.
        return super.getItemId(position);
    }

    /**
     * Until this is called the listener is null, and every tap or long press on a row is ignored.
     */
    public void setSFAListener(onWalletSavedFaveActionListener sfaListener) {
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
            // The row consumes every long press by returning true, whether or not a listener is
            // attached.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (sfaListener != null) {
                        int pos = getAdapterPosition();
                        // NO_POSITION means the row is no longer bound to a valid item, such as
                        // while it is being removed, so there is nothing to report.
                        if (pos == RecyclerView.NO_POSITION) return true;
                        WalletSavedFave item = contentsList.get(pos);
                        sfaListener.onWalletSavedFaveAction(ACTION_DELETE, item, pos);
                    }
                    return true;
                }
            });

            // The position is looked up when the tap happens, so the reported item matches what
            // the row shows now.
            view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfaListener != null) {
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        WalletSavedFave item = contentsList.get(pos);
                        sfaListener.onWalletSavedFaveAction(ACTION_SEND, item, pos);
                    }
                }
            });
            // Same guard and lookup as the send button, but it reports ACTION_EDIT.
            view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfaListener != null) {
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        WalletSavedFave item = contentsList.get(pos);
                        sfaListener.onWalletSavedFaveAction(ACTION_EDIT, item, pos);
                    }
                }
            });
        }

    }
}
