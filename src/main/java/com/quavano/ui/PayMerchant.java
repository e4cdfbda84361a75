/*
 * Lets the user pay a merchant or biller from one of their saved accounts after entering a service
 * id twice, an amount and a four-digit pin. onCreate builds the Retrofit client and binds the
 * views, onResume refills the account spinner from stored preferences, and Send validates the
 * form, shows a confirmation and posts the payment. A successful response is logged to the local
 * transaction table through DBHand and can also be saved as a favourite. The inner
 * MerchantAsyncTask covers a URL-based request whose reply decides whether to offer saving the
 * merchant as a beneficiary.
 */
package com.quavano.ui;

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
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Merchant;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.BillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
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

public class PayMerchant extends AppCompatActivity
{
    /**
     * Send copies these fields into the merchantCode and pin fields, and the confirmation listener
     * reads those at click time, not when the dialog was built.
     */
    EditText pinField, amountField, merchantCodeField, confirmCodeField;
    String billerName, amount, alias, merchantCode,
            pin, accountType, scrambledPin, billerAlias, response,
            confirmField;
    Spinner accountSpinner;
    Button submitButton;
    ImageView imageNav;
    LayoutInflater mInflater;
    /**
     * Backing list shared with accountAdapter, so onResume can clear and refill it in place and the
     * spinner follows after notifyDataSetChanged.
     */
    List<String> myAccounts = new ArrayList<>();
    ArrayAdapter accountAdapter;
    DBHand dbHelper;
    PayloadGenerator generator;
    MethodsStore theStore;
    String[] accountTypeSelectedValues;
    String imageUrl;
    ImageView imgDistro;
    TextView lblElectricityDistro, txtFavTitle;
    CheckBox chkFaves;
    ProgressDialog mProgressDialog;

    Api api;

    /**
     * Every touch or key event calls touch and clears the timer flag on the application object, so
     * the session timer restarts while the user is active.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    /**
     * Runs on every return to the screen, including right after onCreate, so accountAdapter already
     * exists when notifyDataSetChanged is called.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Once the timer has finished, the stored app token is removed and Login starts in a
        // cleared task; the method still goes on to reload the accounts below.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }

        myAccounts.clear();

        // The stored accSize must parse as an integer; with "2" the loop reads acc0 and acc1, and
        // with "0" the spinner is left empty.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++) {

            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }

        accountAdapter.notifyDataSetChanged();
    }

    public Unity getApp() {
        return (Unity) this.getApplication();
    }

    /**
     * Order matters here: the Api instance and accountAdapter must exist before onResume runs, and the
     * intent extras fill the biller header shown at the top.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_merchant);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debuggable builds; release builds
        // log nothing.
        logger.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient logging = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // All three timeouts are 60 * 3 = 180 seconds. Retrofit asks converter factories in the
        // order they were added, so StringConverterFactory gets the first chance to handle a type
        // and Gson takes the rest.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(60 * 3, TimeUnit.SECONDS)
                        .readTimeout(60 * 3, TimeUnit.SECONDS)
                        .writeTimeout(60 * 3, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build()

                )
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                PayMerchant.this.onBackPressed();
            }
        });

        accountSpinner = (Spinner)findViewById(R.id.spnAccount);

        accountAdapter = new ArrayAdapter<>(this, R.layout.spinner_center_item, myAccounts);

        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);

        accountSpinner.setAdapter(accountAdapter);

        pinField = (EditText)findViewById(R.id.txtPin);
        amountField = (EditText)findViewById(R.id.txtAmount);
        // NumberTextWatcher is given the field itself, so the amount text can be reformatted as it
        // is typed; Send later strips commas before sending.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        merchantCodeField = (EditText)findViewById(R.id.intServ);
        confirmCodeField = (EditText)findViewById(R.id.confirmServ);
        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentNav = new Intent(PayMerchant.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });
        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Send();
            }
        });

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        // The URL extra is a path relative to the app's assets folder, not a web address.
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    /**
     * Checks only that the service id, amount and pin are non-empty; the confirm field is compared
     * separately in Send.
     */
    public boolean validateInputFields()
    {
        boolean verified = true;
        if(TextUtils.isEmpty(merchantCodeField.getText())
                || TextUtils.isEmpty(amountField.getText())
                || TextUtils.isEmpty(pinField.getText()))
            verified = false;

        return verified;
    }

    /**
     * Builds the five-line text of the confirmation dialog; the amount passed in is the value as
     * shown in the field, commas included.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount,
                                             String alias, String merchantCode){
        return "Biller - "+ billerName
                + "\nReceiver's Mobile No - " + phoneNum
                + "\nAmount -  " + amount
                + "\nAccount To Use - " + alias
                + "\nService Id - "+ merchantCode;
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideKeyboard(){
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty fields, service id
     * mismatch, missing favourite name when the box is ticked, then pin length.
     */
    public void Send()
    {
        hideKeyboard();
        merchantCode = merchantCodeField.getText().toString();
        confirmField = confirmCodeField.getText().toString();
        pin = pinField.getText().toString();

        if(!validateInputFields())
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        else if(!merchantCode.equals(confirmField)){
            AlertHelper.Alert("Please confirm your service id", this);
        }
        else if(chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText()))
            AlertHelper.Alert("Please enter a name to save this favorite as", this);
        else if(pin.length() != 4 || pin == null || pin.equals(""))
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        else {

            // Sets the shared dbHelper that both the success callback and MerchantAsyncTask use,
            // so neither can run before Send has reached this point.
            dbHelper = DBHand.getInstance(this);

            Object selectedAccount = accountSpinner.getSelectedItem();
            if (selectedAccount == null) {
                AlertHelper.Alert("Please select an account to use", this);
                return;
            }
            alias = selectedAccount.toString();

            String newamount = amountField.getText().toString();

            // This final local shadows the amount field; "1,500" becomes "1500" for the payload,
            // while the dialog still shows "1,500".
            final String amount = newamount.replace(",", "");

            // The account number follows the first six characters of the spinner entry
            final String myAccount = alias.substring(6);

            final String phoneNum = Util.retriveStringData(PayMerchant.this, "phonenumber");

            AlertDialog.Builder alert1 = new AlertDialog.Builder(PayMerchant.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount ,alias, merchantCode))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Takes the alias and pin fields as they are when OK is pressed,
                            // together with the account, phone number and comma-free amount
                            // captured when the dialog was built.
                            BillPaymentsPayload payload = new BillPaymentsPayload(
                                    alias, myAccount, phoneNum, amount, merchantCode, billerAlias, pin
                            );

                            String finalPayload = payload.toUrlRsaPayload();

                            mProgressDialog = new ProgressDialog(PayMerchant.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            // The dialog cannot be dismissed by the user; it is handed to
                            // JsonResponseCallback together with this activity.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayMerchant.this, mProgressDialog){
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {

                                    // Day-month-year with a 12-hour clock and an AM/PM marker; a
                                    // new formatter is made on each call.
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());

                                    dbHelper.addTransaction(new Transactions("Pay Merchant", date, res.getStatusMessage()));

                                    // The favourite is stored under the title typed in txtCheck,
                                    // which Send has already checked is non-empty when the box is
                                    // ticked.
                                    if(chkFaves.isChecked()){
                                        Faves.create(getApplicationContext(),
                                                new Faves.Create.BILLER(phoneNum, billerAlias, merchantCode, txtFavTitle.getText().toString()));
                                    }

                                    new AlertDialog.Builder(PayMerchant.this).setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Leaves through PayBillsActivity and finishes this
                                                    // screen, so back navigation does not return to the
                                                    // completed form.
                                                    Intent intentBack = new Intent(PayMerchant.this, PayBillsActivity.class);
                                                    startActivity(intentBack);
                                                    finish();
                                                }
                                            }).show();

                                }
                            });
                        }
                    });
            alert1.show();
        }
    }

    /**
     * Runs Util.runUrl with the first parameter on a background thread and handles the raw string
     * reply on the UI thread.
     */
    private class MerchantAsyncTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            String payload = params[0];
            return Util.runUrl(payload);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared mProgressDialog field, so the dialog dismissed in onPostExecute
            // is this one.
            mProgressDialog = new ProgressDialog(PayMerchant.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(final String s) {
            // The reply is kept in a field because the OK listener below reads it after this
            // method has returned.
            response = s;
            super.onPostExecute(s);

            StatusExtractor statusExtractor = new StatusExtractor(PayMerchant.this, s);
            final String statusMessage = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            // Unlike the Retrofit path, this stores the whole raw reply in the transaction row,
            // not just the extracted status message.
            dbHelper.addTransaction(new Transactions("Pay Merchant", date, response));

            AlertDialog.Builder alert1 = new AlertDialog.Builder(PayMerchant.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            // The reply counts as successful if its lowercase form contains
                            // "success", "congrats" or "received"; any other text goes straight
                            // back.
                            if(!response.toLowerCase().contains("success") &&
                                    !response.toLowerCase().contains("congrats") &&
                                    !response.toLowerCase().contains("received")){
                                PayMerchant.this.onBackPressed();
                            }
                            else{
                                // Every branch ends in onBackPressed; the save prompt appears only
                                // when checkMerchantBeneficiary returns true and the ben_acc_no
                                // extra is null or empty.
                                if(dbHelper.checkMerchantBeneficiary(merchantCode)) {
                                    if(getIntent().getStringExtra("ben_acc_no")!= null && !getIntent().getStringExtra("ben_acc_no").equals(""))
                                        PayMerchant.this.onBackPressed();
                                    else {

                                        mInflater = getLayoutInflater();

                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);

                                        final AlertDialog.Builder builder = new AlertDialog.Builder(PayMerchant.this);

                                        builder.setView(customView);

                                        // The title adds the service id read from the field at
                                        // this moment, while the saved record uses the
                                        // merchantCode field set in Send.
                                        builder.setTitle("Save this beneficiary? " + merchantCodeField.getText().toString());

                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The name field is looked up in the shown dialog,
                                                // because customView is part of it; an empty name is
                                                // saved as an empty string.
                                                EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                                dbHelper.addMerchant(new Merchant(merchantCode, ben_name.getText().toString()));
                                                PayMerchant.this.onBackPressed();
                                            }
                                        });

                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PayMerchant.this.onBackPressed();
                                            }
                                        });

                                        builder.create();

                                        builder.show();
                                    }
                                }else{
                                    PayMerchant.this.onBackPressed();
                                }
                            }
                        }
                    });
            alert1.show();
        }
    }
}
