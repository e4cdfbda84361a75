/*
 * Shows bill-payment categories as tappable headers, each of which opens a grid of provider icons.
 * A search box swaps the headers for one flat, filtered list of every provider. Tapping a header
 * hides the other grids, binds a fresh GridViewAdapter and runs SendWebRequest, which reads the
 * billing payload from the Unity application object, parses it into app.billResponse and fills
 * imageList with icon file names from one fixed provider group. Tapping an icon reads the provider
 * at the same position in that group and opens a payment screen chosen by category and, for some
 * categories, by provider name. The screen also sends the user to Login when the application's
 * inactivity timer has finished, and offers a logout dialog and a camera permission request.
 */
package com.quavano.ui.unitywallet;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.adapter.PayWalletBillsAdapter;
import com.quavano.ui.adapter.WalletMainBiller;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.helper.ExpandableHeightGridView;
import com.quavano.ui.helper.GridViewAdapter;
import com.quavano.ui.model.NG;
import com.quavano.ui.model.Provider;
import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself, so all seven category headers share one onClick switch
 * keyed on the view id.
 */
public class PayWalletBillsActivity extends ActionBarActivity implements View.OnClickListener{

	/**
	 * One grid per category, each GONE until its header is tapped; setBgOthers hides the other
	 * grids when one opens.
	 */
	private ExpandableHeightGridView mDataGrid, mElectricityGrid, mCableGrid, mInternetGrid,
	mSchoolFees, mChurches, mUtilities;

	/**
	 * Tappable category headers; collapsing a grid resets its header's background to the category
	 * colour.
	 */
	private LinearLayout rl_data,rl_electricity,rl_cableTv,rl_internet,rl_school,rl_churches,rl_utilities;

	TextView tx_data, tx_utilities,tx_electricity, tx_cable, tx_internet, tx_school, tx_church;

	private Unity app;
	ImageView imageLogout;
	/**
	 * Held so the cancel button's listener can reach whichever logout dialog was created last.
	 */
	CustomDialog dialog = null;
	
	

	/**
	 * Echoed back by onRequestPermissionsResult, which ignores any result that carries a different
	 * code.
	 */
	private static final int PERM_REQ_CODE_CAMERA = 1;
    /**
     * Explains the request first when the platform says a rationale should be shown (the user has
     * already declined once); otherwise it asks directly.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Not cancelable, so the only way out of the dialog is the button that fires the
            // actual permission request.
            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage("This app needs permission to use your Camera to scan a Masterpass qr code.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ActivityCompat.requestPermissions(PayWalletBillsActivity.this, new String[]{Manifest.permission.CAMERA}, PERM_REQ_CODE_CAMERA);
                        }
                    })
                    .show();
        } else {
        	 ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERM_REQ_CODE_CAMERA);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] results ){
    	// Acts only when the code matches and exactly one result came back granted; a denial, or
    	// an interrupted request with an empty results array, does nothing.
    	if(code == PERM_REQ_CODE_CAMERA && results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED)
    		doMasterPass();
    }
    
    private void doMasterPass() {
    	// Asks for the permission only when it is not already held.
    	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
    		 requestCameraPermission();
    		}
    	}
    

	public Unity getApp() {
		return (Unity) getApplication();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch restarts the inactivity timer and clears the finished flag, so a later
		// onResume will not treat the session as expired.
		getApp().touch();
		getApp().setTimerFinished(false);
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// The timer ran out while the screen was away; the flag is reset before redirecting so
		// that the next resume does not redirect again.
		if (getApp().isTimerFinished()) {
			getApp().touch();
			getApp().setTimerFinished(false);

			// Dropping apptoken before Login starts means the user must authenticate again.
			Util.removeStringData(this, "apptoken");
			Intent loginIntent = new Intent(this, Login.class);
			// NEW_TASK with CLEAR_TASK empties the whole task, so Back cannot return to this
			// screen after the redirect.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
		}
	};


	GridViewAdapter adapter;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_wallet_bills);
		Toolbar localToolbar = (Toolbar) this.findViewById(R.id.my_action_bar_toolbar);
		setSupportActionBar(localToolbar);
		getSupportActionBar().setTitle(null);
		localToolbar.setNavigationIcon(getResources().
				getDrawable(R.drawable.back_arrow));
		localToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Assigned before initWidgets because the search watcher and SendWebRequest both read app.
		app=(Unity)getApplicationContext();
		// Must run before the setOnClickListener calls below, since it assigns the rl_ fields they
		// use; otherwise those calls would throw NullPointerException.
		initWidgets();

		rl_data.setOnClickListener(this);
		rl_electricity.setOnClickListener(this);
		rl_cableTv.setOnClickListener(this);
		rl_internet.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		rl_churches.setOnClickListener(this);
		rl_utilities.setOnClickListener(this);

		setItemClickListener();
	}

	public void initWidgets() {

		mDataGrid = (ExpandableHeightGridView)findViewById(R.id.grid_data_providers);
		mElectricityGrid = (ExpandableHeightGridView)findViewById(R.id.grid_electricity_providers);
		mCableGrid = (ExpandableHeightGridView)findViewById(R.id.grid_cable_providers);
		mInternetGrid = (ExpandableHeightGridView)findViewById(R.id.grid_internet_providers);
		mSchoolFees = (ExpandableHeightGridView)findViewById(R.id.grid_school_fees);
		mChurches = (ExpandableHeightGridView)findViewById(R.id.grid_churches);
		mUtilities = (ExpandableHeightGridView)findViewById(R.id.grid_utility_providers);
		imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
		imageLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog's buttons are built in code and handed to CustomDialog, which lays
				// them out.
				Button butOK = new Button(PayWalletBillsActivity.this);
				butOK.setText(getResources().getString(android.R.string.ok));
				butOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks the user as logged out, then opens Login in a fresh task and
						// finishes this screen so it is gone from the back stack.
						Util.SaveStringData(PayWalletBillsActivity.this, "loginStatus", "loggedOut");
						Intent intent = new Intent(PayWalletBillsActivity.this, Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				});
				Button butCancel = new Button(PayWalletBillsActivity.this);
				butCancel.setText(getResources().getString(android.R.string.cancel));
				butCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Stored in the field before show(), so the cancel listener, which runs later,
				// cancels this dialog instance.
				dialog = new CustomDialog(PayWalletBillsActivity.this, "Acme Pay", 
						getResources().getString(R.string.app_logout_msg), butOK, butCancel,null);
				dialog.show();
			}
		});


		listView = (GridView) findViewById(R.id.gridView1);
		listView.setTextFilterEnabled(true);
		// The search grid shares billerList with its adapter, so getWalletBillers changes what it
		// shows.
		walletBillAdapter = new PayWalletBillsAdapter(this, billerList);
		listView.setAdapter(walletBillAdapter);


		llBillers = (LinearLayout ) findViewById(R.id.llBillers);
		txtSearch =(EditText) findViewById(R.id.txtSearch);
		// Text in the search box decides which view is visible: category headers when the box is
		// empty, the flat search grid otherwise.
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				getWalletBillers();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box brings the category headers back and hides the search results.
				if (s.toString().equalsIgnoreCase(""))
				{
					llBillers.setVisibility(LinearLayout.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				else
				{
					// Any typed text hides the headers and shows the search grid in their place.
					llBillers.setVisibility(LinearLayout.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(walletBillAdapter);
					walletBillAdapter.notifyDataSetChanged();

				}	

			}
			@Override
			public void afterTextChanged(Editable s) {
				// filter the biller list by the typed text

				if (s.toString().equalsIgnoreCase(""))
				{
					llBillers.setVisibility(LinearLayout.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				else
				{
					llBillers.setVisibility(LinearLayout.GONE);
					listView.setVisibility(View.VISIBLE);

					// Lowercases the query with the device locale before handing it to the
					// adapter's filter.
					String text = s.toString().toLowerCase(Locale.getDefault());
					walletBillAdapter.getFilter().filter(text);
				}
			}
		});

		rl_data = (LinearLayout) findViewById(R.id.rel_data);
		rl_electricity = (LinearLayout) findViewById(R.id.rel_electricity);
		rl_cableTv = (LinearLayout) findViewById(R.id.rel_cableTv);
		rl_internet = (LinearLayout) findViewById(R.id.rel_internet);
		rl_school = (LinearLayout) findViewById(R.id.rel_schools);
		rl_churches = (LinearLayout) findViewById(R.id.rel_churches);
		rl_utilities = (LinearLayout) findViewById(R.id.rel_utilities);

		tx_data = (TextView) findViewById(R.id.tx_data);
		tx_utilities = (TextView) findViewById(R.id.tx_utilities);
		tx_electricity = (TextView) findViewById(R.id.tx_electric);
		tx_cable = (TextView) findViewById(R.id.tx_cable);
		tx_internet = (TextView) findViewById(R.id.tx_internet);
		tx_school = (TextView) findViewById(R.id.tx_schools);
		tx_church = (TextView) findViewById(R.id.tx_church);

	}

	LinearLayout llBillers;
	GridView listView;
	PayWalletBillsAdapter walletBillAdapter;
	EditText txtSearch;

	/**
	 * Flattened list of every provider in every group, rebuilt by getWalletBillers and shown by
	 * the search grid.
	 */
	List<WalletMainBiller> billerList = new ArrayList<WalletMainBiller>();

	/**
	 * Flattens every provider of every group into billerList for the search grid. It clears both
	 * the adapter and the list first, so each call rebuilds from scratch. Any exception is printed
	 * and leaves the list partly filled.
	 */
	private void getWalletBillers()
	{
		try
		{

			walletBillAdapter.clearAdapter();
			billerList.clear();

			// Re-parses the latest payload into app.billResponse, so the search list reflects
			// whatever getObject currently returns.
			app.processBillingResponse(app.getObject());

			NG billerGroup;

			// Walks the groups in order and each group's providers in order, so the flat list
			// keeps the server's order, group by group.
			int length=app.billResponse.getMerchant().getNG().size();
			for(int i=0;i< length;i++)
			{
				billerGroup = app.billResponse.getMerchant().getNG().get(i);

				System.out.print(billerGroup.toString());
				for(int j=0;j<billerGroup.getPROVIDERS().size();j++)
				{
					WalletMainBiller walletBiller = new WalletMainBiller();

					System.out.print(billerGroup.getPROVIDERS().get(j));
					walletBiller.setThumbnailUrl(billerGroup.getPROVIDERS().get(j).getActiveicon());
					walletBiller.setAlias(billerGroup.getPROVIDERS().get(j).getAlias());
					// The search tile's title is the provider's payment type, not its name.
					walletBiller.setTitle(billerGroup.getPROVIDERS().get(j).getPayment_type());
					walletBiller.setVerifiable(billerGroup.getPROVIDERS().get(j).getVerify());
					billerList.add(walletBiller);

				}

			}


			walletBillAdapter.notifyDataSetChanged();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}



	}

	@SuppressWarnings("unused")
	private String[] getDataFromList(List<String[]> data_list, int positionInList){
		String[] data;
		if(data_list != null){
			data = new String[data_list.size()];
			int i = 0;
			for(String[] objArray: data_list){
				data[i] = objArray[positionInList];
				i++;
			}
		}else{
			// A null list yields a single "-" placeholder instead of null.
			data = new String[]{"-"};
		}
		return data;
	}


	@Override
	public void onClick(View v) {
		// Every category except schools toggles: if its grid is visible, it collapses; otherwise
		// the other grids close, and this one opens and loads its providers.
		switch (v.getId()) {
		case R.id.rel_data:
			// isShown is true only when the grid and all its ancestors are visible, so a tap on a
			// visible grid's header collapses it.
			if(mDataGrid.isShown()){
				mDataGrid.setVisibility(View.GONE);
				rl_data.setBackgroundResource(R.color.graphite);
				tx_data.setTextColor(getResources().getColor(android.R.color.white));
			}else{
				// The order matters: imageList is emptied, then setBgOthers stores the new adapter
				// in the adapter field, and only then does the request start, because its
				// onPostExecute notifies whatever adapter the field holds.
				imageList.clear();
				setBgOthers(7);
				new SendWebRequest(this, 7).execute();
				mDataGrid.setVisibility(View.VISIBLE);
				// Expanded headers colour their label, while collapsing recolours the header row
				// itself.
				tx_data.setBackgroundResource(R.color.graphite);
				tx_data.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_electricity:
			if(mElectricityGrid.isShown()){
				mElectricityGrid.setVisibility(View.GONE);
				rl_electricity.setBackgroundResource(R.color.light_green);
				tx_electricity.setTextColor(getResources().getColor(android.R.color.white));
			}else {
				imageList.clear();
				setBgOthers(1);
				new SendWebRequest(this, 1).execute();
				mElectricityGrid.setVisibility(View.VISIBLE);
				tx_electricity.setBackgroundResource(R.color.light_green);
				tx_electricity.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_cableTv:
			if(mCableGrid.isShown()){
				mCableGrid.setVisibility(View.GONE);
				rl_cableTv.setBackgroundResource(R.color.graphite);
				tx_cable.setTextColor(getResources().getColor(android.R.color.white));
			}else {
				imageList.clear();
				setBgOthers(2);
				new SendWebRequest(this, 2).execute();
				mCableGrid.setVisibility(View.VISIBLE);
				tx_cable.setBackgroundResource(R.color.graphite);
				tx_cable.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_internet:
			if(mInternetGrid.isShown()){
				mInternetGrid.setVisibility(View.GONE);
				rl_internet.setBackgroundResource(R.color.light_green);
				tx_internet.setTextColor(getResources().getColor(android.R.color.white));
			}else {
				imageList.clear();
				setBgOthers(3);
				new SendWebRequest(this, 3).execute();
				mInternetGrid.setVisibility(View.VISIBLE);
				tx_internet.setBackgroundResource(R.color.light_green);
				tx_internet.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_churches:
			if(mChurches.isShown()){
				mChurches.setVisibility(View.GONE);
				rl_churches.setBackgroundResource(R.color.graphite);
				tx_church.setTextColor(getResources().getColor(android.R.color.white));
			}else {
				imageList.clear();
				setBgOthers(5);
				new SendWebRequest(this, 5).execute();
				mChurches.setVisibility(View.VISIBLE);
				tx_church.setBackgroundResource(R.color.graphite);
				tx_church.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_schools:
				// Schools opens no grid; it only shows a message.
				AlertedHelper.Alert(getResources().getString(R.string.in_future_release_working_on), this);
				
			break;

		case R.id.rel_utilities:
			if(mUtilities.isShown()){
				mUtilities.setVisibility(View.GONE);
				rl_utilities.setBackgroundResource(R.color.graphite);
				tx_utilities.setTextColor(getResources().getColor(android.R.color.white));
			}else {
				imageList.clear();
				setBgOthers(6);
				new SendWebRequest(this, 6).execute();
				mUtilities.setVisibility(View.VISIBLE);
				tx_utilities.setBackgroundResource(R.color.graphite);
				tx_utilities.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		default:
			break;
		}	
	}

	private void setBgOthers(int id){
		// Builds a new adapter over imageList on every open, and replaces the field that
		// SendWebRequest notifies once loading ends.
		adapter = new GridViewAdapter(PayWalletBillsActivity.this, app, imageList, null);
		// The id uses the same category codes as onClick and processWebResponse: 7 data, 1
		// electricity, 2 cable, 3 internet, 4 schools, 5 churches, 6 utilities.
		switch (id) {
		case 7://data
			mElectricityGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mDataGrid.setAdapter(adapter);
			mDataGrid.setExpanded(true);
			rl_data.setBackgroundResource(R.color.graphite);
			break;

		case 1://electricity
			mDataGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mElectricityGrid.setAdapter(adapter);
			mElectricityGrid.setExpanded(true);
			rl_electricity.setBackgroundResource(R.color.light_green);
			break;

		case 2://cable
			mDataGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mCableGrid.setAdapter(adapter);
			mCableGrid.setExpanded(true);
			rl_cableTv.setBackgroundResource(R.color.graphite);
			break;

		case 3://internet
			mDataGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mInternetGrid.setAdapter(adapter);
			mInternetGrid.setExpanded(true);
			rl_internet.setBackgroundResource(R.color.light_green);
			break;

		case 4://schools
			mDataGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);
			mSchoolFees.setAdapter(adapter);
			mSchoolFees.setExpanded(true);
			rl_school.setBackgroundResource(R.color.graphite);
			break;

		case 5://churches
			mCableGrid.setVisibility(View.GONE);
			mDataGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mChurches.setAdapter(adapter);
			mChurches.setExpanded(true);
			rl_churches.setBackgroundResource(R.color.graphite);
			break;

		case 6://utilities
			mDataGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);
			mUtilities.setAdapter(adapter);
			mUtilities.setExpanded(true);
			rl_utilities.setBackgroundResource(R.color.graphite);
			break;

		default:
			break;
		}
	}


	/**
	 * Icon file names for the grid that is currently open, indexed the same way as that group's
	 * provider list.
	 */
	List<String> imageList = new ArrayList<String>();


	String[] url;

	/**
	 * Loads the billing payload in the background for one category code, then fills imageList on
	 * the UI thread.
	 */
	private class SendWebRequest extends AsyncTask<Void, Void, Boolean>{
		private String billersJson = "";
		private int categoryIndex = 0;
		private ProgressDialog prgrsDialg;
		private Context ctx;

		public SendWebRequest(Context context, int categoryIndex){
			ctx = context;
			this.categoryIndex = categoryIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable progress dialog blocks interaction until onPostExecute dismisses
			// it.
			prgrsDialg = new ProgressDialog(ctx);
			prgrsDialg.setMessage("Sending request...");
			prgrsDialg.setCancelable(false);
			prgrsDialg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The payload comes from app.getObject(). Returning false after an exception
				// leaves billersJson as "", which onPostExecute treats as unavailable.
				billersJson = app.getObject();
				return true;
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Checked before dismissing, so the call is skipped if the dialog is no longer on
			// screen.
			if(prgrsDialg.isShowing()){
				prgrsDialg.dismiss();
			}
			// A payload that is empty or only whitespace shows "Not available" and leaves
			// imageList and the grid as they were.
			if(TextUtils.isEmpty(billersJson.trim())){
				AlertedHelper.Alert("Not available", PayWalletBillsActivity.this);
			}
			else{
				// Cleared again right before filling, so repeated loads replace the icons rather
				// than appending to them.
				imageList.clear();
				processWebResponse(categoryIndex, billersJson);
				adapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Parses the payload into app.billResponse, then copies icon file names from the one provider
	 * group that the category code maps to.
	 */
	private void processWebResponse(int categoryIndex, String billersJson){
		try{
			
			app.processBillingResponse(billersJson);
		
			// The category code maps to a fixed group index: 7 to 0, 6 to 1, 2 to 2, 3 to 3, 5 to
			// 5 and 1 to 6. The item click listeners must use the same index, or tapped positions
			// would point at the wrong providers.
			switch (categoryIndex) {
			case 7://data
				Log.e("Providers", ""+app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().size(); i++) {

					url = new String[app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().size()];

					url[i] = app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().get(i).getActiveicon();

					// Keeps only the text after the last slash, so "a/b/icon.png" becomes
					// "icon.png"; with no slash, lastIndexOf gives -1 and the whole string is
					// kept.
					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash+1);

					imageList.add(url[i]);

					Log.e("Providers", "" + url[i]);           
				}		
				break;

			case 6://utilities
				
				Log.e("Providers", ""+app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().size(); i++) {

					url = new String[app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().size()];

					url[i] = app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash+1);

					imageList.add(url[i]);

					Log.e("Providers", "" + url[i]);           
				}		

				break;

			case 5://churches
				app.processBillingResponse(billersJson);
				Log.e("Providers", ""+app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().size(); i++) {

					url = new String[app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().size()];

					url[i] = app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash+1);

					imageList.add(url[i]);

					Log.e("Providers", "" + url[i]);           
				}		
				break;

			case 3://internet
				app.processBillingResponse(billersJson);
				Log.e("Providers", ""+app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().size(); i++) {

					url = new String[app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().size()];

					url[i] = app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash+1);

					imageList.add(url[i]);

					Log.e("Providers", "" + url[i]);           
				}		
				break;

			case 2://cable
				app.processBillingResponse(billersJson);
				Log.e("Providers", ""+app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().size(); i++) {

					url = new String[app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().size()];

					url[i] = app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash+1);

					imageList.add(url[i]);

					Log.e("Providers", "" + url[i]);           
				}		
				break;

			case 1://electricity
				app.processBillingResponse(billersJson);
				Log.e("Providers", ""+app.billResponse.getMerchant().toString());
				Log.e("Providers", ""+app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().size(); i++) {

					url = new String[app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().size()];

					url[i] = app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash+1);

					imageList.add(url[i]);

					Log.e("Providers", "" + url[i]);           
				}		
				break;
			}

		}catch(StackOverflowError er){
			Toast.makeText(PayWalletBillsActivity.this, "Cannot process response", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(PayWalletBillsActivity.this, "Cannot process response", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * In each listener, pos indexes both imageList and the providers of the same group used in
	 * processWebResponse; the two must stay aligned for the icon URL and biller details to match.
	 */
	private void setItemClickListener(){
		mDataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				intent = new Intent(PayWalletBillsActivity.this, PayWalletDataActivity.class);
				intent.putExtra("URL", imageList.get(pos));
				intent.putExtra("BillerName", app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().get(pos).getName());
				intent.putExtra("BillerAlias", app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().get(pos).getAlias());
				startActivity(intent);
			}
		});

		mElectricityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				intent = new Intent(PayWalletBillsActivity.this, PayWalletElectricity.class);
				intent.putExtra("URL", imageList.get(pos));
				intent.putExtra("BillerName", app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().get(pos).getName());
				intent.putExtra("BillerAlias", app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().get(pos).getAlias());
				startActivity(intent);
			}
		});

		mCableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

				// Prefixing with "" turns a null name into the text "null", so the comparisons
				// below fall through to the default screen instead of throwing.
				String BillerName = ""+app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().get(pos).getName();

				Log.v("BillerName",BillerName);

				// Exact, case-sensitive comparisons: two specific names each get their own screen,
				// and every other cable provider goes to the verify screen.
				if (BillerName.equals("STARTIMES"))
				{
					intent = new Intent(PayWalletBillsActivity.this, PayWalletCableTv.class);
				}
				else if (BillerName.equals("KWESE TV"))
				{
					intent = new Intent(PayWalletBillsActivity.this, CableWalletTvKwese.class);
				}
				else
				{
					intent = new Intent(PayWalletBillsActivity.this, PayWalletCableTvVerify.class);
				}

				intent.putExtra("URL", imageList.get(pos));
				intent.putExtra("BillerName", app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().get(pos).getName());
				intent.putExtra("BillerAlias", app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().get(pos).getAlias());
				startActivity(intent);
			}
		});

		mInternetGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

				String BillerName = ""+app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(pos).getName();

				// Two named internet providers go to the verify-merchant screen; all others go to
				// the plain merchant screen.
				if (BillerName.equals("SMILE COMMUNICATIONS") || BillerName.equals("SPECTRANET"))
				{
					intent = new Intent(PayWalletBillsActivity.this, PayWalletVerifyMerchant.class);
				}
				else
				{
					intent = new Intent(PayWalletBillsActivity.this, PayWalletMerchant.class);
				}

				intent.putExtra("URL", imageList.get(pos));
				intent.putExtra("BillerName", app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(pos).getName());
				intent.putExtra("BillerAlias", app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(pos).getAlias());
				startActivity(intent);
			}
		});

		mChurches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				intent = new Intent(PayWalletBillsActivity.this, PayWalletChurchesActivity.class);
				intent.putExtra("URL", imageList.get(pos));
				intent.putExtra("BillerName", app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().get(pos).getName());
				intent.putExtra("BillerAlias", app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().get(pos).getAlias());
				startActivity(intent);
			}
		});

		mUtilities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Utilities come from group 1; as with cable, a null name becomes the text "null"
				// and falls through to the default screen.
				String BillerName = ""+app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().get(position).getName();

				// Two named providers share one screen and a third has its own; the rest use the
				// general utilities screen.
				if (BillerName.equals("AIRTEL POSTPAID") || BillerName.equals("AIRTEL DEALER"))
				{
					intent = new Intent(PayWalletBillsActivity.this, PayWalletAirtelPostpaidDealer.class);
				}
				else if(BillerName.equals("REMITTA")){
					intent = new Intent(PayWalletBillsActivity.this, PayWalletRemittaActivity.class);
				}
				else
				{
					intent = new Intent(PayWalletBillsActivity.this, PayWalletUtilities.class);
				}

				intent.putExtra("URL", imageList.get(position));
				// Unlike the other categories, this passes the prefixed name, so a null provider
				// name arrives as the string "null".
				intent.putExtra("BillerName", BillerName);
				intent.putExtra("BillerAlias", app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().get(position).getAlias());
				startActivity(intent);
			}
		});	
	}

}
