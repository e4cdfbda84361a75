/*
 * Main home screen after login. onResume fills the account spinner from stored "acc0".."accN"
 * entries, and each selection or refresh tap sends an encoded balance request through the Retrofit
 * Api built in onCreate. The callback parses the reply to show the customer name and a formatted
 * balance, and it also triggers push-messaging registration. Shortcut views start other screens,
 * and an update notice appears at most once every three days. Touches keep the session timer
 * alive; onResume sends an expired session to Login, and pressing back asks whether to log out.
 */
package com.quavano.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.GcmRegService;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.MiniStmnt;
import com.quavano.ui.retrofit.NameBalance;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.BalanceNoPinPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.NetworkHelper;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UnityMain extends AppCompatActivity {

    private static final String TAG = UnityMain.class.getName();

    /**
     * View references, all bound with findViewById in onCreate and used later by the click
     * listeners and the balance callback.
     */
    TextView textWelcome, textBalance, textCurrentDate, textDeals, textReceiveMoney;
    ImageView textSavedTxn, imageRefresh, imageNav, textMessaging, textStatements, imageStatistics;
    ImageView textAtmLocator, textAirtimeTopup, textBillPayments;
    MethodsStore thestore;
    PayloadGenerator generator;
    TextView textDate;
    @Inject
    Api api;
    @Inject
    OkHttpClient client;
    /**
     * Backing list of accountAdapter; it is cleared and refilled in place by onResume, so the
     * adapter keeps seeing the same list object after notifyDataSetChanged.
     */
    List<String> myAccounts = new ArrayList<String>();
    ArrayAdapter accountAdapter;
    Spinner spinAccountName;
    /**
     * Not assigned anywhere in this class, so the first initGcm call in nameBalance passes its
     * default null; the success callback calls initGcm again with the customer name from the
     * response.
     */
    String name;
    /**
     * Greeting chosen by gettingTime from the hour of day; nameBalance prefixes the customer name
     * with it.
     */
    String welcomeText;
    Gson gson = new Gson();
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    ImageView imageNavSeen;
    LinearLayout lilaBanking;
    /**
     * Static, so a later instance replaces it; the Cancel button in onBackPressed reads it, and
     * onDestroy clears it so the finished Activity is not kept referenced.
     */
    static CustomDialog dialog = null;
    Animation rotate;
    ProgressBar mProgress;
    /**
     * Keys inside the "GCM SHARED" preferences; getRegistrationId reads the stored id together
     * with the app version it was stored under.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "GCM_REG_ID";
    ProgressDialog mProgressDialog;
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Request code passed to the Play Services error dialog raised in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private SharedPreferences sharedPrefs;

    /**
     * The Application subclass holds the shared inactivity timer used by onUserInteraction and
     * onResume.
     */
    public Unity getApp() {
        return ((Unity) getApplication());
    }


    /**
     * Every touch or key event restarts the inactivity timer and clears the finished flag, so
     * onResume only logs out a user who really stayed idle.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        getApp().touch();

        getApp().setTimerFinished(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainunity);

        // Default preferences hold "displayedTime", which limits how often the update notice is
        // shown.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);


        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Every call made through api uses this client, with 30-second connect, read and write
        // timeouts. Retrofit asks converter factories in the order they were added, so
        // StringConverterFactory is tried before Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.mobilegate.example/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build())

                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Replaces any injected value, so nameBalance always uses the Retrofit instance configured
        // just above.
        api =  retrofit.create(Api.class);


        spinAccountName = (Spinner) findViewById(R.id.spnAccountName);

        // The adapter starts out empty; the spinner gets its entries only when onResume loads the
        // stored accounts.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item_unity_main, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_main);
        spinAccountName.setAdapter(accountAdapter);
        spinAccountName.setSelection(0);


        // Each selection the spinner reports starts a new name and balance fetch for the chosen
        // account.
        spinAccountName.setOnItemSelectedListener(refreshBalanceListener);


        //progress bar
        mProgress = (ProgressBar) findViewById(R.id.myProgressBar);
        // Set Progress Bar Color
        mProgress.getIndeterminateDrawable().setColorFilter(0xFF019AAC, PorterDuff.Mode.MULTIPLY);


        // Must run before any balance reply arrives, because the success callback joins
        // welcomeText to the customer name.
        gettingTime(); // for welcome message



        lilaBanking = (LinearLayout) findViewById(R.id.llBanking);
        lilaBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnityMain.this, UnityBanking.class);
                startActivity(intent);
            }
        });

        imageNav = (ImageView) findViewById(R.id.imgNavIcon);

        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(UnityMain.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        textAtmLocator = (ImageView) findViewById(R.id.txtAtmLocator);
        textAtmLocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationPermissionAndLaunch();
            }
        });

        textDeals = (TextView) findViewById(R.id.txtDeals);
        textDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.Alert(getString(R.string.coming_soon_feature), UnityMain.this);
            }
        });

        textReceiveMoney = (TextView) findViewById(R.id.txtReceiveMoney);
        textReceiveMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.Alert(getString(R.string.coming_soon_feature),UnityMain.this);
            }
        });

        textAirtimeTopup = (ImageView) findViewById(R.id.txtAirtimeTopup);
        textAirtimeTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAir = new Intent(UnityMain.this, AirtimeTopup.class);
                startActivity(intentAir);
            }
        });

        textBillPayments = (ImageView) findViewById(R.id.txtBillPayments);
        textBillPayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentBill = new Intent(UnityMain.this, PayBillsActivity.class);
                startActivity(intentBill);
            }
        });

        textMessaging = (ImageView) findViewById(R.id.txtMessaging);
        textMessaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMsg = new Intent(UnityMain.this, InboxActivity2.class);
                startActivity(intentMsg);
            }
        });

        textStatements = (ImageView) findViewById(R.id.txtStatements);
        textStatements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alias is read back by the key "acc" plus the spinner position, the same keys
                // onResume uses to fill the spinner, so position n maps to stored entry n.
                String alias = Util.retriveStringData(UnityMain.this, "acc" + spinAccountName.getSelectedItemPosition());

                String phone = Util.retriveStringData(UnityMain.this, "phonenumber");

                MiniStmnt.showStOrError(UnityMain.this, alias, phone);
            }
        });

        textWelcome = (TextView) findViewById(R.id.txtWelcome);
        textBalance = (TextView) findViewById(R.id.txtBalance);

        textSavedTxn = (ImageView) findViewById(R.id.txtSavedTxn); //use imageview instead of text

        textSavedTxn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSave = new Intent(UnityMain.this, SavedTransaction.class);
                startActivity(intentSave);
            }
        });


        //refresh button logic
        imageRefresh = (ImageView) findViewById(R.id.imgRefresh);

        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only while a connection exists; offline taps just show a
                // toast.
                if (!NetworkHelper.isOnline(UnityMain.this)) {

                    Toast.makeText(getApplicationContext(), "No Internet Connection Found", Toast.LENGTH_LONG)
                            .show();
                } else {
                    nameBalance();
                }
            }
        });

        imageStatistics = (ImageView) findViewById(R.id.imgStatistics);

        //setting current date
        textDate = (TextView) findViewById(R.id.txtDate);
        long date = System.currentTimeMillis();

        // Locale.ENGLISH keeps month names in English whatever the device locale, e.g. "Mar 05,
        // 2024".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        String dateString = sdf.format(date);
        textDate.setText(dateString);

        textCurrentDate = (TextView) findViewById(R.id.txtCurrentDate);

        //Update notification
        long time = sharedPrefs.getLong("displayedTime", 0);
        // 3*24*60*60*1000 = 259,200,000 ms, which still fits in an int. When "displayedTime" is
        // missing it defaults to 0, so the first launch always shows the notice; after that it
        // shows again only once more than three days have passed.
        if(time < (System.currentTimeMillis() - 3*24*60*60*1000))// apply 3 days
        {
            this.displayDialog();
            //Shared Preferences update

            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            // commit writes synchronously, so the new timestamp is stored before onCreate returns.
            prefsEditor.putLong("displayedTime", System.currentTimeMillis()).commit();
        }
    }

    private void displayDialog()
    {
        AlertHelper.Alert(getResources().getString(R.string.updatedmessage), UnityMain.this);
    }

    /**
     * If fine location is already granted, the ATM locator opens at once. Otherwise the rationale
     * dialog is shown first when Android says an explanation is due, and then the permission is
     * requested with PERM_REQ_CODE_LCTN.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocationPermissionAndLaunch()
    {
        final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                PERMISSION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            Intent myIntent = new Intent(this, Atm_Locator.class);
            startActivity(myIntent);
        }
        else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    PERMISSION)) {

                // Not cancelable, so the user must tap the positive button, which goes on to the
                // system permission prompt.
                new AlertDialog.Builder(this)
                        .setTitle("Permission Request")
                        .setMessage("This app needs permission to read your device location. This is so we can show you ATMs around your location")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;

                                requestPermissions(new String[]{locationPermission}, PERM_REQ_CODE_LCTN);
                            }
                        })
                        .show();
            } else {

                // No explanation needed, we can request the permission.

                final String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;

                requestPermissions(new String[]{locationPermission}, PERM_REQ_CODE_LCTN);
            }
        }
    }

    /**
     * Request code 100 tags the location permission request so its result can be told apart from
     * others.
     */
    private static final int PERM_REQ_CODE_LCTN = 100;
    private static final String LOCATION_PERM = Manifest.permission.ACCESS_FINE_LOCATION;




    /**
     * Push registration is skipped when the stored "GCM_REG_CHECK" flag equals "GCM_SUCCESS" or
     * Play Services is unavailable. It starts only when no usable registration id is stored for
     * the current app version.
     */
    private void initGcm(String name) {
        Log.v("Inside1", "Inside");
        String registered = Util.retriveStringData(this, "GCM_REG_CHECK");
        if (!(registered.equals("GCM_SUCCESS"))) {
            if (checkPlayServices()) {

                String registrationId = getRegistrationId();
                if (registrationId.isEmpty()) {
                    registerInBackground(name);
                }
            }
        }
    }

    /**
     * Registration runs in GcmRegService, off this screen, with the customer name passed as the
     * "name" extra.
     */
    private void registerInBackground(String name) {
        Log.v("Inside2", "Inside");
        Intent intent = new Intent(this, GcmRegService.class);
        intent.putExtra("name", name);
        startService(intent);
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable problem shows Google's
     * resolution dialog; an unrecoverable one shows a toast and finishes this screen.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns "" when no id is stored or when the stored version differs from the current
     * versionCode, so an app update forces a new registration. The Integer.MIN_VALUE default makes
     * a missing version count as a mismatch.
     */
    private String getRegistrationId() {

        final SharedPreferences prefs = getSharedPreferences(
                "GCM SHARED", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * Looking up this app's own package is expected to succeed; if it fails, the checked exception
     * is rethrown as a RuntimeException.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    AdapterView.OnItemSelectedListener refreshBalanceListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            	nameBalance();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shows the progress bar and hides the refresh icon while a request is in flight. It builds
     * the payload from the selected alias and the stored phone number, then sends it
     * asynchronously. Each callback path hides the progress bar again and restores the refresh
     * icon.
     */
    private void nameBalance()
    {
        initGcm(name);
            imageRefresh = (ImageView) findViewById(R.id.imgRefresh);

        // getSelectedItem is null while the spinner has no entries, for example before onResume
        // has loaded any accounts.
        if (spinAccountName.getSelectedItem() == null) {
            AlertHelper.Alert("Please select an account to use", UnityMain.this);
            return;
        }
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        // Hiding the refresh icon stops repeat taps from starting overlapping requests until a
        // callback restores it.
        imageRefresh.setVisibility(View.INVISIBLE);

        String alias = spinAccountName.getSelectedItem().toString();
        // The spinner items are stored aliases whose first six characters are a prefix; the
        // account number is the remainder. An entry shorter than six characters throws
        // StringIndexOutOfBoundsException here.
        String account = alias.substring(6);  //drop the alias prefix

        String phone = Util.retriveStringData(this, "phonenumber");

        // The payload carries the account number, the phone and the full alias, and is turned into
        // the encoded string sent as the request body.
        BalanceNoPinPayload p = new BalanceNoPinPayload(account, phone, alias);
        String fp = p.toUrlRsaPayload();

        // Retrofit delivers these callbacks on the main thread, so they can update views directly.
        this.api.jsonReceiver(phone, fp).enqueue(new JsonResponseCallback(this, null)
        {
        	// These overrides handle failures entirely themselves and do not call the superclass
        	// method.
        	@SuppressLint("MissingSuperCall")
			@Override
        	protected void onTransactionFailure(Call<JsonResponse> call, JsonResponse res)
        	{
        		Toast.makeText(UnityMain.this, "Could not retrieve balance.", Toast.LENGTH_SHORT).show();

                mProgress.setProgress(100);
                mProgress.setVisibility(View.GONE);
                imageRefresh.setVisibility(View.VISIBLE);
        	}


        	@Override
        	protected void onTransactionSuccess(JsonResponse res)
        	{
                // The progress bar is reset first, so even a parse exception below leaves the
                // refresh icon usable again.
                mProgress.setProgress(100);
                mProgress.setVisibility(View.GONE);
                imageRefresh.setVisibility(View.VISIBLE);


                Log.v("Hereitis1", res.getStatusMessage());
                String responseJson;


                //only the first line carries the JSON
                responseJson = res.getStatusMessage().split("\n")[0];


                Log.v("Responses", responseJson);

                try {
                    // Any malformed JSON, missing field or unparsable balance throws here or below
                    // and is handled by the catch block.
                    NameBalance nameBal = gson.fromJson(responseJson, NameBalance.class);
                    DecimalFormat decF = new DecimalFormat("#,##0.00");
                    DateFormat datF = new SimpleDateFormat(" h:mm a, dd/MM/yyyy");
                    String date = datF.format(Calendar.getInstance().getTime());
                    String balance;
                    String name = nameBal.getCustomerName();

                    initGcm(name);

                    Util.SaveStringData(UnityMain.this, "userName", name);

                    // The balance string is parsed as a double and formatted with grouping and two
                    // decimals behind the Naira sign, e.g. "1234.5" becomes "₦1,234.50".
                    balance = "\u20a6" + decF.format(Double.parseDouble(nameBal.getBalance()));
                    Util.SaveStringData(UnityMain.this, "balance", balance);


                    // The name is shown only when it is non-null and does not contain the text
                    // "null"; otherwise the greeting keeps its previous text.
                    if (name != null && !name.contains("null")) {
                        textWelcome.setText(welcomeText + " " + name);

                        mProgress.setProgress(100);
                        mProgress.setVisibility(View.GONE);
                        imageRefresh.setVisibility(View.VISIBLE);

                    }

                    // The branches are checked in order and the first match wins; each of the
                    // first three hides the balance and explains why with a toast.
                    if (balance.contains("null")) {
                        textBalance.setVisibility(View.INVISIBLE);
                        Toast.makeText(UnityMain.this, "Could not retrieve balance.", Toast.LENGTH_SHORT).show();

                        mProgress.setProgress(100);
                        mProgress.setVisibility(View.GONE);
                        imageRefresh.setVisibility(View.VISIBLE);
                    }


                    else if (balance != null && balance.contains("not able to process")) {
                        textBalance.setVisibility(View.INVISIBLE);
                        Toast.makeText(UnityMain.this, "Could not retrieve balance.", Toast.LENGTH_SHORT).show();

                        mProgress.setProgress(100);
                        mProgress.setVisibility(View.GONE);
                        imageRefresh.setVisibility(View.VISIBLE);
                    }

                    else if (Util.retriveStringData(UnityMain.this, "balanceenabled").equalsIgnoreCase("0")) {
                        textBalance.setVisibility(View.INVISIBLE);
                        Toast.makeText(UnityMain.this, "Balance Disabled.", Toast.LENGTH_SHORT).show();

                        mProgress.setProgress(100);
                        mProgress.setVisibility(View.GONE);
                        imageRefresh.setVisibility(View.VISIBLE);
                    }


                    else {
                        // Only this branch shows the balance, together with an "As at" time stamp
                        // taken when the reply was handled.
                        textBalance.setText(balance);
                        textBalance.setVisibility(View.VISIBLE);
                        //Setting the time and Date
                        SimpleDateFormat sdfst = new SimpleDateFormat("hh:mm a, MMM dd yyyy", Locale.ENGLISH);

                        long dateToday = System.currentTimeMillis();

                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, MMM dd, yyyy", Locale.ENGLISH);
                        String dateString = sdf.format(dateToday);
                        textCurrentDate.setText( " As at " + dateString);

                        mProgress.setProgress(100);
                        mProgress.setVisibility(View.GONE);
                        imageRefresh.setVisibility(View.VISIBLE);


                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    textBalance.setVisibility(View.INVISIBLE);
                    Toast.makeText(UnityMain.this, "Could not retrieve balance.", Toast.LENGTH_SHORT).show();
                }
            }

            // Timeouts or a lost connection end here with the same toast, and the refresh icon is
            // restored.
            @SuppressLint("MissingSuperCall")
            @Override
            protected void onNetworkFailure(Call<JsonResponse> call, Throwable t)
            {
            	Toast.makeText(UnityMain.this, "Could not retrieve balance.", Toast.LENGTH_SHORT).show();

                mProgress.setProgress(100);
                mProgress.setVisibility(View.GONE);
                imageRefresh.setVisibility(View.VISIBLE);
            }

        });

    }

    //For welcome message
    private void gettingTime() {

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if (hour >= 0 && hour < 12) {
            welcomeText = "Good morning";
        } else if (hour >= 12 && hour < 16) {
            welcomeText = "Good afternoon";
        } else if (hour >= 16 && hour < 21) {
            welcomeText = "Good evening";
        } else if (hour >= 21 && hour < 24) {
            welcomeText = "Good night";
        }
    }

    //setting current date
    private void setDate() {
        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        textDate.setText(dateFormat.format(cal.getTime()));
    }


    /**
     * Back does not close the screen directly; it opens a logout confirmation instead.
     */
    @Override
    public void onBackPressed() {

        Button butOK = new Button(this);
        butOK.setText(getResources().getString(android.R.string.ok));
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK marks the user as logged out, then starts Login as a new task with the back
                // stack cleared, so back cannot return here.
                Util.SaveStringData(UnityMain.this, "loginStatus", "loggedOut");
                //ON CLICK GO BACK TO LOGIN PAGE

                Intent intent = new Intent(UnityMain.this, Login.class);
                // set the new task and clear flags
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                UnityMain.this.finish();

            }
        });
        Button butCancel = new Button(this);
        butCancel.setText(getResources().getString(android.R.string.cancel));
        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static dialog field, which is assigned just below before show, so it
                // is set whenever this button can be tapped.
                dialog.cancel();
            }
        });
        dialog = new CustomDialog(this, "Unity Mobile", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
        dialog.show();
    }

    /**
     * If the inactivity timer expired, the timer is reset, the stored "apptoken" is removed and
     * Login starts with a cleared task. Execution then continues and reloads the account list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //check if the session timer has finished
        if(getApp().isTimerFinished())
        {
            //forcefully logout the user
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(UnityMain.this, "apptoken");
            Intent loginIntent = new Intent(UnityMain.this, Login.class);
            // set the new task and clear flags
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }


        //code for spinner
        myAccounts.clear();
        // "accSize" must hold a decimal integer, or parseInt throws; e.g. "2" loads the stored
        // entries "acc0" and "acc1" in that order.
        int size = Integer.parseInt(Util.retriveStringData(UnityMain.this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(UnityMain.this, "acc" + j));
        }
        // Tells the spinner the list changed, so it redraws and can report a selection for the new
        // entries.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        dialog = null;
        super.onDestroy();
    }
}
