/*
 * Collects a cable TV payment from the form and sends it to the bill payment gateway. onCreate
 * builds the Retrofit Api and wires the views, and onResume refills the account spinner from
 * stored strings and sends the user to Login once the app's inactivity flag is set. Send validates
 * the form, shows a loading dialog and then a confirmation dialog, and only the confirmation's OK
 * button builds the payload and enqueues the request. The response callback dismisses the loading
 * dialog, logs a Transactions row, may store a favourite and then shows the result. Fields such as
 * smartCardNumber, amount, alias and pin are written by Send and read later by those callbacks.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quavano.ui.db.Cable;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.BillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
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

/**
 * Screen for one biller, whose name, alias and asset image path arrive as intent extras from the
 * launching screen.
 */
public class PayCableTv extends AppCompatActivity {

    EditText smartCardField, amountField, confirmSmartCardField, pinField;
    Button submitButton;
    Api api;
    ProgressDialog mProgressDialog;
    ImageView imageNav;
    Spinner accountSpinner;
    TextView lblElectricityDistro, txtFavTitle;
    ImageView imgDistro;
    String billerName, billerAlias, imageUrl;
    /**
     * Snapshot of the form taken in Send, so the asynchronous callbacks send and store the values
     * confirmed at that moment, not later edits.
     */
    String smartCardNumber, confirmSmartCard, alias, amount, response, accountType, provider;
    CheckBox chkFaves;
    String[] providerSelectedValues;
    String[] accountTypeSelectedValues;
    /**
     * Backing list of accountAdapter, so clearing and refilling it in place and then notifying the
     * adapter updates the spinner.
     */
    List<String> myAccounts = new ArrayList<String>();
    ArrayAdapter accountAdapter;
    MethodsStore theStore;
    DBHand dbHelper;
    /**
     * Read from pinField in Send and passed as-is into BillPaymentsPayload.
     */
    String pin,scrambledPin;
    PayloadGenerator generator;
    LayoutInflater mInflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cable_tv);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();
        // Retrofit tries converters in the order they are added, so StringConverterFactory is
        // asked before Gson for every type; all three timeouts are 180 seconds, and the NONE-level
        // logger keeps request and response bodies out of the log.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(new OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS).addInterceptor(logger).build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);
        Toolbar Mytoolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(Mytoolbar);
        // A null title leaves only the back-arrow navigation icon and the layout's own views in
        // the toolbar.
        getSupportActionBar().setTitle(null);
        Mytoolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        Mytoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                onBackPressed();
            }
        });
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // Amount text may therefore contain commas, which Send strips before building the payload.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        smartCardField = (EditText) findViewById(R.id.txtSmartCardNo);
        confirmSmartCardField = (EditText) findViewById(R.id.txtConfirmSmartCardNo);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayCableTv.this, NavigationActivity.class);
                startActivity(intentNav);

            }
        });
        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });
        final Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        // billerName also labels the confirmation dialog and is sent in the payload and favourite.
        lblElectricityDistro.setText(billerName);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the inactivity flag is set, the stored "apptoken" is removed and Login is started
        // in a fresh task, clearing this screen from the back stack.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayCableTv.this, "apptoken");
            Intent loginIntent = new Intent(PayCableTv.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Cleared first so repeated resumes do not duplicate accounts, e.g. "accSize" of "2"
        // reloads exactly "acc0" and "acc1".
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(PayCableTv.this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(PayCableTv.this, "acc" + j));
        }
        accountAdapter.notifyDataSetChanged();
    }

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Stops at the first empty field among smart card, amount and pin; an empty confirmation field
     * is caught instead by the equality check in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(smartCardField.getText())) {
            verified = false;
        } else if (TextUtils.isEmpty(amountField.getText())) {
            verified = false;
        } else if (TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * amount is shown as typed, commas included, while the payload gets the comma-free value.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String alias, String smartCardNumber) {
        return "Biller - " + billerName + "\nReceiver's Mobile No - " + phoneNum
                + "\nAmount -  " + amount + "\nAccount To Use - " + alias + "\nSmartCard Number - " + smartCardNumber;
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in order and only the first failure is reported: empty fields, mismatched smart
     * card numbers, a ticked favourite without a title, then a pin that is not exactly four
     * characters long.
     */
    public void Send() {
        hideKeyboard();
        smartCardNumber = smartCardField.getText().toString();
        confirmSmartCard = confirmSmartCardField.getText().toString();
        pin = pinField.getText().toString();
        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayCableTv.this);
        } else if (!smartCardNumber.equals(confirmSmartCard)) {
            AlertHelper.Alert("Please confirm your smartcard number", PayCableTv.this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as.", PayCableTv.this);
        } else if (!(pin.length() == 4) || pin == null || pin.equals("")) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", PayCableTv.this);
        } else {
            dbHelper = DBHand.getInstance(PayCableTv.this);
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayCableTv.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            // Drops the first six characters of the spinner entry, e.g. "abcdef0123" gives "0123",
            // so every stored account string must be at least six characters long or this throws.
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(PayCableTv.this, "phonenumber");
            String newamount = amountField.getText().toString();
            // "1,500" becomes "1500" for the payload.
            amount = newamount.replace(",", "");
            mProgressDialog = new ProgressDialog(PayCableTv.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            // The loading dialog is shown under the confirmation dialog and stays up until the
            // user cancels or the request finishes, so each exit path below must dismiss it.
            mProgressDialog.show();
            new AlertDialog.Builder(PayCableTv.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, alias, smartCardNumber))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // the confirmation was dismissed without paying, so release the loading dialog
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only this button sends anything; the payload takes the account label, the
                    // trimmed account, the stored phone number, the comma-free amount, the smart
                    // card number, the biller and the pin.
                    final BillPaymentsPayload payload = new BillPaymentsPayload(alias, myAccount, phoneNum, amount, smartCardNumber, billerName, pin);
                    final String finalPayload = payload.toUrlRsaPayload();
                    Call<JsonResponse> call = api.jsonReceiver(phoneNum, finalPayload);
                    // Runs the call off the main thread, and Retrofit on Android delivers the
                    // callbacks on the main thread, so they can touch views and show dialogs.
                    call.enqueue(new Callback<JsonResponse>() {

                        @Override
                        public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {

                            // An HTTP error response has a non-null errorBody, handled by the else
                            // branch at the end.
                            if (response.errorBody() == null) {
                                JsonResponse res = response.body();
                                int status = res.getStatus();
                                // Zero and values of 1000 or more count as success, while any
                                // other non-zero value is a failure, e.g. 5 or -1 fail and 0 or
                                // 1200 succeed.
                                if (status != 0 && status < 1000) {
                                    //failure
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    new AlertDialog.Builder(PayCableTv.this).setMessage(res.getStatusMessage()).setPositiveButton("OK", null).show();
                                } else {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    // Day-month-year with a 12-hour clock and AM/PM marker, stored
                                    // as the transaction's date string.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());
                                    dbHelper.addTransaction(new Transactions("Pay Cable TV", date, res.getStatusMessage()));
                                    // The favourite is saved only after a successful status, using
                                    // the title typed into txtFavTitle.
                                    if (chkFaves.isChecked()) {
                                        Faves.create(getApplicationContext(), new Faves.Create.BILLER(phoneNum, billerName, smartCardNumber, txtFavTitle.getText().toString()));
                                    }
                                    showSuccess(res);
                                }
                            } else {
                                mProgressDialog.dismiss();
                                new AlertDialog.Builder(PayCableTv.this).setMessage("Server error. Please retry the operation again.").setPositiveButton("OK", null).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonResponse> call, Throwable t) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // Covers transport failures such as timeouts or no connection, showing
                            // the exception's localized message.
                            new AlertDialog.Builder(PayCableTv.this).setTitle("Network or Server error").setMessage(t.getLocalizedMessage()).setPositiveButton("OK", null).show();
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * OK opens PayBillsActivity and finishes this screen, so back does not return to the filled
     * form.
     */
    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(PayCableTv.this).setMessage(res.getStatusMessage()).setTitle("Transaction successful").setPositiveButton("OK", (dialogInterface, i) -> {

            Intent intentBack = new Intent(PayCableTv.this, PayBillsActivity.class);
            startActivity(intentBack);
            finish();

        }).show();
    }


    /**
     * Fetches a URL's response as a string in the background and, after a success-like reply,
     * offers to save the smart card as a cable beneficiary.
     */
    private class CableTvAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used as the URL.
            return Util.runUrl(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String s) {
            // Stored in the field so the dialog's click handler below can test the reply text
            // later.
            response = s;
            super.onPostExecute(s);
            StatusExtractor statusExtractor = new StatusExtractor(PayCableTv.this, s);
            String statusMessage = statusExtractor.getStatusMessage();
            // Called without a null check, so mProgressDialog and dbHelper must already have been
            // set, which only Send does.
            mProgressDialog.dismiss();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            dbHelper.addTransaction(new Transactions("Pay Cable TV", date, statusMessage));
            new AlertDialog.Builder(PayCableTv.this).setMessage(statusMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Treats the reply as successful when its lowercase text contains "success",
                    // "congrats" or "received"; anything else just goes back.
                    if (response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {
                        // The save prompt depends on checkCableBeneficiary returning true for the
                        // trimmed smart card number.
                        if (dbHelper.checkCableBeneficiary(smartCardField.getText().toString().trim())) {
                            // Because && binds tighter than ||, the prompt shows when there is no
                            // "ben_acc_no" extra, or it is empty and the reply contains "success",
                            // or the reply contains "congrats" or "received".
                            if (getIntent().getStringExtra("ben_acc_no") == null || (getIntent().getStringExtra("ben_acc_no").equals("") && (response.toLowerCase().contains("success")))
                                    || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {
                                mInflater = getLayoutInflater();
                                View customView = mInflater.inflate(R.layout.cutom_dialog, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(PayCableTv.this);
                                builder.setView(customView);
                                builder.setTitle("Save this beneficiary? " + smartCardField.getText().toString());
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The name field lives in the inflated custom layout, so
                                        // it is found through the shown dialog.
                                        EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                        dbHelper.addCable(new Cable(provider, smartCardField.getText().toString().trim(), ben_name.getText().toString()));
                                        // Both buttons leave the screen, whether or not the
                                        // beneficiary is saved.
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
                        } else {
                            onBackPressed();
                        }
                    } else {
                        onBackPressed();
                    }
                }
            }).show();
        }
    }
}
