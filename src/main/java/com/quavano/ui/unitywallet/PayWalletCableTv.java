/*
 * Lets a wallet user pay a cable TV bill to the biller named in the launching Intent. onCreate
 * builds a Retrofit Api client and wires the form, the logout icon and the submit button. onResume
 * fills the one-entry account spinner, and sends the user to Login when the app's inactivity timer
 * has finished. Send validates the form, shows a progress dialog and then a confirmation dialog,
 * and builds and posts the payload only on OK. The callback stores a Transactions row, may save a
 * favourite, and reports the result. Values Send copies into fields are read later by the
 * asynchronous listeners and callbacks.
 */
package com.quavano.ui.unitywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.Cable;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletBillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.StatusExtractor;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayWalletCableTv extends AppCompatActivity {
    DBHand dbHelper;
    EditText pinField, amountField, smartCardField, confirmSmartCardField;
    ArrayAdapter accountAdapter;
    ProgressDialog mProgressDialog;
    String[] providerSelectedValues, accountTypeSelectedValues;
    /**
     * Written by Send from the views. The confirmation OK listener reads alias, amount,
     * smartCardNumber and pin from these fields, not from the views, when it builds the payload.
     */
    String provider, accountType, pin, smartCardNumber, confirmSmartCard, response, amount, scrambledPin, alias;
    MethodsStore theStore;
    PayloadGenerator generator;
    Api api;
    /**
     * The backing list of accountAdapter. onResume changes it in place and then calls
     * notifyDataSetChanged, so the spinner always shows this same list object.
     */
    List<String> myAccounts = new ArrayList<>();
    Spinner accountSpinner;
    ImageView imageLogout, imgDistro;
    /**
     * Held by this instance of the activity. The logout Cancel button closes
     * whatever dialog was stored here most recently.
     */
    CustomDialog dialog = null;
    LayoutInflater mInflater;

    /**
     * Read from the launching Intent in onCreate. billerName is shown in the header, and it is
     * also sent in the payment payload and the favourite record.
     */
    String imageUrl, billerName,billerAlias;
    TextView lblElectricityDistro, txtFavTitle;
    CheckBox chkFaves;


    Button submitButton;

    public Unity getApp() {
        return (Unity)getApplication();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_walllet_cable_tv);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // In debuggable builds, BODY level logs every request and response in full, including
        // headers and bodies. Other builds log nothing.
        logger.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Retrofit gets its own OkHttpClient with 180-second connect, read and write timeouts.
        // StringConverterFactory is registered before Gson, and Retrofit tries converters in
        // order, so the string converter gets the first chance at each type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(
                        new OkHttpClient.Builder()
                                .connectTimeout(180, TimeUnit.SECONDS)
                                .readTimeout(180, TimeUnit.SECONDS)
                                .writeTimeout(180, TimeUnit.SECONDS)
                                .addInterceptor(logger)
                                .build()
                ).addConverterFactory(new StringConverterFactory()).addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        Toolbar myActionBar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myActionBar);
        getSupportActionBar().setTitle(null);

        myActionBar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // Starts empty. onResume puts the wallet number into myAccounts each time the activity
        // comes to the front.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter
                .setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // Send strips commas from this field before sending, so input displayed as 1,500 is posted
        // as 1500.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        smartCardField = (EditText) findViewById(R.id.txtSmartCardNo);
        confirmSmartCardField = (EditText) findViewById(R.id.txtConfirmSmartCardNo);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button butOK = new Button(PayWalletCableTv.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks the session as logged out before opening Login. NEW_TASK together
                        // with CLEAR_TASK empties the back stack, so Back cannot return to this
                        // screen.
                        Util.SaveStringData(PayWalletCableTv.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletCableTv.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                Button butCancel = new Button(PayWalletCableTv.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog field is assigned just below, before show(), so it already
                        // refers to this logout dialog by the time Cancel can be pressed.
                        dialog.cancel();
                    }
                });

                dialog = new CustomDialog(PayWalletCableTv.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
            }
        });

        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Send();
                    }
                });


        Intent intent = getIntent();
        // A missing extra gives null here. String concatenation then turns imageUrl into the text
        // "null" in the asset path below.
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView)findViewById(R.id.txtCheck);
        chkFaves = (CheckBox)findViewById(R.id.chkFaves);

        // The biller logo is loaded from the app's assets folder, using the relative path passed
        // in as URL.
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();


        // Any touch or key event restarts the app-wide inactivity tracking and clears the finished
        // flag. Only idle time while this screen is away can leave the flag set for onResume.
        getApp().touch();

        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // When the timer ran out, the stored apptoken is removed and Login is started with a
        // cleared task. The method still goes on to refresh the spinner below.
        if (getApp().isTimerFinished())
        {
            getApp().touch();

            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");

            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // Clearing first keeps exactly one entry, however many times the activity resumes.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));

        accountAdapter.notifyDataSetChanged();
    }



    /**
     * Checks only that the smart card, amount and PIN fields are non-empty. Send checks the
     * confirmation match, the favourite title and the PIN length separately.
     */
    public boolean validateInputFields() {
        if (!TextUtils.isEmpty(smartCardField.getText()) && !TextUtils.isEmpty(amountField.getText()) && !TextUtils.isEmpty(pinField.getText())) {
            return true;
        }
        return false;
    }

    /**
     * For example, a biller "X", a phone "p", an amount "1,500", an account "p" and a card "123"
     * give five lines, from "Biller - X" to "SmartCard Number - 123".
     */
    public String composeConfirmationMessage(String bill, String phone, String amount, String acc, String smartcardno) {
        return "Biller - " + bill
                + "\nReceiver's Mobile No - " + phone
                + "\nAmount -  " +  amount
                + "\nAccount To Use - " + acc
                + "\nSmartCard Number - " + smartcardno;
    }

    /**
     * Hides the soft keyboard
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its alert and stops the flow.
     * Nothing is sent before the user presses OK in the confirmation dialog.
     */
    public void Send() {
        hideKeyboard();
        smartCardNumber = smartCardField.getText().toString();
        confirmSmartCard = confirmSmartCardField.getText().toString();
        pin = pinField.getText().toString();

        if(!validateInputFields()){
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), PayWalletCableTv.this);
        }
        else if (!smartCardNumber.equals(confirmSmartCard)) {
            AlertedHelper.Alert("Please confirm your smartcard number", this);
        }
        else if(chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())){
            AlertedHelper.Alert("Please enter a name to save this favorite as.", this);
        }
        else if (!(pin.length() == 4) || pin == null || pin.equals("")) {
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        }
        else {
            dbHelper = DBHand.getInstance(this);

            // alias comes from the static EtzModel.WalletAlias at the time of sending.
            alias = EtzModel.WalletAlias;
            // Both values come from the same stored walletPhoneNumber, so the paying account and
            // the receiver's number are always equal. The confirmation shows the raw stored value,
            // while the spinner shows the internationalized form.
            final String myAccount = Util.retriveStringData(PayWalletCableTv.this, "walletPhoneNumber");
            final String phoneNum = Util.retriveStringData(PayWalletCableTv.this, "walletPhoneNumber");

            // newamount keeps its commas for the confirmation text, and amount drops them for the
            // payload.
            String newamount = amountField.getText().toString();
            amount = newamount.replace(",", "");

            // Shown before the confirmation dialog and cannot be cancelled by the user. Cancel
            // dismisses it, and OK leaves it up until the network callback dismisses it.
            mProgressDialog = new ProgressDialog(PayWalletCableTv.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            AlertDialog dialog = new AlertDialog.Builder(PayWalletCableTv.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, myAccount, smartCardNumber))
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mProgressDialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mProgressDialog.dismiss();
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The argument order is alias, account, phone, amount without commas,
                            // smart card, biller name and PIN.
                            WalletBillPaymentsPayload payload = new WalletBillPaymentsPayload(
                                    alias, myAccount, phoneNum, amount, smartCardNumber,
                                    billerName,
                                    pin
                            );

                            String finalPayload = payload.toUrlRsaPayload();

                            // The request is sent with the wallet number and the encoded payload
                            // string. enqueue runs it off the main thread and delivers the
                            // callbacks on the main thread.
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(
                                    new Callback<JsonResponse>() {
                                        @Override
                                        public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                                            // The body is handled only when errorBody is null,
                                            // meaning Retrofit got a successful HTTP status.
                                            if(response.errorBody() == null){
                                                JsonResponse res = response.body();



                                                // A status of 0, or any status of 1000 or more,
                                                // counts as success. For example, 0 and 1200 go to
                                                // showSuccess, while 5 or 999 show the failure
                                                // dialog.
                                                if(res.getStatus() == 0 || res.getStatus() >= 1000){
                                                    if (mProgressDialog != null) {
                                                        if (mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                    }

                                                    // The pattern gives the day, month and year, then
                                                    // the 12-hour time with an AM/PM marker. This string
                                                    // is stored as the transaction's date.
                                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                    String date = df.format(Calendar.getInstance().getTime());
                                                    // The server's status message is stored as the
                                                    // transaction's description, so history shows
                                                    // exactly what the server returned.
                                                    dbHelper.addTransaction(new Transactions("Pay Cable TV", date, res.getStatusMessage()));

                                                    // A favourite is saved only after the payment
                                                    // succeeds, using the phone, the biller, the smart
                                                    // card and the title typed into txtCheck.
                                                    if (chkFaves.isChecked()){
                                                        WalletFaves.create(
                                                                getApplicationContext(),
                                                                new WalletFaves.Create.BILLER(phoneNum, billerName, smartCardNumber, txtFavTitle.getText().toString()));
                                                    }

                                                    showSuccess(res);
                                                }
                                                else {
                                                    if (mProgressDialog != null) {
                                                        if (mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                    }

                                                    // The failure dialog has no listener, so the user
                                                    // stays on the filled form and can change it and try
                                                    // again.
                                                    new AlertDialog.Builder(PayWalletCableTv.this)
                                                            .setMessage(res.getStatusMessage())
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                }
                                            }
                                            else {
                                                if (mProgressDialog != null) {
                                                    if (mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                }

                                                new AlertDialog.Builder(PayWalletCableTv.this)
                                                        .setTitle("Network or Server error")
                                                        .setMessage(response.message())
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<JsonResponse> call, Throwable t) {
                                            // Called for a timeout, a connection error, or a body
                                            // that could not be converted. The progress dialog is
                                            // closed so the screen does not stay blocked.
                                            if (mProgressDialog != null) {
                                                if (mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                            }

                                            new AlertDialog.Builder(PayWalletCableTv.this)
                                                    .setTitle("Network or Server error")
                                                    .setMessage(t.getLocalizedMessage())
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    }
                            );
                        }
                    })
                    .show();
        }
    }

    /**
     * Pressing OK opens PayWalletBillsActivity and finishes this activity, so Back from there does
     * not return to this form.
     */
    private void showSuccess(JsonResponse res){
        new AlertDialog.Builder(PayWalletCableTv.this)
                .setMessage(res.getStatusMessage())
                .setTitle("Transaction successful")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentBack = new Intent(PayWalletCableTv.this, PayWalletBillsActivity.class);
                        startActivity(intentBack);

                        finish();
                    }
                }).show();
    }

    /**
     * Fetches Util.runUrl(strings[0]) on a background thread, then records and reports the result
     * on the main thread. mProgressDialog and dbHelper must already be set, since onPostExecute
     * uses both without a null check.
     */
    private class CableTvAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return Util.runUrl(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Kept in a field because the dialog's click listener reads the text later, after this
            // method has returned.
            response = s;
            super.onPostExecute(s);
            // The user-facing message is taken from the raw response by StatusExtractor, and that
            // message is what gets stored and shown.
            StatusExtractor statusExtractor = new StatusExtractor(PayWalletCableTv.this, s);
            String someResult = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            dbHelper.addTransaction(new Transactions("Pay Cable TV", date, someResult));

            new AlertDialog.Builder(PayWalletCableTv.this)
                    .setMessage(someResult)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A case-insensitive match for "success", "congrats" or "received" in
                            // the raw response counts as success. Any other text just goes back.
                            if (response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {
                                // The save prompt is offered only when
                                // dbHelper.checkCableBeneficiary returns true for the trimmed
                                // smart card number.
                                if (dbHelper.checkCableBeneficiary(smartCardField.getText().toString().trim())) {
                                    // With Java's precedence, this is true when ben_acc_no is
                                    // null, or when it is empty and the response contains
                                    // "success", or when the response contains "congrats" or
                                    // "received". For example, ben_acc_no "123" with "congrats" in
                                    // the response still shows the prompt.
                                    if ((getIntent().getStringExtra("ben_acc_no") == null || (getIntent().getStringExtra("ben_acc_no").equals("") && response.toLowerCase().contains("success")) || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) == true) {
                                        mInflater = getLayoutInflater();
                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PayWalletCableTv.this);
                                        builder.setView(customView);
                                        builder.setTitle("Save this beneficiary? " + smartCardField.getText().toString());
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The name is read from the inflated cutom_dialog
                                                // view. The record stores provider, the trimmed card
                                                // number and that name, and then the screen closes.
                                                EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                                dbHelper.addCable(new Cable(provider, smartCardField.getText().toString().trim(), ben_name.getText().toString()));
                                                onBackPressed();
                                            }
                                        });
                                        // Declining saves nothing and still leaves the screen.
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onBackPressed();
                                            }
                                        });
                                        builder.create();
                                        builder.show();
                                    }
                                    else {
                                        onBackPressed();
                                    }
                                }
                                else {
                                    onBackPressed();
                                }
                            }
                            else {
                                onBackPressed();
                            }
                        }
                    })
                    .show();
        }
    }
}
