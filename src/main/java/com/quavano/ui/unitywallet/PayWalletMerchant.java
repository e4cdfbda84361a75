/*
 * Pays a biller from the user's wallet. onCreate builds a Retrofit API client, wires up the form,
 * and reads the biller's logo path, name and alias from the launching intent. Send checks the form
 * and shows a confirmation dialog. Only after OK does it build a payload and post it; the success
 * callback logs the result in the local transaction table, can save a favourite, and moves on to
 * PayWalletBillsActivity. onResume enforces the app's inactivity timeout and refills the one-entry
 * account list. An inner AsyncTask gives a second, URL-based path that logs the raw response and
 * may offer to save the service id as a beneficiary.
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
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Merchant;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletBillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.StatusExtractor;
import com.quavano.ui.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayWalletMerchant extends AppCompatActivity {

    EditText amountField, merchantCodeField, confirmCodeField, pinField;
    /**
     * Send sets these fields and the asynchronous callbacks read them later, so they always hold
     * the values from the latest submission; only MerchantAsyncTask sets response.
     */
    String merchantCode, confirmField, amount, accountType, alias, pin, response, scrambledPin, imageUrl, billerName, billerAlias;
    Button submitButton;
    CheckBox chkFaves;
    TextView lblElectricityDistro, txtFavTitle;
    ImageView imgDistro, imageLogout;
    Spinner accountSpinner;
    String[] accountTypeSelectedValues;
    DBHand dbHelper;
    MethodsStore theStore;
    ProgressDialog mProgressDialog;
    PayloadGenerator generator;
    Api api;
    /**
     * Backs accountAdapter and the account spinner; onResume replaces its contents with a single entry,
     * the internationalized wallet phone number.
     */
    List<String> myAccounts = new ArrayList<>();
    ArrayAdapter accountAdapter;

    /**
     * Held by this instance; the logout Cancel button reads it when clicked and closes whichever
     * dialog was stored last.
     */
    CustomDialog dialog= null;

    public Unity getApp() {
        return ((Unity)getApplication());
    }

    /**
     * Every touch refreshes the app-level activity tracking and clears the expired flag, so
     * onResume sees an expired timer only when no interaction happened in between.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the timer ran out while the screen was away, the token is removed and Login is
        // started; the NEW_TASK|CLEAR_TASK flags clear the existing task, so this screen goes with
        // it.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Runs after onCreate, so accountAdapter already exists; clearing first keeps the list at
        // exactly one entry across repeated resumes.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }

    LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_merchant);

        //UNity Retro
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Request and response bodies are logged only in debuggable builds; all other builds use
        // level NONE.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logger.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Retrofit gets its own client with 180-second connect, read and write timeouts and the
        // same logger. StringConverterFactory is registered before Gson, so Retrofit asks it first
        // for each type and uses Gson only when it declines.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.etranzact.net/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180L, TimeUnit.SECONDS)
                        .readTimeout(180L, TimeUnit.SECONDS)
                        .writeTimeout(180L, TimeUnit.SECONDS)
                        .addInterceptor(logger).build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);


        //back button
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                onBackPressed();
            }
        });

        //start spinner
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // The adapter wraps myAccounts itself, so changes made in onResume appear once
        // notifyDataSetChanged is called.
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        pinField = (EditText) findViewById(R.id.txtPin);

        amountField = (EditText) findViewById(R.id.txtAmount);
        // The watcher formats the typed amount; Send removes commas before the amount is posted.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        merchantCodeField = (EditText) findViewById(R.id.intServ);
        confirmCodeField = (EditText) findViewById(R.id.confirmServ);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logout confirmation is built from two plain buttons passed to CustomDialog.
                // OK sets loginStatus to loggedOut, starts Login in a cleared task and finishes
                // this screen.
                Button butOK = new Button(PayWalletMerchant.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.SaveStringData(PayWalletMerchant.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletMerchant.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });


                Button butCancel = new Button(PayWalletMerchant.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                // The field is assigned before show, so the Cancel listener, which reads the
                // static field only at click time, closes this same instance.
                dialog = new CustomDialog(PayWalletMerchant.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg),
                        butOK,
                        butCancel,
                        null);

                dialog.show();

            }
        });

        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        // A null BillerAlias extra flows unchanged into the payload and the favourite. imageUrl is
        // a path inside the app's assets and is loaded through the android_asset file scheme
        // below.
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }


    /**
     * Returns false if the service id, the amount or the PIN is empty. Send checks the confirm
     * field separately, by equality with the service id.
     */
    public boolean validateInputFields(){

        boolean verified = true;
        if(TextUtils.isEmpty(merchantCodeField.getText()) || TextUtils.isEmpty(amountField.getText()) || TextUtils.isEmpty(pinField.getText())){
            verified = false;
        }
        return verified;
    }


    /**
     * With billerName "B1" and amount "1,500", the third line reads "Amount -  1,500": the dash is
     * followed by two spaces, because a separate " " is appended.
     */
    public String composeConfirmationMessage(String billerName,String phoneNum, String amount, String myAccount, String merchantCode){

        return "Biller - " + billerName + "\n" + "Receiver's Mobile No - " + phoneNum + "\n" + "Amount - " + " " + amount + "\n" + "Account To Use - " + myAccount + "\n" + "Service Id - " + merchantCode;

    }


    /**
     * Does nothing when no view has focus, because there is no window token to pass.
     */
    public void hideKeyboard(){
        //close keyboard
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * The checks run in order and stop at the first failure with an alert: empty fields, service
     * id mismatch, missing favourite title, PIN length. Nothing is sent until the user confirms.
     */
    public void Send() {

        hideKeyboard();

        merchantCode = merchantCodeField.getText().toString();
        confirmField = confirmCodeField.getText().toString();
        pin = pinField.getText().toString();

        if(!validateInputFields()){
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields),PayWalletMerchant.this);
            return;
        }else if(!merchantCode.equals(confirmField)) {

            AlertedHelper.Alert("Please confirm your service id",PayWalletMerchant.this);
            return;

        }else if(chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())){
            AlertedHelper.Alert("Please enter a name to save this favorite as",PayWalletMerchant.this);
            return;
        }else if ((pin.length() != 4) || (pin == null) || (pin.equals(""))) {
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits",PayWalletMerchant.this);
            return;
        }

        // Stored in a field because the success callback later writes the transaction through it.
        dbHelper = DBHand.getInstance(this);

        alias = EtzModel.WalletAlias;
        String newamount = amountField.getText().toString();
        // The posted amount has commas removed, so "12,500" becomes "12500", while the
        // confirmation dialog shows newamount exactly as typed.
        amount = newamount.replace(",","");

        // The sender account and the receiver phone both come from the stored wallet number, used
        // raw here, unlike the internationalized spinner entry.
        String myAccount = Util.retriveStringData(PayWalletMerchant.this,"walletPhoneNumber");
        String phoneNum = Util.retriveStringData(PayWalletMerchant.this,"walletPhoneNumber");
        // Cancel only closes the dialog; the payload is built and posted only from the OK handler.
        new AlertDialog.Builder(PayWalletMerchant.this)
                .setTitle(getResources().getString(R.string.confirmation_entries))
                .setMessage(composeConfirmationMessage(billerName,phoneNum, newamount, myAccount, merchantCode))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with request

                        WalletBillPaymentsPayload payload = new WalletBillPaymentsPayload(alias,
                                myAccount,
                                phoneNum,
                                amount,
                                merchantCode,
                                billerAlias,
                                pin);
                        // The payload object is turned into the single string that is posted
                        // together with the phone number.
                        String finalPayload = payload.toUrlRsaPayload();

                        // VALIDATION SUCCEEDED, NOW POST
                        mProgressDialog = new ProgressDialog(PayWalletMerchant.this);
                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                        // Non-cancelable, so the user cannot leave the wait; the dialog is handed
                        // to JsonResponseCallback, and nothing in this method dismisses it.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        // Only the success hook is overridden here; every other outcome is left to
                        // JsonResponseCallback's own handling.
                        api.jsonReceiver(phoneNum,finalPayload).enqueue(new JsonResponseCallback(PayWalletMerchant.this, mProgressDialog) {
                            @Override
                            protected void onTransactionSuccess(JsonResponse res) {

                                // log the actions of this user
                                String date = "";
                                // Formats the current time as day-month-year with a 12-hour clock
                                // and an AM/PM marker for the transaction log.
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                date = df.format(Calendar.getInstance().getTime());
                                // This path logs the parsed status message, while the AsyncTask
                                // path logs the raw response string.
                                dbHelper.addTransaction(new Transactions("Pay Merchant", date, res.getStatusMessage()));

                                // The favourite is written only after a successful payment. It is
                                // keyed by phone, biller alias, service id and the entered title,
                                // read at this moment rather than at submission.
                                if (chkFaves.isChecked()) {
                                    WalletFaves.create(PayWalletMerchant.this.getApplicationContext(), new WalletFaves.Create.BILLER(phoneNum, billerAlias, merchantCode, txtFavTitle.getText().toString()));
                                }

                                new AlertDialog.Builder(PayWalletMerchant.this)
                                        .setMessage(res.getStatusMessage())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // return to previous activity
                                                Intent intentBack = new Intent(PayWalletMerchant.this, PayWalletBillsActivity.class);
                                                startActivity(intentBack);
                                                finish();
                                            }
                                        }).show();

                            }
                        });
                    }
                }).show();

    }


    /**
     * Shows a progress dialog on the UI thread, fetches the URL given as the first parameter on a
     * background thread, then on the UI thread logs the raw result and shows its extracted status
     * message.
     */
    private class MerchantAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = Util.runUrl(params[0]);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(PayWalletMerchant.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {

            // Kept in the field because the OK handler reads it later, after this method has
            // returned.
            response = s;
            super.onPostExecute(s);

            StatusExtractor statusExtractor = new StatusExtractor(PayWalletMerchant.this, s);
            final String statusMessage = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            // log the actions of this user
            String date = "";
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            date = df.format(Calendar.getInstance().getTime());
            // Logs the whole raw response rather than the extracted status message.
            dbHelper.addTransaction(new Transactions("Pay Merchant", date, response));


            new AlertDialog.Builder(PayWalletMerchant.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Success is decided by a case-insensitive substring match for
                            // "success", "congrats" or "received" anywhere in the raw response;
                            // any other response just goes back.
                            if(response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")){

                                // The save prompt appears only when this check is true for the
                                // current service id; otherwise the screen simply goes back.
                                if(dbHelper.checkMerchantBeneficiary(merchantCode)) {

                                    // get passed variables
                                    String ben_acct_no = getIntent().getStringExtra("ben_acc_no");

                                    // The prompt is offered only when the launching intent carries
                                    // no ben_acc_no extra, or an empty one.
                                    if ((ben_acct_no == null) || (ben_acct_no.equals(""))) {

                                        mInflater = getLayoutInflater();
                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(PayWalletMerchant.this);
                                        builder.setView(customView);
                                        builder.setTitle("Save this beneficiary? " + merchantCodeField.getText().toString());
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The name is read from the custom layout's field
                                                // inside the shown dialog and saved with the service
                                                // id captured at submission.
                                                EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                                dbHelper.addMerchant(new Merchant(merchantCode, ben_name.getText().toString()));
                                                onBackPressed();
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onBackPressed();
                                            }
                                        });
                                        builder.create();
                                        builder.show();

                                    } else {
                                        onBackPressed();
                                    }
                                }else{
                                    onBackPressed();
                                }
                            }else{
                                onBackPressed();
                            }
                        }
                    }).show();
        }

    }


}
