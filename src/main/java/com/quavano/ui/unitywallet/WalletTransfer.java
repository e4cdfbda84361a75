/*
 * Screen for sending money from the user's stored wallet phone number to another mobile number.
 * onCreate builds a Retrofit Api, binds the views, prefills recipient details from intent extras
 * through patch, and wires the submit button to Send. onResume refreshes the single-entry account
 * spinner and returns the user to Login once the app's idle timer has finished. Send validates the
 * form and shows a confirmation dialog; only its OK builds a WalletTransferPayload and posts it
 * asynchronously. The callback dismisses the progress dialog in every branch, and on success logs
 * the transaction, optionally saves a favorite and shows a dialog that finishes the activity.
 */
package com.quavano.ui.unitywallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletTransferPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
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

public class WalletTransfer extends AppCompatActivity{
    /**
     * Built in onCreate from a local Retrofit instance, so it is set before any submit can reach
     * the confirmation handler that uses it.
     */
    Api api;
    LinearLayout llReceiverMobNo;
    TextView txtBankName;
    Button submitButton;
    ImageView verify;
    CheckBox chkFaves;
    EditText txtCheck;
    EditText firstNameField;
    EditText lastNameField;
    EditText amountField;
    EditText descriptionField;
    EditText pinField;
    Spinner accountSpinner;
    Spinner accountTypeSpinner;
    Spinner bankSpinner;
    /**
     * Backing list of accountAdapter. The adapter reads this same list, so onResume edits it in
     * place and then calls notifyDataSetChanged instead of replacing it.
     */
    List<String> myAccounts =  new ArrayList<>();
    ArrayAdapter accountAdapter;

    /**
     * firstName, lastName and phone hold the intent extras read by patch; each stays null when its
     * extra is absent.
     */
    String firstName;
    String lastName;
    String phone;
    /**
     * Holds the logout dialog so its cancel listener can close it.
     */
    CustomDialog dialog = null;
    /**
     * Created anew for each confirmed send and dismissed by whichever response or failure branch
     * runs.
     */
    ProgressDialog mProgressDialog;
    ScrollView scroll;
    ImageView imageLogout;
    DBHand dbHelper;
    public Unity getApp(){
        return (Unity) getApplication();
    }
    /**
     * Every user interaction refreshes the idle timer held by the shared Unity application and
     * clears its finished flag. The check in onResume therefore fires only after an idle period
     * long enough for the timer to finish.
     */
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }
    @Override
    protected  void onResume(){
        super.onResume();
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            // Dropping apptoken and starting Login with NEW_TASK and CLEAR_TASK empties the back
            // stack, so Back cannot return to this form after a timeout; the account refresh below
            // still runs.
            Util.removeStringData(WalletTransfer.this, "apptoken");
            Intent loginIntent = new Intent(WalletTransfer.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Runs on every resume, so the spinner shows the current saved number; accountAdapter must
        // already exist, which onCreate guarantees.
        myAccounts.clear();
        // After this line the list holds exactly one entry, the stored walletPhoneNumber passed
        // through Util.internationalizeNumber, so the spinner offers a single source account.
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(WalletTransfer.this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transfer);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only when the app is built debuggable;
        // otherwise the interceptor logs nothing.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logger.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // The Retrofit instance gets its own client with 180-second connect, read and write
        // timeouts plus the same logger. The string converter is added before Gson, and Retrofit
        // uses the first factory that can handle a type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);


        final Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);

        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                WalletTransfer.this.onBackPressed();
            }
        });
        llReceiverMobNo=(LinearLayout)findViewById(R.id.linear2);
        firstNameField=(EditText)findViewById(R.id.first_name);
        lastNameField=(EditText)findViewById(R.id.last_name);
        txtBankName=(TextView) findViewById(R.id.txtUserName);
        verify=(ImageView)findViewById(R.id.add_account);
        // patch writes into firstNameField, lastNameField, txtBankName and verify, so it must run
        // after those four lookups.
        patch();
        amountField=(EditText)findViewById(R.id.bank_transfer_amount);
        // The amount text may carry grouping commas. Send strips every comma before putting the
        // amount in the payload, while the confirmation message shows the text as typed.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        descriptionField=(EditText)findViewById(R.id.transaction_purpose);
        pinField=(EditText)findViewById(R.id.user_transaction_pin);
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // The adapter wraps myAccounts directly and starts empty here; onResume, which runs after
        // onCreate, fills the list.
        accountAdapter = new ArrayAdapter<String>(WalletTransfer.this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        txtCheck=(EditText)findViewById(R.id.txtCheck);
        chkFaves=(CheckBox)findViewById(R.id.chkFaves);
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);

        // Logout asks for confirmation through a CustomDialog built from two buttons made in code.
        // OK writes loggedOut to loginStatus, opens Login as a new cleared task and finishes this
        // screen; Cancel only closes the dialog held in the dialog field.
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog here
                Button butOK = new Button(WalletTransfer.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.SaveStringData(WalletTransfer.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(WalletTransfer.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        WalletTransfer.this.startActivity(intent);
                        WalletTransfer.this.finish();
                    }
                });

                Button butCancel = new Button(WalletTransfer.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(WalletTransfer.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
            }
        });

        llReceiverMobNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the receiver-number screen. Nothing here reads a result from it; recipient
                // details reach this form only as the extras read by patch.
                Intent intentReceive = new Intent(WalletTransfer.this,ReceiverMobileActivityWallett.class);
                startActivity(intentReceive);
            }
        });


        submitButton=(Button)findViewById(R.id.submit_bank_transfer);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Send();
            }
        });
    }

    /**
     * Copies the firstName, lastName and phoneNumber extras into the form, each only when present.
     * A phone number hides the verify icon and replaces the txtBankName text, which Send later
     * treats as the recipient's number.
     */
    private void patch(){
        Intent intentSend = getIntent();
        firstName = intentSend.getStringExtra("firstName");
        lastName = intentSend.getStringExtra("lastName");
        phone = intentSend.getStringExtra("phoneNumber");

        if(firstName!=null){
            firstNameField.setText(firstName);
        }
        if(lastName!=null){
            lastNameField.setText(lastName);
        }
        if(phone!=null){
            verify.setVisibility(View.GONE);
            txtBankName.setText(phone);
        }

    }

    /**
     * Returns false if any of the six texts has length zero. TextUtils.isEmpty does not trim, so a
     * field holding only spaces passes; txtBankName counts because it shows either the placeholder
     * or the recipient number.
     */
    public boolean validateInputFields(){
        boolean verified= true;
        if(TextUtils.isEmpty(firstNameField.getText())
                ||TextUtils.isEmpty(lastNameField.getText())||TextUtils.isEmpty(amountField.getText())
                ||TextUtils.isEmpty(descriptionField.getText())||TextUtils.isEmpty(pinField.getText())
                ||TextUtils.isEmpty(txtBankName.getText())){
            verified= false;
        }
        return verified;
    }
    /**
     * Builds the text shown before sending. For an amount typed as 1,500 the amount line reads
     * "Amount -  1,500", and the account line shows the myAccount value passed in.
     */
    public String composeConfirmationMessage(String bankName,String phoneNumber,String amount,String myAccount){
        String stringsb;
        stringsb = "Transfer To - Unity Wallet\nReceiver's Mobile No - "+phoneNumber+"\nAmount -  "+amount+"\nAccount To Use - "+myAccount;
        return stringsb;
    }
    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view; with nothing focused it does nothing.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs the checks in order, and the first that fails shows its alert and stops. They cover
     * empty fields, a recipient still showing the RECEIVER'S MOBILE NUMBER placeholder (case
     * ignored), a ticked favorite without a name, and a PIN whose length is not 4. When all pass
     * it shows the confirmation dialog, and only that dialog's OK sends anything.
     */
    private void Send() {

        hideKeyboard();
        final String pin=pinField.getText().toString();
        if(!validateInputFields())
        {
            AlertedHelper.Alert("Please ensure that all required fields are correctly filled.\nAll fields are required.",WalletTransfer.this);
        }
        else if(txtBankName.getText().toString().equalsIgnoreCase("RECEIVER'S MOBILE NUMBER"))
        {
            AlertedHelper.Alert("Please verify account number",WalletTransfer.this);
        }
        else if(chkFaves.isChecked()&&TextUtils.isEmpty(txtCheck.getText()))
        {
            AlertedHelper.Alert("Please enter a name to save this favorite as.",WalletTransfer.this);
        }
        else if(pin.length()!=4||pin==null||pin.equals("")){
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits",WalletTransfer.this);
        }
        else {

            // dbHelper is set here so that the success callback can record the transaction.
            dbHelper = DBHand.getInstance(this);
            final String alias = EtzModel.WalletAlias;
            // myAccount and myPhone are both the stored walletPhoneNumber in international form.
            // The payload carries them as separate values, and myPhone is also the first argument
            // of the request.
            final String myAccount= Util.internationalizeNumber(Util.retriveStringData(WalletTransfer.this,"walletPhoneNumber"));
            final String description = descriptionField.getText().toString().trim();
            final String myPhone= Util.internationalizeNumber(Util.retriveStringData(WalletTransfer.this,"walletPhoneNumber"));


            String newamount = amountField.getText().toString();
            // Commas are removed only from the sent value. An entry of 1,500.00 appears as
            // 1,500.00 in the confirmation but is sent as 1500.00.
            final String amount = newamount.replace(",", "");
            // The trimmed recipient number from txtBankName is used both in the payload and for
            // the saved favorite.
            final String accountNumber=txtBankName.getText().toString().trim();

            new AlertDialog.Builder(WalletTransfer.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage("Unity Wallet",accountNumber,newamount,myAccount))
                    .setNegativeButton("Cancel",null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Built only after OK, from the values captured above, and turned by
                            // toUrlRsaPayload into the string passed to jsonReceiver.
                            WalletTransferPayload payload = new WalletTransferPayload(alias, myAccount, myPhone, amount,accountNumber, pin, description);
                            String finalPayload = payload.toUrlRsaPayload();

                            WalletTransfer.this.mProgressDialog = new ProgressDialog(WalletTransfer.this);
                            WalletTransfer.this.mProgressDialog.setMessage(WalletTransfer.this.getResources().getString(R.string.progress_dialog_loading));
                            // Not cancelable, so the user cannot dismiss the spinner and resubmit
                            // while the request is in flight.
                            WalletTransfer.this.mProgressDialog.setCancelable(false);
                            WalletTransfer.this.mProgressDialog.show();

                            // enqueue runs the call in the background, and Retrofit delivers
                            // onResponse or onFailure on the Android main thread, where the
                            // dialogs are shown.
                            api.jsonReceiver(myPhone, finalPayload).enqueue(new Callback<JsonResponse>() {
                                @Override
                                public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                                    // An error body means an HTTP failure; that branch closes
                                    // the spinner and shows an error message.
                                    if (response.errorBody() == null) {
                                        JsonResponse res = response.body();
                                        // Status 0 and any status of 1000 or more take the success
                                        // branch. For example, 999 or -1 shows the server's
                                        // message as a failure, while 1000 records the transfer.
                                        int status = res.getStatus();
                                        // a non-zero status below 1000 is a failed transfer
                                        if ((status != 0) && (status < 1000)) {
                                            if (WalletTransfer.this.mProgressDialog != null && WalletTransfer.this.mProgressDialog.isShowing())
                                                WalletTransfer.this.mProgressDialog.dismiss();
                                            new AlertDialog.Builder(WalletTransfer.this)
                                                    .setMessage(res.getStatusMessage())
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        } else {
                                            if (WalletTransfer.this.mProgressDialog != null && WalletTransfer.this.mProgressDialog.isShowing())
                                                WalletTransfer.this.mProgressDialog.dismiss();

                                            // The record's time uses day-month-year with a 12-hour
                                            // clock and an AM/PM marker, in the device's default
                                            // locale and time zone.
                                            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                            String date = df.format(Calendar.getInstance().getTime());
                                            // Only successful transfers are written to the local
                                            // transaction history, with the server's status
                                            // message as the entry text.
                                            dbHelper.addTransaction(new Transactions("Wallet Transfer", date, res.getStatusMessage()));
                                            // The favorite is saved only on success and only when
                                            // the box is ticked. Its values are myPhone, the
                                            // recipient number, the name typed in txtCheck, and
                                            // the recipient number again.
                                            if (WalletTransfer.this.chkFaves.isChecked())
                                                WalletFaves.create(WalletTransfer.this.getApplicationContext(), new WalletFaves.Create.WALLET(myPhone, accountNumber, WalletTransfer.this.txtCheck.getText().toString(), accountNumber));

                                            showSuccess(res);
                                        }
                                    } else {
                                        // An error body means Retrofit saw a non-2xx HTTP status.
                                        // A generic message is shown rather than the body's
                                        // contents.
                                        if (WalletTransfer.this.mProgressDialog != null && WalletTransfer.this.mProgressDialog.isShowing())
                                            WalletTransfer.this.mProgressDialog.dismiss();
                                        new AlertDialog.Builder(WalletTransfer.this)
                                                .setTitle("Network or Server error")
                                                .setMessage("The transfer could not be completed. Please try again later.")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonResponse> call, Throwable t) {
                                    // Covers failures before any HTTP response arrives, such as no
                                    // connection or exceeding the 180-second timeouts; the
                                    // throwable's localized message is shown as is.
                                    if (WalletTransfer.this.mProgressDialog != null && WalletTransfer.this.mProgressDialog.isShowing())
                                        WalletTransfer.this.mProgressDialog.dismiss();
                                    new AlertDialog.Builder(WalletTransfer.this)
                                            .setTitle("Network or Server error")
                                            .setMessage(t.getLocalizedMessage())
                                            .setPositiveButton("OK", null)
                                            .show();
                                }
                            });
                        }
                    }).show();

        }

    }

    /**
     * Shows the server's message under a success title; tapping OK finishes the activity and
     * returns to the screen that started it.
     */
    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(WalletTransfer.this)
                .setMessage(res.getStatusMessage())
                .setTitle("Transaction successful")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WalletTransfer.this.finish();
                    }
                })
                .show();
    }
}
