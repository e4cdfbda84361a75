/*
 * Supplies grid cells that each show one drawable from imageResIds. When the context is a
 * BankPicker, the cell at the selected position instead shows the drawable at the same index in
 * activeImageResIds; in any other context every cell shows its normal image. The selection starts
 * at -1, so nothing is highlighted until getPosition stores an index. The grid must then be
 * redrawn, for example with notifyDataSetChanged, for the change to appear.
 */
package com.quavano.ui.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavano.ui.BankPicker;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> imageResIds;
    private List<Integer> activeImageResIds;
    private Unity app;
    /**
     * Holds the image view of the cell most recently bound in getView; setActivated and setNormal
     * act on this view, so calling them outside getView changes whichever cell was bound last.
     */
    public ImageView mNetworkImageView;
    String url;
    private String act;
    String checkedLocation;
    AssetManager assetManager;

    /**
     * -1 matches no position, meaning no selection.
     */
    private int position  = -1;

    public GridViewAdapter(Context context, Unity app, List<Integer> url, List<Integer> activeUrl){
        this.app = app;
        this.context = context;
        this.imageResIds =  url;
        this.activeImageResIds = activeUrl;

        // act stays null for other contexts, so the highlight branch in getView never runs.
        if(context instanceof BankPicker){
            act = "bankActTransfer";
        }

        assetManager = context.getAssets();

    }


    public int getCount() {

        return imageResIds.size();
    }

    public Object getItem(int pos) {
        return imageResIds.get(pos);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.grid_view_row, parent, false);

            mNetworkImageView = (ImageView) gridView.findViewById(R.id.gridImage);

            // Every bound cell starts from its normal image, so a recycled view does not keep an
            // old highlight; the bank branch below may then replace it.
            setNormal(position);

        }else{
            gridView =convertView;
            mNetworkImageView = (ImageView) gridView.findViewById(R.id.gridImage);
            setNormal(position);
        }
        if("bankActTransfer".equals(act)){
            // Highlight the currently selected bank
            if(position==this.position){
                setActivated(position);
            }else {
                setNormal(position);
            }
        }

        return gridView;

    }

    public void setActivated(int position){
        // activeImageResIds must have at least as many entries as imageResIds, because it is indexed by
        // the same position.
        mNetworkImageView.setImageResource((activeImageResIds.get(position)));
    }

    public void setNormal(int position){
        mNetworkImageView.setImageResource(imageResIds.get(position));
    }

    // Stores the selected item position
    public void getPosition(int pos){
        // Only records the index; cells change on the next getView calls.
        this.position =pos;
    }


}
