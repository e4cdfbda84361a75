/*
 * Shows the bill-payment screen. It has collapsible category rows that each reveal a grid of
 * provider icons, a search box over all providers and a Masterpass scan button. Opening a category
 * hides the others and binds a fresh GridViewAdapter to the shared imageList. A SendWebRequest
 * task then reads the cached billing JSON from the Unity application object, parses it into
 * app.billResponse and fills imageList with icon file names from one provider group. Tapping a
 * cell uses the same group index and position to pick the provider's name and alias, then starts a
 * payment screen chosen by category and, for some groups, by provider name. Typing in the search
 * box rebuilds billerList from the same cached response and filters it in a separate grid, while
 * an inactivity timer in Unity sends the user back to Login once it expires.
 */
package com.quavano.ui;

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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsalin.masterpass.qreader.MasterPass;
import com.quavano.ui.adapter.MainBiller;
import com.quavano.ui.adapter.PayBillsAdapter;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.helper.ExpandableHeightGridView;
import com.quavano.ui.helper.GridViewAdapter;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NG;
import com.quavano.ui.model.Provider;
import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so the category header rows share one onClick. The toolbar, nav icon,
 * Masterpass button and grids use their own anonymous listeners.
 */
public class PayBillsActivity extends ActionBarActivity implements OnClickListener {
	/**
	 * One grid per category. onClick and setBgOthers keep only the grid of the category last
	 * opened visible, and each grid gets a new adapter every time it opens.
	 */
	private ExpandableHeightGridView mDataGrid;
	private ExpandableHeightGridView mElectricityGrid;
	private ExpandableHeightGridView mCableGrid;
	private ExpandableHeightGridView mInternetGrid;
	private ExpandableHeightGridView mSchoolFees;
	private ExpandableHeightGridView mChurches;
	private ExpandableHeightGridView mUtilities;
	/**
	 * Header rows that toggle their category grid when tapped; their view ids select the branch in
	 * onClick.
	 */
	private LinearLayout rl_data;
	private LinearLayout rl_electricity;
	private LinearLayout rl_cableTv;
	private LinearLayout rl_internet;
	private LinearLayout rl_school;
	private LinearLayout rl_churches;
	private LinearLayout rl_utilities;
	/**
	 * Header labels whose text colour and background are set when a category opens or closes.
	 */
	TextView tx_cable, tx_internet, tx_data, tx_electricity, tx_school, tx_church, tx_utilities;
	/**
	 * Scratch array used by processWebResponse while turning icon paths into file names.
	 */
	String[] url;
	ImageView imageSearch, imageNav;
	/**
	 * Shared by all grid item listeners; each click overwrites it before starting the chosen
	 * payment screen.
	 */
	Intent intent;
	/**
	 * Same Unity object that getApp() returns, cached in onCreate. It holds the cached billing
	 * JSON and the parsed billResponse that every grid listener and the search list read.
	 */
	private Unity app;
	
	/**
	 * The cast throws ClassCastException unless the application object is a Unity.
	 */
	public Unity getApp() {
		return ((Unity) this.getApplication());
	}
	
	@Override
	public void onUserInteraction() {
		// Refreshes the Unity timer and clears its finished flag, so a later onResume does not log
		// the user out while they are still interacting.
		super.onUserInteraction();
		getApp().touch();
		getApp().setTimerFinished(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is reset and the timer touched before leaving, so the Login screen does not see
		// the same expiry again.
		if (getApp().isTimerFinished()) {
			getApp().touch();
			getApp().setTimerFinished(false);
			// The stored token is removed before Login starts, so an expired session is not
			// reused. NEW_TASK | CLEAR_TASK drops this activity and the back stack, so Back cannot
			// return here.
			Util.removeStringData(this, "apptoken");
			Intent loginIntent = new Intent(this, Login.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
		}
	}
	
	/**
	 * Suppresses the deprecation warning for Resources.getDrawable(int), used for the navigation
	 * icon.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_bills);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
		setSupportActionBar(toolbar);
		// Clears the default title so only the toolbar's own layout shows; the back arrow
		// delegates to onBackPressed.
		getSupportActionBar().setTitle(null);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { onBackPressed(); }
		});

		// Cached before initWidgets and the listener wiring, because getBillers and every grid
		// listener read app.
		app = (Unity) getApplicationContext();

		// Must run before the calls below, because it assigns the row and grid fields they
		// dereference.
		initWidgets();

		rl_data.setOnClickListener(this);
		rl_electricity.setOnClickListener(this);
		rl_cableTv.setOnClickListener(this);
		rl_internet.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		rl_churches.setOnClickListener(this);
		rl_utilities.setOnClickListener(this);

		setItemClickListener();

		// The Masterpass button goes through doMasterPass. That method asks for the camera
		// permission first if needed and is called again from onRequestPermissionsResult once the
		// permission is granted.
		findViewById(R.id.masp).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view){
				doMasterPass();
			}
		});
	}

	/**
	 * Request code that ties the camera permission request to its result callback.
	 */
	private static final int PERM_REQ_CODE_CAMERA = 1;
	
	private void requestCameraPermission(){
		
		// When the user has denied the permission before, an explanation dialog is shown first. It
		// cannot be cancelled and has only a positive button, so leaving it always issues the
		// request.
		if (ActivityCompat.shouldShowRequestPermissionRationale (
				PayBillsActivity.this,  
				Manifest.permission.CAMERA)) {
			new AlertDialog.Builder(PayBillsActivity.this) 
						.setTitle("Permission Request") 
						.setMessage("This app needs permission to use your Camera to scan a Masterpass qr code.")  
						.setCancelable(false) 
						.setPositiveButton(android.R.string.yes, new  DialogInterface.OnClickListener() { 
							public  void onClick(DialogInterface dialog,  int  which) { 
								ActivityCompat.requestPermissions(
										PayBillsActivity.this,  
										new  String[] {Manifest.permission.CAMERA},
										PERM_REQ_CODE_CAMERA);
							} 
					})  
						.show(); 
		} else{
			// First request, or the user chose not to be asked again: the request is made
			// directly, and in the second case the system reports a denial without showing its
			// dialog.
			ActivityCompat.requestPermissions(PayBillsActivity.this,  
					new  String[] {Manifest.permission.CAMERA},
					PERM_REQ_CODE_CAMERA);
			
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Calls doMasterPass again only when the request code matches, exactly one result came
		// back and it is granted. A denial does nothing and leaves the user on this screen.
		if (requestCode == PERM_REQ_CODE_CAMERA  &&  grantResults.length == 1  &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				doMasterPass();
	}
	
	private void  doMasterPass(){
		// Checked on every call, because the user can revoke the permission between calls.
		int permStatus = ActivityCompat.checkSelfPermission(PayBillsActivity.this, Manifest.permission.CAMERA);
		if( permStatus != PackageManager.PERMISSION_GRANTED){
			requestCameraPermission();
		} else{
			// permission granted. Continue
			String phone = Util.retriveStringData(this, "phonenumber");
			String alias = Util.retriveStringData(this, "acc0");
			if(!TextUtils.isEmpty(phone)  &&  !TextUtils.isEmpty(alias)){
				// The account is the alias without its first six characters: "ABCDEF1234" gives
				// "1234". A six-character alias gives "", and a shorter one throws
				// StringIndexOutOfBoundsException.
				String account = alias.substring(6);
				startActivity(MasterPass.getIntent(this, EtzModel.appID, alias, account, phone));
			} else
				Toast.makeText(this, "You don't have any accounts. Please log in or register.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds all views and builds the search grid and its adapter over billerList. That list
	 * already exists because field initializers run before onCreate.
	 */
	public void initWidgets() {

		mDataGrid = (ExpandableHeightGridView) findViewById(R.id.grid_data_providers);
		mElectricityGrid = (ExpandableHeightGridView) findViewById(R.id.grid_electricity_providers);
		mCableGrid = (ExpandableHeightGridView) findViewById(R.id.grid_cable_providers);
		mInternetGrid = (ExpandableHeightGridView) findViewById(R.id.grid_internet_providers);
		mSchoolFees = (ExpandableHeightGridView) findViewById(R.id.grid_school_fees);
		mChurches = (ExpandableHeightGridView) findViewById(R.id.grid_churches);
		mUtilities = (ExpandableHeightGridView) findViewById(R.id.grid_utility_providers);
		imageNav = (ImageView) findViewById(R.id.imgNavIcon);
		imageNav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentNav = new Intent(PayBillsActivity.this, NavigationActivity.class);
				startActivity(intentNav);
			}
		});
		// The search grid starts empty; getBillers fills billerList and the shared billAdapter
		// displays it.
		listView = (GridView) findViewById(R.id.gridView1);
		listView.setTextFilterEnabled(true);
		billAdapter = new PayBillsAdapter(this, billerList);
		listView.setAdapter(billAdapter);
		
		llBillers = (LinearLayout) findViewById(R.id.llBillers);
		
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		// Before each edit the full biller list is rebuilt. During and after the edit the category
		// rows and search grid swap visibility depending on whether the box is empty. After the
		// edit the adapter's filter is applied to the lowercased text.
		txtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text shows the category rows and hides the search grid; any other text
				// does the reverse.
				if (s.toString().equalsIgnoreCase("")) {
					llBillers.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					llBillers.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(billAdapter);
					billAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Rebuilds billerList from the cached response before every edit, so each filter
				// pass starts from a freshly built list of every provider.
				getBillers();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equalsIgnoreCase("")) {
					llBillers.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					llBillers.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Lowercased with the default locale, so "AbC" becomes "abc"; the matching
					// itself is done by PayBillsAdapter's filter.
					String text = s.toString().toLowerCase(Locale.getDefault());
					billAdapter.getFilter().filter(text);
				}
			}
		});

		// The onCreate click wiring depends on these row lookups having run.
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

	/**
	 * Icon file names for the open category, in provider order, so index i matches provider i of
	 * the group that grid's item listener reads. setBgOthers, SendWebRequest and the click
	 * listeners all share it.
	 */
	List<String> imageList = new ArrayList<String>();
	/**
	 * Providers from all groups, rebuilt by getBillers for the search grid.
	 */
	List<MainBiller> billerList = new ArrayList<MainBiller>();
	
	/**
	 * Flattens all groups into billerList. For each group in order, each provider becomes a
	 * MainBiller with its icon URL, alias, payment type as title and verify flag, so groups of 3
	 * and 2 providers give 5 entries. Any exception is caught and shown as a "Cannot process
	 * response" toast.
	 */
	public void getBillers() {

		try {
			// Both the adapter and the backing list are emptied first, so calls made once per edit
			// do not pile up duplicate entries.
			billAdapter.clearAdapter();
			billerList.clear();
			// Re-parses the cached JSON into app.billResponse, which the loops below and the grid
			// listeners read.
			app.processBillingResponse(app.getObject());

			MainBiller biller;
			int len = app.billResponse.getMerchant().getNG().size();
			for (int i = 0; i < len; i++) {
				NG billerGroup = app.billResponse
				.getMerchant().getNG().get(i);
				System.out.print(billerGroup.toString());
				for (int j = 0; j < billerGroup.getPROVIDERS().size(); j++) {

					biller = new MainBiller();
					System.out.print(billerGroup.getPROVIDERS().get(j));
					biller.setThumbnailUrl(billerGroup.getPROVIDERS().get(j).getActiveicon());
					biller.setAlias(billerGroup.getPROVIDERS().get(j).getAlias());
					biller.setTitle(billerGroup.getPROVIDERS().get(j).getPayment_type());
					biller.setVerifiable(billerGroup.getPROVIDERS().get(j).getVerify());
					billerList.add(biller);
					
				}
			}
			// A single notify after the whole list is built.
			billAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(PayBillsActivity.this, "Cannot process response", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Picks one column from a list of rows: for rows {"a","b"} and {"c","d"} with position 1 it
	 * returns {"b","d"}. A null list gives {"-"}, an empty list gives an empty array, and a row
	 * too short for positionInList throws ArrayIndexOutOfBoundsException.
	 */
	private String[] getDataFromList(List<String[]> data_list, int positionInList) {
		String[] data;
		if (data_list != null) {
			data = new String[data_list.size()];
			int i = 0;
			for (String[] objArray : data_list) {
				data[i] = objArray[positionInList];
				i++;
			}
		} else {
			data = new String[] { "-" };
		}
		return data;
	}


	/**
	 * Adapter for the open category grid, replaced by setBgOthers each time a category opens.
	 * SendWebRequest notifies it once imageList is filled.
	 */
	GridViewAdapter adapter;
	PayBillsAdapter billAdapter;
	GridView listView;
	LinearLayout llBillers;
	EditText txtSearch;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_data:
			// isShown serves as the open flag; it is true only when the grid and all its ancestors
			// are visible.
			if (mDataGrid.isShown()) {
				mDataGrid.setVisibility(View.GONE);
				rl_data.setBackgroundResource(R.color.graphite);
				tx_data.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				imageList.clear();
				setBgOthers(7);
				// The adapter setBgOthers just created is the one this task's onPostExecute
				// notifies.
				new SendWebRequest(PayBillsActivity.this,7).execute();
				mDataGrid.setVisibility(View.VISIBLE);
				tx_data.setBackgroundResource(R.color.graphite);
				tx_data.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_electricity:
			if (mElectricityGrid.isShown()) {
				mElectricityGrid.setVisibility(View.GONE);
				rl_electricity.setBackgroundResource(R.color.light_green);
				tx_electricity.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				imageList.clear();
				setBgOthers(1);
				new SendWebRequest(PayBillsActivity.this, 1).execute();
				mElectricityGrid.setVisibility(View.VISIBLE);
				tx_electricity.setBackgroundResource(R.color.light_green);
				tx_electricity.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_cableTv:
			if (mCableGrid.isShown()) {
				mCableGrid.setVisibility(View.GONE);
				rl_cableTv.setBackgroundResource(R.color.graphite);
				tx_cable.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				imageList.clear();
				setBgOthers(2);
				new SendWebRequest(PayBillsActivity.this, 2).execute();
				mCableGrid.setVisibility(View.VISIBLE);
				tx_cable.setBackgroundResource(R.color.graphite);
				tx_cable.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_internet:
			if (mInternetGrid.isShown()) {
				mInternetGrid.setVisibility(View.GONE);
				rl_internet.setBackgroundResource(R.color.light_green);
				tx_internet.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				imageList.clear();
				setBgOthers(3);
				new SendWebRequest(PayBillsActivity.this,3).execute();
				mInternetGrid.setVisibility(View.VISIBLE);
				tx_internet.setBackgroundResource(R.color.light_green);
				tx_internet.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		// The schools row only shows an in-future-release message and starts no request.
		case R.id.rel_schools:
			AlertHelper.Alert(getResources().getString(R.string.in_future_release_working_on), this);
			break;
			
		case R.id.rel_churches:
			if (mChurches.isShown()) {
				mChurches.setVisibility(View.GONE);
				rl_churches.setBackgroundResource(R.color.graphite);
				tx_church.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				imageList.clear();
				setBgOthers(5);
				new SendWebRequest(PayBillsActivity.this, 5).execute();
				mChurches.setVisibility(View.VISIBLE);
				tx_church.setBackgroundResource(R.color.graphite);
				tx_church.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case R.id.rel_utilities:
			if (mUtilities.isShown()) {
				mUtilities.setVisibility(View.GONE);
				rl_utilities.setBackgroundResource(R.color.graphite);
				tx_utilities.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				imageList.clear();
				setBgOthers(6);
				new SendWebRequest(PayBillsActivity.this,6).execute();
				mUtilities.setVisibility(View.VISIBLE);
				tx_utilities.setBackgroundResource(R.color.graphite);
				tx_utilities.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Builds a new GridViewAdapter over the shared imageList, which is still empty here and is
	 * filled later by SendWebRequest. It then hides the other category grids, attaches the adapter
	 * to the chosen grid with setExpanded(true) and colours the row. The case numbers match those
	 * in onClick and processWebResponse.
	 */
	private void setBgOthers(int id) {

		adapter = new GridViewAdapter(PayBillsActivity.this,app,imageList,null);
		switch (id) {
		case 1:

			mDataGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);

			mElectricityGrid.setAdapter(adapter);
			mElectricityGrid.setExpanded(true);


			rl_electricity.setBackgroundResource(R.color.light_green);

			break;

		case 2:

			mDataGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);

			mCableGrid.setAdapter(adapter);
			mCableGrid.setExpanded(true);

			rl_cableTv.setBackgroundResource(R.color.graphite);
			break;

		case 3:

			mDataGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);

			mInternetGrid.setAdapter(adapter);
			mInternetGrid.setExpanded(true);


			rl_internet.setBackgroundResource(R.color.light_green);

			break;

		case 4:

			mDataGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);

			mSchoolFees.setAdapter(adapter);
			mSchoolFees.setExpanded(true);

			rl_school.setBackgroundResource(R.color.graphite);
			break;
			
		case 5:

			mCableGrid.setVisibility(View.GONE);
			mDataGrid.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);

			mChurches.setAdapter(adapter);
			mChurches.setExpanded(true);

			rl_churches.setBackgroundResource(R.color.graphite);
			break;
			
		case 6:

			mDataGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mElectricityGrid.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);

			mUtilities.setAdapter(adapter);
			mUtilities.setExpanded(true);


			rl_utilities.setBackgroundResource(R.color.graphite);

			break;

		case 7:

			mElectricityGrid.setVisibility(View.GONE);
			mCableGrid.setVisibility(View.GONE);
			mInternetGrid.setVisibility(View.GONE);
			mUtilities.setVisibility(View.GONE);
			mChurches.setVisibility(View.GONE);

			mDataGrid.setAdapter(adapter);
			mDataGrid.setExpanded(true);


			rl_data.setBackgroundResource(R.color.graphite);

			break;

		default:
			break;
		}

	}

	
	/**
	 * Parses the JSON into app.billResponse, then walks one provider group for the category id and
	 * appends each provider's icon file name to imageList. Group index per id: 1→6, 2→2, 3→3, 5→5,
	 * 6→1, 7→0. The item listeners read the same indexes, so a tapped position maps back to its
	 * provider; an id with no case leaves imageList empty.
	 */
	private void processWebResponse(int arg, String billersJson) {

		try {

			// This parse runs for every id, so cases 6 and 7, which do not parse again, still read
			// the fresh response.
			app.processBillingResponse(billersJson);

			switch (arg) {

			case 1:
				app.processBillingResponse(billersJson);
				Log.e("Providers", "" + app.billResponse.getMerchant().toString());
				// The group index is fixed, so the response needs at least seven groups. Otherwise
				// get(6) throws IndexOutOfBoundsException, which the catch below turns into a
				// toast.
				Log.e("Providers", "" + app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().size(); i++) {
					url = new String[app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().size()];
					url[i] = app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().get(i).getActiveicon();

					// Keeps only the text after the last slash, so "icons/bills/power.png" becomes
					// "power.png". With no slash, lastIndexOf gives -1 and substring(0) keeps the
					// whole string.
					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash + 1);

					imageList.add(url[i]);
					Log.e("Providers", "" + url[i]);
				}
				break;

			case 2:
				app.processBillingResponse(billersJson);
				Log.e("Providers", "" + app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().size(); i++) {
					url = new String[app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().size()];
					url[i] = app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash + 1);

					imageList.add(url[i]);
					Log.e("Providers", "" + url[i]);
				}
				break;

			case 3:
				app.processBillingResponse(billersJson);
				Log.e("Providers", "" + app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().size(); i++) {
					url = new String[app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().size()];
					url[i] = app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash + 1);

					imageList.add(url[i]);
					Log.e("Providers", "" + url[i]);
				}
				break;

			case 5:
				app.processBillingResponse(billersJson);
				Log.e("Providers", "" + app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().size(); i++) {
					url = new String[app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().size()];
					url[i] = app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().get(i).getActiveicon();
					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash + 1);
					imageList.add(url[i]);
					Log.e("Providers", "" + url[i]);
				}
				break;
				
			case 6:
				Log.e("Providers", "" + app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().size(); i++) {
					url = new String[app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().size()];
					url[i] = app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash + 1);

					imageList.add(url[i]);
					Log.e("Providers", "" + url[i]);
				}
				break;

			case 7:
				Log.e("Providers", "" + app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().size());
				for (int i = 0; i < app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().size(); i++) {
					url = new String[app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().size()];
					url[i] = app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().get(i).getActiveicon();

					int lastSlash = url[i].lastIndexOf("/");
					url[i] = url[i].substring(lastSlash + 1);

					imageList.add(url[i]);
					Log.e("Providers", "" + url[i]);
				}
				break;

			default:
				break;
			}
		}
		catch(StackOverflowError err){
			Toast.makeText(PayBillsActivity.this, "Cannot process response", Toast.LENGTH_SHORT).show();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(PayBillsActivity.this, "Cannot process response", Toast.LENGTH_SHORT).show();
		}

	}



	/**
	 * Loads one category in three steps. A progress dialog is shown on the UI thread. The cached
	 * JSON is read from app in the background. Back on the UI thread it is parsed into imageList
	 * and the open grid's adapter is notified.
	 */
	private class SendWebRequest extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog prgrsDialg;
		private Context ctx;
		/**
		 * Starts empty, so onPostExecute always has a value to test.
		 */
		private String billersJson = "";
		/**
		 * Category id passed through to processWebResponse.
		 */
		private int arg = 0;


		public SendWebRequest(Context context, int arg) {
			ctx = context;
			this.arg = arg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the context passed in and not cancellable by the user; only onPostExecute
			// closes it.
			prgrsDialg = new ProgressDialog(ctx);
			prgrsDialg.setMessage("Sending request...");
			prgrsDialg.setCancelable(false);
			prgrsDialg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// A failure to read the cached object returns false. billersJson then stays as "",
				// which onPostExecute treats as not available.
				billersJson = app.getObject();

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}


		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (prgrsDialg.isShowing()) {
				prgrsDialg.dismiss();
			}
			
			// The result flag is not consulted; only this emptiness test decides. Trimming means a
			// body of only whitespace also shows "Not available" and leaves the grid empty.
			if (TextUtils.isEmpty(billersJson.trim())) {
				AlertHelper.Alert("Not available", PayBillsActivity.this);

			} else {
				// Cleared right before parsing, so earlier icons cannot stay in front of the new
				// ones and shift positions away from the provider indexes.
				imageList.clear();

				processWebResponse(arg, billersJson);
				
				// This is the adapter setBgOthers bound to the open grid over the same imageList,
				// so the call redraws that grid.
				adapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Attaches one listener per category grid. Each reads the provider at the tapped position from
	 * the group index that processWebResponse used for that category. It passes the icon file
	 * name, provider name and alias as the "URL", "BillerName" and "BillerAlias" extras, then
	 * starts a payment screen; cable, internet and utilities choose that screen by provider name.
	 */
	private void setItemClickListener() {



		mDataGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				intent = new Intent(PayBillsActivity.this,
						PayDataActivity.class);

				// The imageList position lines up with the provider position because
				// processWebResponse appended one file name per provider in group order.
				intent.putExtra("URL",imageList.get(position));


                intent.putExtra("BillerName",
                        app.billResponse.getMerchant().getNG().get(0)
                                .getPROVIDERS().get(position).getName());
                
                intent.putExtra("BillerAlias",
                        app.billResponse.getMerchant().getNG().get(0).getPROVIDERS().get(position).getAlias());
				startActivity(intent);



			}

		});


		mElectricityGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				intent = new Intent(PayBillsActivity.this,
						PayElectricity.class);

				intent.putExtra("URL",imageList.get(position));

                intent.putExtra(
                        "BillerName",
                        app.billResponse.getMerchant().getNG().get(6)
                                .getPROVIDERS().get(position).getName());
                
                intent.putExtra("BillerAlias",
                        app.billResponse.getMerchant().getNG().get(6).getPROVIDERS().get(position).getAlias());

				startActivity(intent);

			
			}

		});




		mCableGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Adding "" turns a null name into the string "null" instead of throwing in the
				// equals checks below.
				String billerName = app.billResponse.getMerchant().getNG()
						.get(2).getPROVIDERS().get(position).getName() + "";

                Log.v("BillerName", billerName);
				// Exact, case-sensitive matches: each of two provider names gets its own screen,
				// and any other name goes to PayCableTvVerify.
				if (billerName.equals("STARTIMES")){
                    intent = new Intent(PayBillsActivity.this, PayCableTv.class);
                }else if (billerName.equals("KWESE TV")){
                    intent = new Intent(PayBillsActivity.this, CableTvKwese.class);
				}else {
                    intent = new Intent(PayBillsActivity.this, PayCableTvVerify.class);
				}

				intent.putExtra("URL",imageList.get(position));

                intent.putExtra(
                        "BillerName",
                        app.billResponse.getMerchant().getNG().get(2)
                                .getPROVIDERS().get(position).getName());
                
                intent.putExtra("BillerAlias",
                        app.billResponse.getMerchant().getNG().get(2).getPROVIDERS().get(position).getAlias());

				startActivity(intent);

			}

		});

		mInternetGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String billerName = app.billResponse.getMerchant().getNG()
						.get(3).getPROVIDERS().get(position).getName() + "";

                // The two names listed go to PayVerifyMerchant and every other internet provider
                // goes to PayMerchant, matched exactly and case-sensitively.
                if (billerName.equals("SMILE COMMUNICATIONS") || billerName.equals("SPECTRANET")){
                    intent = new Intent(PayBillsActivity.this, PayVerifyMerchant.class);
                }else{
                    intent = new Intent(PayBillsActivity.this, PayMerchant.class);
				}

				Log.v("BillerName", billerName);

                intent.putExtra("URL", imageList.get(position));

                intent.putExtra(
                        "BillerName", app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(position).getName());
                
                intent.putExtra("BillerAlias",
                        app.billResponse.getMerchant().getNG().get(3).getPROVIDERS().get(position).getAlias());

                startActivity(intent);

			}

		});
		
		
		
		mChurches.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Churches have one destination screen whatever the provider.
				intent = new Intent(PayBillsActivity.this, PayChurchesActivity.class);
				
				intent.putExtra("URL", imageList.get(position));
				
				intent.putExtra("BillerName", app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().get(position).getName());
				
				intent.putExtra("BillerAlias",
                        app.billResponse.getMerchant().getNG().get(5).getPROVIDERS().get(position).getAlias());

				startActivity(intent);
				
			}
		});

		
		
		mUtilities.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The same string serves the routing test and the BillerName extra; adding ""
				// turns a null name into "null".
				String billerName = app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().get(position).getName() + "";
                
                // Exact, case-sensitive matches: the two names in the first test share one screen,
                // a third name has its own, and the rest go to PayUtilities.
                if (billerName.equals("AIRTEL POSTPAID")||  billerName.equals("AIRTEL DEALER")){
                    intent = new Intent(PayBillsActivity.this, PayAirtelPostpaidDealer.class);
                }else if (billerName.equals("REMITTA")){
                    intent = new Intent(PayBillsActivity.this, PayRemittaActivity.class);
                }else{
                    intent = new Intent(PayBillsActivity.this, PayUtilities.class);
				}
				
				intent.putExtra("URL", imageList.get(position));
				
				intent.putExtra("BillerName", billerName);

				intent.putExtra("BillerAlias",
                        app.billResponse.getMerchant().getNG().get(1).getPROVIDERS().get(position).getAlias());

				startActivity(intent);
				
			}
			
			
		});
		
		
		
	}

}
