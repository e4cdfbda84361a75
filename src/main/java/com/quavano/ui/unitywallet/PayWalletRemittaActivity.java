/*
 * Lets the user pay a biller from the wallet. The biller's alias, display name and logo path
 * arrive as intent extras. The user enters a service id twice, an amount and a four-digit PIN.
 * onCreate builds a Retrofit Api client and wires the toolbar, logout, verify and send controls,
 * while onResume enforces the app's inactivity timeout and refills the one-entry account spinner
 * from the stored "walletPhoneNumber". verify() sends a bill query and shows the server's message
 * with a retry option. send() validates the input, asks for confirmation, posts the payment
 * payload, then records the transaction locally and optionally saves a favorite.
 */
package com.quavano.ui.unitywallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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
import com.quavano.ui.db.Transactions;
import com.quavano.ui.db.Utility;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletBillPaymentsPayload;
import com.quavano.ui.retrofit.payloads.WalletBillQueryPayload;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayWalletRemittaActivity extends ActionBarActivity {
    /**
     * Backing list for accountAdapter; onResume clears it and adds exactly one entry, so the spinner
     * only ever offers the stored wallet number.
     */
    List<String> myAccounts = new ArrayList<>();
    ImageView imageLogout, imgDistro;
    Spinner accountSpinner;
    /**
     * Held by this instance; the logout handler assigns it just before showing it, which is why
     * the Cancel button's listener can reach the dialog that is on screen.
     */
    CustomDialog dialog = null;
    LayoutInflater mInflater;
    DBHand dbHelper;
    /**
     * serviceId, amount and pin are overwritten on each verify() or send() and read again later
     * inside dialog and network callbacks, so those callbacks see the values from the most recent
     * tap.
     */
    String accountType,  serviceId, amount, pin, scrambledPin, response, company;
    /**
     * Replaced with a new dialog on every request; callbacks dismiss whichever instance the field
     * holds when they run.
     */
    ProgressDialog mProgressDialog;
    TextView lblElectricityDistro, txtFavTitle;
    String[] accountTypeSelectedValues;
    String[] companySelectedValues;
    ArrayAdapter accountAdapter;
    /**
     * billerName and billerAlias are filled from the intent in onCreate; alias is reset to
     * EtzModel.WalletAlias before each request is built.
     */
    String alias, imageUrl, billerName, billerAlias;
    EditText pinField, amountField, serviceIdField, confirmServiceId;
    Button verify, submitButton;
    String conServiceId;
    CheckBox chkFaves;
    MethodsStore theStore;
    PayloadGenerator generator;
    Api api;

    /**
     * The cast requires the application object to be a Unity instance, otherwise it throws
     * ClassCastException.
     */
    public Unity getApp() {
        return ((Unity) getApplication());
    }

    /**
     * Every touch restarts the app-wide inactivity timer and clears its expired flag, so only idle
     * time counts toward the timeout that onResume checks.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the timer expired while the screen was away, the stored "apptoken" is removed and
        // Login starts on a cleared task, dropping this screen from the back stack; the rest of
        // onResume still runs.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }

        // accountAdapter is created in onCreate, which always runs before onResume, so it is non-null
        // here; refilling on every resume picks up a changed stored number.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_remitta);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // NONE level keeps the interceptor from logging request and response contents.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logger).build();

        // All three timeouts are 180 seconds; Retrofit consults converter factories in the order
        // added, so StringConverterFactory is tried before Gson for each type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://mobilegate.example/MobileGate/"))
                .client(new OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);

        final Toolbar myToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myToolbar);
        // Clearing the title leaves only the layout's own labels in the bar, and the back-arrow
        // icon simply delegates to onBackPressed.
        getSupportActionBar().setTitle(null);
        myToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        //Account Spinner
        accountAdapter = new ArrayAdapter(PayWalletRemittaActivity.this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // send() later strips commas from this field's text before using it as the amount.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        serviceIdField = (EditText) findViewById(R.id.txtServiceId);
        confirmServiceId = (EditText) findViewById(R.id.txtConfirmServiceId);
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        // OK stores "loggedOut" under "loginStatus", starts Login on a cleared task and finishes
        // this screen; Cancel only closes the dialog.
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button butOK = new Button(PayWalletRemittaActivity.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.SaveStringData(PayWalletRemittaActivity.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletRemittaActivity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                Button butCancel = new Button(PayWalletRemittaActivity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(PayWalletRemittaActivity.this, "Unity Wallet",
                        getResources().getString(R.string.app_logout_msg),
                        butOK, butCancel, null);

                dialog.show();
            }
        });
        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        verify = (Button) findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    /**
     * Validates the two service id fields first; only if both are non-empty and equal does it show
     * a non-cancelable progress dialog and send a WalletBillQueryPayload through api.jsonReceiver.
     */
    private void verify() {
        hideKeyboard();
        serviceId = serviceIdField.getText().toString().trim();
        conServiceId = confirmServiceId.getText().toString().trim();

        if (TextUtils.isEmpty(serviceId)) {
            AlertedHelper.Alert("Service Id is empty",  PayWalletRemittaActivity.this);
        } else if (!serviceId.equals(conServiceId)) {
            AlertedHelper.Alert("Please validate your service Id",  PayWalletRemittaActivity.this);
        } else {
            // myAcc and myNum read the same stored key, so the account, the phone number and the
            // first jsonReceiver argument are always the same wallet number.
            final String custId = serviceId;
            alias = EtzModel.WalletAlias;
            final String myAcc = Util.retriveStringData(PayWalletRemittaActivity.this, "walletPhoneNumber");
            String myNum = Util.retriveStringData(PayWalletRemittaActivity.this, "walletPhoneNumber");

            mProgressDialog = new ProgressDialog(PayWalletRemittaActivity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            WalletBillQueryPayload payload = new WalletBillQueryPayload(alias, myAcc, myNum, billerAlias, custId);

            // JsonResponseCallback receives the progress dialog; a successful status just shows
            // the server's message. Both failure handlers offer Retry and Proceed, and Proceed
            // only closes the alert.
            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(PayWalletRemittaActivity.this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse r) {
                    JsonResponse res = r;
                    new AlertDialog.Builder(PayWalletRemittaActivity.this)
                            .setMessage(res.getStatusMessage())
                            .setPositiveButton("OK", null)
                            .show();
                }

                // Overrides without calling the superclass version, so this dialog is the whole
                // reaction to a failed status.
                @SuppressLint("MissingSuperCall")
                @Override
                protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse r) {
                    JsonResponse res = r;
                    new AlertDialog.Builder(context)
                            .setTitle("Could not verify")
                            .setMessage(res.getStatusMessage())
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry(call);
                                }
                            })
                            .setNegativeButton("Proceed", null)
                            .show();
                }

                // Same Retry and Proceed choice as a failed status, but the message comes from the
                // transport exception.
                @SuppressLint("MissingSuperCall")
                @Override
                protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                    new AlertDialog.Builder(context)
                            .setTitle("Could not verify")
                            .setMessage(t.getLocalizedMessage())
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry(call);
                                }
                            })
                            .setNegativeButton("Proceed", null)
                            .show();
                }

                // A Retrofit Call can be executed only once, so the call is cloned. Passing this
                // reuses the same callback, which means a repeated failure offers Retry again. pd
                // is shown again first if it has been hidden.
                private void retry(Call<JsonResponse> call) {
                    if (pd != null && !pd.isShowing()) {
                        pd.show();
                    }

                    call.clone().enqueue(this);
                }
            });
        }
    }

    /**
     * Builds the confirmation text. send() passes the wallet number as both phoneNum and
     * myAccount, and the amount as typed, so an entry of "12,500" appears with its comma.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum,
                                             String amount, String myAccount) {
        return "Biller - " + billerName +
                "\nReceiver's Mobile No - " + phoneNum +
                "\nAmount -  " + amount +
                "\nAccount To Use - " + myAccount;
    }

    /**
     * Checks run in a fixed order and the first failing one shows its alert: empty fields, then a
     * service id mismatch, then a missing favorite name, then the PIN length.
     */
    private void send() {
        hideKeyboard();
        serviceId = serviceIdField.getText().toString().trim();
        conServiceId = confirmServiceId.getText().toString().trim();
        pin = pinField.getText().toString();

        if (!validateInputFields()) {
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields),
                    PayWalletRemittaActivity.this);
        } else if (!serviceId.equals(conServiceId)) {
            AlertedHelper.Alert("Please confirm your service id",  PayWalletRemittaActivity.this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertedHelper.Alert("Please enter a name to save favorite as",
                    PayWalletRemittaActivity.this);
        } else if (pin.length() != 4 || pin == null || pin.equals("")) {
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits",
                    PayWalletRemittaActivity.this);
        } else {
            // dbHelper is assigned here because the success callback below writes the transaction
            // record through it.
            dbHelper = DBHand.getInstance(this);
            alias = EtzModel.WalletAlias;
            final String myAccount = Util.retriveStringData(this, "walletPhoneNumber");
            final String phoneNum = Util.retriveStringData(this, "walletPhoneNumber");

            final String newamount = amountField.getText().toString();
            // newamount keeps the grouping commas for display, while amount, the value sent, has
            // them removed; for example "12,500" is shown but "12500" is sent.
            amount = newamount.replace(",", "");

            new AlertDialog.Builder(PayWalletRemittaActivity.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, myAccount))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgressDialog = new ProgressDialog(PayWalletRemittaActivity.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // Built when OK is pressed, from the shared fields as they stand then.
                            // The pin travels inside this payload together with the comma-free
                            // amount.
                            WalletBillPaymentsPayload payload =
                                    new WalletBillPaymentsPayload(alias, myAccount, phoneNum,
                                            amount, serviceId, billerAlias, pin);

                            String finalPayload = payload.toUrlRsaPayload();

                            api.jsonReceiver(phoneNum, finalPayload).enqueue(
                                    new retrofit2.Callback<JsonResponse>() {
                                        @Override
                                        public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                                            if (response.errorBody() == null) {
                                                JsonResponse res = response.body();

                                                int status = res.getStatus();

                                                // A non-zero status below 1000 only shows the
                                                // message. Status 0, or any status of 1000 or more,
                                                // takes the success path; for example 5 shows an
                                                // error, while 0 and 1200 record the transaction.
                                                if (status != 0 && status < 1000) {
                                                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }

                                                    new AlertDialog.Builder(PayWalletRemittaActivity.this)
                                                            .setMessage(res.getStatusMessage())
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                } else {
                                                    if (mProgressDialog != null &&
                                                            mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }

                                                    // Day-month-year with 12-hour time and an AM/PM
                                                    // marker, built with the device's default locale.
                                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                    String date = df.format(Calendar.getInstance().getTime());
                                                    // Stored under the title billerName + " Utility",
                                                    // with the server's status message as the detail.
                                                    dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));

                                                    // The favorite is saved only after a payment
                                                    // succeeds, keyed by wallet number, biller alias and
                                                    // service id, and titled with txtFavTitle's text.
                                                    if (chkFaves.isChecked()) {
                                                        WalletFaves.create(getApplicationContext(), new WalletFaves.Create.BILLER(phoneNum,
                                                                billerAlias, serviceId,
                                                                txtFavTitle.getText().toString()));
                                                    }

                                                    // Acknowledging the success alert opens
                                                    // PayWalletBillsActivity and finishes this screen,
                                                    // so Back will not return to the filled-in form.
                                                    new AlertDialog.Builder(PayWalletRemittaActivity.this)
                                                            .setMessage(res.getStatusMessage())
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent intentBack = new Intent(PayWalletRemittaActivity.this, PayWalletBillsActivity.class);
                                                                    startActivity(intentBack);
                                                                    finish();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            } else {
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                AlertedHelper.Alert("Server error. Please retry the operation again.", PayWalletRemittaActivity.this);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<JsonResponse> call, Throwable t) {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }

                                            new AlertDialog.Builder(PayWalletRemittaActivity.this)
                                                    .setTitle("Network or Server error")
                                                    .setMessage(t.getLocalizedMessage())
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    });
                        }
                    })
                    .show();
        }
    }

    /**
     * Fetches params[0] with Util.runUrl off the main thread, then handles the raw string result
     * on the main thread.
     */
    private class UtilitiesAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = Util.runUrl(params[0]);
            return response;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, replacing mProgressDialog with a new
            // non-cancelable dialog.
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(PayWalletRemittaActivity.this);

            // Set progressdialog message
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));

            // Set progressdialog to be outside cancelable
            mProgressDialog.setCancelable(false);

            //show the progress dialog
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is stored in the activity field because the OK handler below reads it
            // after the alert is dismissed.
            response = result;
            super.onPostExecute(result);
            // StatusExtractor turns the raw result into the message shown, while the full raw text
            // is what gets stored in the transaction record.
            StatusExtractor statusExtractor = new StatusExtractor(PayWalletRemittaActivity.this, result);
            String statusMessage = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            dbHelper.addTransaction(new Transactions(billerName + " Utility", date, response));

            new AlertDialog.Builder(PayWalletRemittaActivity.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Outcome is judged by case-insensitive substring matches; a response
                            // containing none of "success", "congrats" or "received" just goes
                            // back.
                            if (!response.toLowerCase().contains("success") && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received")) {
                                onBackPressed();
                            }
                            //Save beneficiary name or be done
                            else if (dbHelper.checkUtilitiesBeneficiary(serviceIdField.getText().toString().trim())) {
                                // Example: with a "ben_acc_no" extra of "123" and a response
                                // "Success", every term is true, so it goes back. With the extra
                                // absent, or a response containing "congrats" or "received", it
                                // shows the save prompt instead.
                                if (getIntent().getStringExtra("ben_acc_no") != null
                                        && (!getIntent().getStringExtra("ben_acc_no").equals("") || !response.toLowerCase().contains("success"))
                                        && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received")) {
                                    onBackPressed();
                                } else {
                                    mInflater = getLayoutInflater();
                                    View customView = mInflater.inflate(R.layout.cutom_dialog, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PayWalletRemittaActivity.this);
                                    builder.setView(customView);
                                    builder.setTitle("Save this beneficiary? " + serviceIdField.getText().toString());
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The name is read from the inflated cutom_dialog
                                            // layout through the dialog that was clicked;
                                            // whichever button is chosen, the screen then goes
                                            // back.
                                            EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                            dbHelper.addUtility(new Utility(company,
                                                    serviceIdField.getText().toString().trim(),
                                                    ben_name.getText().toString()));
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
    /**
     * Uses the focused view's window token; when nothing has focus, the keyboard is left as it is.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = PayWalletRemittaActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Only checks that the service id, amount and PIN fields are non-empty; send() checks the
     * confirmation match, the favorite title and the PIN length separately.
     */
    public  boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(serviceIdField.getText()) || TextUtils.isEmpty(amountField.getText())
                || TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }

        return verified;
    }
}
