/*
 * Shows a grid of circular images, one cell per name in the normal-image list. Picasso loads each
 * image from the app's asset folder and passes it through CircleTransform. A parallel list
 * supplies the active version of each image. The act mode is set to "bill" when the context is one
 * of the two bill-paying activities, and in that mode cells are drawn fully opaque. When act is
 * "bankActTransfer", the cell at the position stored by getPosition shows its active image and
 * every other cell shows its normal image. setActivated and setNormal load into whatever view
 * mNetworkImageView holds at call time, so they draw into the cell that getView last set up.
 */
package com.quavano.ui.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.PayBillsActivity;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.unitywallet.PayWalletBillsActivity;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> ImageURL;
	 private List<String> ImageURLActive;
	public ImageView mNetworkImageView;
	private Unity app;
	String checkedLocation;
	String url;
    private String act;
	AssetManager assetManager;
	/**
	 * A value of -1 means no cell is selected, because no grid position equals it.
	 */
	private int position = -1;

	public GridViewAdapter(Context ctx, Unity app, List<String> url, List<String> activeUrl) {
		for(String s: url){
		}
		this.app = app;
		context = ctx;
		ImageURL = url;
		ImageURLActive = activeUrl;

        if(ctx instanceof PayBillsActivity || ctx instanceof PayWalletBillsActivity){
            act = "bill";
        }
        assetManager = ctx.getAssets();
	}



	@Override
	public int getCount() {
		// The cell count comes only from the normal-image list, so the active list must be at
		// least as long for any position that can be selected.
		return ImageURL.size();

	}

	@Override
	public Object getItem(int pos) {
		return ImageURL.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


        url = ImageURL.get(position);
		View row;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.grid_image, parent, false);
			// mNetworkImageView is a shared field reassigned for each cell, which is why it must
			// be set before setNormal or setActivated runs.
			mNetworkImageView = (ImageView) row
					.findViewById(R.id.grid_item_image);
            if("bill".equals(act)){
                // In bill mode the image view's alpha is forced to fully opaque.
                mNetworkImageView.setAlpha(1.0f);
            }else
            {
                setNormal(position);
            }
            setNormal(position);

		} else {
			row = convertView;
			mNetworkImageView = (ImageView) row
					.findViewById(R.id.grid_item_image);
            if("bill".equals(act)){
                mNetworkImageView.setAlpha(1.0f);
            }else
            {
                setNormal(position);
            }
            setNormal(position);

		}

        // Picasso drops an earlier pending load into the same view, so in this mode the last call,
        // active or normal, decides which image the cell shows.
        if("bankActTransfer".equals(act)){
            if(position==this.position){
                setActivated(position);
            }else{
                setNormal(position);
            }
        }

		return row;

	}

    public void setActivated(int position){
        Picasso.with(context)
                .load("file:///android_asset/" + ImageURLActive.get(position))
                .transform(new CircleTransform())
                .into(mNetworkImageView);
    }

    public void setNormal(int position){
        Picasso.with(context)
                .load("file:///android_asset/" + ImageURL.get(position))
                .transform(new CircleTransform())
                .into(mNetworkImageView);
    }

    /**
     * Stores the selected position; the change shows only when getView next draws that cell.
     */
    public void getPosition(int pos){
        position = pos;
    }
}
