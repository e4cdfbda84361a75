/*
 * Lists wallet billers in a searchable grid or list, draws each biller's icon from the app's
 * assets, and opens a payment screen when the icon is tapped. getCount, getItem and getView all
 * read filteredData, which ItemFilter replaces with a new list each time a search runs, while
 * originalData keeps the full set for the next search. getView rewrites each biller's thumbnailUrl
 * in place to a bare file name, and the click handler then passes that name on as the URL extra.
 * The biller's title picks the screen to open, and for UTILITY billers the alias picks it.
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
import com.quavano.ui.R;
import com.quavano.ui.unitywallet.PayWalletAirtelPostpaidDealer;
import com.quavano.ui.unitywallet.PayWalletCableTv;
import com.quavano.ui.unitywallet.PayWalletChurchesActivity;
import com.quavano.ui.unitywallet.PayWalletDataActivity;
import com.quavano.ui.unitywallet.PayWalletElectricity;
import com.quavano.ui.unitywallet.PayWalletMerchant;
import com.quavano.ui.unitywallet.PayWalletRemittaActivity;
import com.quavano.ui.unitywallet.PayWalletUtilities;

import java.util.ArrayList;
import java.util.List;

public class PayWalletBillsAdapter extends BaseAdapter implements Filterable {

    Context context;
    ProgressDialog pDialog;
    private LayoutInflater mInflater;
    /**
     * Both fields start as the list passed to the constructor. After the first search,
     * filteredData is a separate ArrayList, and originalData is the list every later search scans.
     */
    private List<WalletMainBiller> originalData = null;
    private List<WalletMainBiller> filteredData = null;
    /**
     * One filter instance serves every getFilter call, so searches on this adapter share it.
     */
    private ItemFilter mFilter = new ItemFilter();

    public PayWalletBillsAdapter(Context context, List<WalletMainBiller> data) {
        filteredData = data;
        originalData = data;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return filteredData.size();
    }

    public Object getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The id is just the row index, so a given biller's id changes whenever the filter result
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused: a new row is inflated and its child views cached in a ViewHolder
        // only when there is no view to recycle. A recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.main_biller_item, null);
            ImageView imvThumbNail = (ImageView) convertView.findViewById(R.id.billerIcon);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.billerIcon);
            holder.title = (TextView) convertView.findViewById(R.id.billerName);
            holder.alias = (TextView) convertView.findViewById(R.id.billerAlias);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        try {
            // Cuts the stored URL down to the text after its last slash and saves that back on the
            // biller. For example, "icons/abc.png" has its slash at 5 and becomes "abc.png". On
            // later binds lastIndexOf returns -1 and substring(0) leaves the name as it is, so
            // repeated binds are harmless.
            int index = filteredData.get(position).getThumbnailUrl().lastIndexOf("/");
            filteredData.get(position).setThumbnailUrl(filteredData.get(position).getThumbnailUrl().substring(index + 1));

            // The trimmed name is looked up under the app's assets folder. default_biller shows
            // while loading and also when the asset cannot be loaded.
            Picasso.with(context)
                    .load("file:///android_asset/" + filteredData.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.default_biller)
                    .error(R.drawable.default_biller)
                    .into(holder.thumbnail);
        } catch (Exception e) {
            // Reached if the biller has a null thumbnailUrl, for example, since lastIndexOf then
            // throws. Setting the URL to "" means later binds and clicks take substrings of "" and
            // get "" instead of throwing again.
            Picasso.with(context)
                    .load(R.drawable.default_failsafe)
                    .into(holder.thumbnail);
            filteredData.get(position).setThumbnailUrl("");
        }


        holder.title.setText(filteredData.get(position).getTitle());
        holder.alias.setText(filteredData.get(position).getAlias());

        // A new listener is set on every bind, so a recycled icon always opens the biller at the
        // position of its latest bind. Only the icon reacts to taps; the rest of the row does not.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // THIS'll DETERMINE WHICH ACTIVITY OR DIALOG TO DISPLAYTO GET BILLERS OR VALIDATE CUSTOMER ID
                // THEN PERFORM TRANSACTION
                if (filteredData.get(position).getTitle().equalsIgnoreCase("UTILITY")) {

                    // Inside the UTILITY title, the alias picks the screen: AIRTEL POSTPAID and
                    // REMITTA each have their own screen, and every other alias goes to the
                    // generic utilities screen. The alias match ignores case.
                    if (filteredData.get(position).getAlias().equalsIgnoreCase("AIRTEL POSTPAID")) {
                        // Every launch in this handler sends the alias as both BillerName and
                        // BillerAlias. URL is the text after the last slash; because getView has
                        // already trimmed the stored value, this is usually the same file name.
                        Intent intent = new Intent(context, PayWalletAirtelPostpaidDealer.class);
                        intent.putExtra("BillerName", filteredData.get(position).getAlias());
                        intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                        intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                        context.startActivity(intent);
                    } else if (filteredData.get(position).getAlias().equalsIgnoreCase("REMITTA")) {
                        Intent intent = new Intent(context, PayWalletRemittaActivity.class);
                        intent.putExtra("BillerName", filteredData.get(position).getAlias());
                        intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                        intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, PayWalletUtilities.class);
                        intent.putExtra("BillerName", filteredData.get(position).getAlias());
                        intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                        intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                        context.startActivity(intent);
                    }


                } else if (filteredData.get(position).getTitle().equalsIgnoreCase("ELECTRICITY")) {
                    // Titles are matched ignoring case, so "electricity" or "Electricity" also
                    // open the electricity screen.
                    Intent intent = new Intent(context, PayWalletElectricity.class);
                    intent.putExtra("BillerName", filteredData.get(position).getAlias());
                    intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                    intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                    context.startActivity(intent);

                } else if (filteredData.get(position).getTitle().equalsIgnoreCase("INTERNET")) {
                    // An INTERNET biller opens the merchant payment screen.
                    Intent intent = new Intent(context, PayWalletMerchant.class);
                    intent.putExtra("BillerName", filteredData.get(position).getAlias());
                    intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                    intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                    context.startActivity(intent);

                } else if (filteredData.get(position).getTitle().equalsIgnoreCase("SCHOOL")) {
                    // school billers have no screen; nothing happens
                } else if (filteredData.get(position).getTitle().equalsIgnoreCase("CABLE TV")) {
                    // A CABLE TV biller opens the cable TV screen.
                    Intent intent = new Intent(context, PayWalletCableTv.class);
                    intent.putExtra("BillerName", filteredData.get(position).getAlias());
                    intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                    intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                    context.startActivity(intent);
                } else if (filteredData.get(position).getTitle().equalsIgnoreCase("CHURCHES")) {
                    // A CHURCHES biller opens the churches screen.
                    Intent intent = new Intent(context, PayWalletChurchesActivity.class);
                    intent.putExtra("BillerName", filteredData.get(position).getAlias());
                    intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                    intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                    context.startActivity(intent);
                } else if (filteredData.get(position).getTitle().equalsIgnoreCase("DATA")) {
                    // A DATA biller opens the data screen. A title that matches none of the
                    // branches, like SCHOOL, leaves the tap without effect.
                    Intent intent = new Intent(context, PayWalletDataActivity.class);
                    intent.putExtra("BillerName", filteredData.get(position).getAlias());
                    intent.putExtra("BillerAlias", filteredData.get(position).getAlias());
                    intent.putExtra("URL", filteredData.get(position).getThumbnailUrl().substring(filteredData.get(position).getThumbnailUrl().lastIndexOf("/") + 1));
                    context.startActivity(intent);
                }
            }
        });


        return convertView;
    }

    /**
     * VIEWHOLDER
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView alias;
    }

    /**
     * Function to create search filter
     */
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Android's Filter calls performFiltering on a worker thread and publishResults on the UI
     * thread. Because of this, only publishResults touches filteredData and notifies the view.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must not be null, since toString is called on it. An empty constraint
            // matches every biller, because any string contains "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<WalletMainBiller> list = originalData;

            int count = list.size();
            // The capacity is sized to the full list, since at most every biller can match.
            final ArrayList<WalletMainBiller> nlist = new ArrayList<WalletMainBiller>(count);

            String filterableString;
            String filterableString2;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                filterableString2 = list.get(i).getAlias();
                // A biller is kept if its title or its alias contains the search text, ignoring
                // case. For example, "tv" keeps a biller titled "CABLE TV", and "air" keeps one
                // with the alias "AIRTEL POSTPAID". A null title or alias would throw here.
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
            // Only the displayed list reference is swapped; originalData is left as it is, so a
            // shorter search can widen the results again.
            filteredData = (ArrayList<WalletMainBiller>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * The constructor stores the caller's list, not a copy, so this also empties that list. Before
     * any search both fields hold the same list, and the second clear just finds it already empty.
     */
    public void clearAdapter() {
        originalData.clear();
        filteredData.clear();
        notifyDataSetChanged();
    }


}
