/*
 * Shows billers in a filterable list and opens a payment screen when a biller's icon is tapped.
 * Two lists are kept: originalData, the full set, and filteredData, the rows currently shown; both
 * start as the same list that was passed in. ItemFilter searches originalData by title and alias
 * on the filter's worker thread, and publishResults swaps filteredData for the matches before
 * refreshing. getView also cuts each thumbnail path down to its file name in place and loads that
 * file from the app's assets through Picasso.
 */
package com.quavano.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.PayAirtelPostpaidDealer;
import com.quavano.ui.PayCableTv;
import com.quavano.ui.PayChurchesActivity;
import com.quavano.ui.PayDataActivity;
import com.quavano.ui.PayElectricity;
import com.quavano.ui.PayMerchant;
import com.quavano.ui.PayRemittaActivity;
import com.quavano.ui.PayUtilities;
import com.quavano.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PayBillsAdapter extends BaseAdapter implements Filterable{
	private LayoutInflater mInflater;
	Context context;
	private List<MainBiller> originalData = null;
	/**
	 * Backing list for every position the adapter reports. After any filter run it is a new list,
	 * separate from originalData.
	 */
	private List<MainBiller> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	ProgressDialog pDialog;

	public PayBillsAdapter(Context context, List<MainBiller> data) {
		filteredData = data;
		originalData = data;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever filtering changes the rows.
		return position;
	}

	static class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView alias;
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A row is inflated only when no recycled view arrives; its three views are then cached in
		// a ViewHolder stored as the view tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_biller_item, null);
			final ImageView icon = ((ImageView) convertView.findViewById(R.id.billerIcon));

			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.billerIcon);
			holder.title = (TextView) convertView.findViewById(R.id.billerName);
			holder.alias = (TextView) convertView.findViewById(R.id.billerAlias);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			int lastSlash = filteredData.get(position).getThumbnailUrl().lastIndexOf("/");
			filteredData.get(position).setThumbnailUrl(filteredData.get(position).getThumbnailUrl().substring(lastSlash + 1));
			Picasso.with(context).load("file:///android_asset/" + filteredData.get(position).getThumbnailUrl()).placeholder(R.drawable.default_biller).
					error(R.drawable.default_biller).into(holder.thumbnail);
		} catch (Exception e) {
			Picasso.with(context).load(R.drawable.default_biller).into(holder.thumbnail);
			filteredData.get(position).setThumbnailUrl("");
		}
		holder.title.setText(filteredData.get(position).getTitle());
		holder.alias.setText(filteredData.get(position).getAlias());
		// Only the icon is clickable, not the whole row. A new listener is set on each bind so
		// that it captures the current position.
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routing goes by title, compared without regard to case, and UTILITY is split
				// further by alias. Every target screen gets the alias as both BillerName and
				// BillerAlias, plus the file-name part of the thumbnail path as URL.
				if (filteredData.get(position).getTitle().equalsIgnoreCase("UTILITY")) {
					if(filteredData.get(position).getAlias().equalsIgnoreCase("AIRTEL POSTPAID")) {
						Intent inCheckDetails = new Intent(context, PayAirtelPostpaidDealer.class);
						inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
						context.startActivity(inCheckDetails);
					}
					else if(filteredData.get(position).getAlias().equalsIgnoreCase("REMITTA")){
						Intent inCheckDetails = new Intent(context, PayRemittaActivity.class);
						inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
						context.startActivity(inCheckDetails);
					}
					else {
						Intent inCheckDetails = new Intent(context, PayUtilities.class);
						inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
						context.startActivity(inCheckDetails);
					}
				}
				else if(filteredData.get(position).getTitle().equalsIgnoreCase("ELECTRICITY")){
					Intent inCheckDetails = new Intent(context, PayElectricity.class);
					inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
					inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
					inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
					context.startActivity(inCheckDetails);

				} else if(filteredData.get(position).getTitle().equalsIgnoreCase("INTERNET")){
					Intent inCheckDetails = new Intent(context, PayMerchant.class);
					inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
					inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
					inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
					context.startActivity(inCheckDetails);
				} else if(!filteredData.get(position).getTitle().equalsIgnoreCase("SCHOOL")){
					if(filteredData.get(position).getTitle().equalsIgnoreCase("CABLE TV")){
						Intent inCheckDetails = new Intent(context, PayCableTv.class);
						inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
						context.startActivity(inCheckDetails);
					} else if(filteredData.get(position).getTitle().equalsIgnoreCase("CHURCHES")){
						Intent inCheckDetails = new Intent(context, PayChurchesActivity.class);
						inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
						context.startActivity(inCheckDetails);
					}  else if(filteredData.get(position).getTitle().equalsIgnoreCase("DATA")){
						Intent inCheckDetails = new Intent(context, PayDataActivity.class);
						inCheckDetails.putExtra("BillerName", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("BillerAlias", filteredData.get(position).getAlias());
						inCheckDetails.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
						context.startActivity(inCheckDetails);
					}
				}

			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}
	/**
	 * Empties both lists and refreshes. While no filter has run, both fields still refer to the
	 * caller's list, so that list is cleared too.
	 */
	public void clearAdapter(){
		originalData.clear();
		filteredData.clear();
		notifyDataSetChanged();
	}

	private class ItemFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching is a case-insensitive substring test on title or alias. For example, tv
			// matches CABLE TV, and an empty constraint matches every item.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			final List<MainBiller> list = originalData;

			int count = list.size();
			// Matches are collected into a new list, so filtering never changes originalData.
			final ArrayList<MainBiller> nlist = new ArrayList<>(count);

			String filterableString ;
			String filterableString2 ;

			for (int i = 0; i < count; i++) {

				filterableString = list.get(i).getTitle();
				filterableString2 = list.get(i).getAlias();

				if (filterableString.toLowerCase().contains(filterString) || filterableString2.toLowerCase().contains(filterString)) {

					nlist.add(list.get(i));
				}
			}

			results.values = nlist;

			results.count = nlist.size();
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list with the matches. Click listeners read filteredData when the
			// click happens, so after the refresh they index into the new list.
			filteredData = (ArrayList<MainBiller>) results.values;

			notifyDataSetChanged();

		}

	}
}
