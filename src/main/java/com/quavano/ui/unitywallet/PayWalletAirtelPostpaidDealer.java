/*
 * Runs a screen where a signed-in wallet user pays a postpaid bill for a mobile number. The biller
 * details come from the launching intent, and the user can first check the number with a bill
 * query, then confirm and submit a payment. Both requests are built as payload objects, turned
 * into RSA URL payloads and posted through the same Api.jsonReceiver call, with the stored wallet
 * phone number used as both source account and sender. Results go to JsonResponseCallback
 * subclasses that are given the progress dialog. A successful payment is written to the local
 * transaction table, can be saved as a favourite, and sends the user back to the bills list.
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
import android.widget.CompoundButton;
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
import com.quavano.ui.retrofit.payloads.WalletAirtelBillPaymentsPayload;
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayWalletAirtelPostpaidDealer extends ActionBarActivity {

    EditText amountField, phoneField, pinField;
    TextView lblElectricityDistro, txtFavTitle;
    ImageView imageLogout, imageNav, imgDistro;
    CheckBox chkFaves, selfCheck;
    Button submitButton;

    /**
     * Backing list for accountAdapter. onResume clears it and adds only the stored wallet number, so
     * after every resume the spinner holds exactly one account.
     */
    List<String> myAccounts = new ArrayList<String>();
    LayoutInflater mInflater;
    ProgressDialog mProgressDialog;
    /**
     * response is written only by UtilitiesAsyncTask.onPostExecute and read in that task's OK
     * handler.
     */
    String response, amount, scrambledPin, pin;
    String billerName;//for db purposes
    String company;
    String serviceId, billerAlias, alias;
    /**
     * Stays 0 unless onCreate finds the dealer biller name in the intent, which sets it to 1;
     * send() passes it into the payment payload.
     */
    int type = 0;

    ArrayAdapter accountAdapter;

    String accountType;
    String[] accountTypeSelectedValues, companySelectedValues;

    PayloadGenerator generator;
    MethodsStore theStore;
    DBHand dbHelper;
    /**
     * Held by this instance of the activity; each tap on the logout icon replaces it, and the
     * Cancel button always closes the latest one.
     */
    CustomDialog dialog = null;

    String imageUrl;
    Spinner accountSpinner;

    /**
     * Created in onCreate; verify() and send() both depend on it being set before any button is
     * tapped.
     */
    Api api;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch resets the inactivity timer held by the Unity application object and clears
        // its finished flag, so onResume only logs out after a stretch with no interaction.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the timer ran out while the screen was away, the stored app token is removed and
        // Login starts in a cleared task; the method still goes on to rebuild the spinner list.
        if (getApp().isTimerFinished()) {
            // do functions which should be done when applications is exited because of no reaction
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(PayWalletAirtelPostpaidDealer.this, "apptoken");
            Intent loginIntent = new Intent(PayWalletAirtelPostpaidDealer.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);

        }

        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));

        // accountAdapter is created in onCreate, which always runs before onResume, so it is set here.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_airtel_postpaiddealer);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // Retrofit gets its own client with 180-second connect, read and write timeouts. Converter
        // factories are tried in the order added, so StringConverterFactory gets the first chance
        // at each body before Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.wallet-gateway.example/MobileGate/"))


                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(loggingInterceptor)
                        .build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);

        // Define a Toolbar which will act as the Action Bar
        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);

        // Set the Toolbar as the App Bar for the Activity
        setSupportActionBar(actionBarToolbar);
        // Remove default title text
        getSupportActionBar().setTitle(null);
        actionBarToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        // Set click listener for navigation button.
        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                onBackPressed();
            }
        });


        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);


        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // send() strips commas from this field's text before it builds the payment amount.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        phoneField = (EditText) findViewById(R.id.phone_number);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK marks loginStatus as loggedOut, opens Login in a cleared task and finishes
                // this screen; Cancel closes the dialog held in the field.
                Button butOK = new Button(PayWalletAirtelPostpaidDealer.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Util.SaveStringData(PayWalletAirtelPostpaidDealer.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletAirtelPostpaidDealer.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                Button butCancel = new Button(PayWalletAirtelPostpaidDealer.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog = new CustomDialog(PayWalletAirtelPostpaidDealer.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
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


        selfCheck = (CheckBox) findViewById(R.id.selfCheck);
        selfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fills the phone field with the stored wallet number; unchecking empties
                // the field even if the user typed a different number.
                String s = Util.retriveStringData(PayWalletAirtelPostpaidDealer.this, "walletPhoneNumber");
                phoneField.setText(isChecked ? s : "");
            }
        });


        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });


        // The launcher must supply BillerName; if that extra is missing, the equals call below
        // throws.
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        if (billerName.equals("AIRTEL DEALER")) {
            type = 1;
        }

        // imageUrl is a path inside the app's assets folder, loaded through Picasso's asset file
        // scheme.
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);


    }

    /**
     * Queries the biller about the number in phoneField before paying. The answer is only shown as
     * a message, and send() never checks whether verification happened or passed.
     */
    private void verify() {
        hideKeyboard();

        if (TextUtils.isEmpty(phoneField.getText())) {
            AlertedHelper.Alert("Phone Field is empty", this);
            return;
        }

        // The number is normalised with Util.internationalizeNumber here, while send() uses the
        // field text as typed.
        String custId = Util.internationalizeNumber(phoneField.getText().toString());

        alias = EtzModel.WalletAlias;
        String myAcc = Util.retriveStringData(this, "walletPhoneNumber");
        String myNum = Util.retriveStringData(this, "walletPhoneNumber");

        // The non-cancelable progress dialog is handed to the callback, where retry() reshows it
        // as pd.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        final WalletBillQueryPayload payload = new WalletBillQueryPayload(alias, myAcc, myNum, billerAlias, custId);
        String finalPayload = payload.toUrlRsaPayload();
        api.jsonReceiver(myNum, finalPayload).enqueue(new JsonResponseCallback(this, mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                new AlertDialog.Builder(PayWalletAirtelPostpaidDealer.this)
                        .setMessage(res.getStatusMessage())
                        .setPositiveButton("OK", null)
                        .show();
            }

            // Both failure handlers show a Retry/Proceed dialog instead of calling the superclass.
            // Proceed only closes the dialog and leaves the user free to pay.
            @SuppressLint("MissingSuperCall")
            @Override
            protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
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

            // A Retrofit Call can run only once, so clone() makes a fresh call with the same
            // request. Passing this reuses the same callback, so a further failure offers Retry
            // again.
            private void retry(Call<JsonResponse> call) {
                if (pd != null && !pd.isShowing()) pd.show();
                call.clone().enqueue(this);
            }
        });


    }

    /**
     * Builds the four-line confirmation text. For example, ("X", "0803", "1,000", "234") gives
     * "Biller - X", "Receiver's Mobile No - 0803", "Amount -  1,000" and "Account To Use - 234",
     * each on its own line.
     */
    public String composeConfirmationMessage(String billerName, String serviceId, String amount, String myAccount) {
        String number = "Receiver's Mobile No - " + serviceId;
        amount = "Amount -  " + amount;
        String biller = "Biller - " + billerName;
        String accName = "Account To Use - " + myAccount;
        return biller + "\n" + number + "\n" + amount + "\n" + accName;
    }

    private void send() {
        hideKeyboard();

        pin = pinField.getText().toString();

        // Checks run in order: empty fields, then a missing favourite name when saving is ticked,
        // then a PIN that is not 4 characters. The first failure shows an alert and nothing is
        // sent.
        if (!validateInputFields())
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText()))
            AlertedHelper.Alert("Please enter a name to save this favorite as.", this);
        else if (pin.length() != 4 || pin == null || pin.equals(""))
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        else {
            dbHelper = DBHand.getInstance(this);
            alias = EtzModel.WalletAlias;
            String myAccount = Util.retriveStringData(this, "walletPhoneNumber");
            String phoneNum = Util.retriveStringData(this, "walletPhoneNumber");

            // Kept in a field because the confirmation text, the payload and the favourite all use
            // it.
            serviceId = phoneField.getText().toString();
            String newamount = amountField.getText().toString();
            // The confirmation shows the formatted text, but the payload gets the bare digits:
            // "1,500" becomes "1500".
            String amount = newamount.replace(",", "");

            // The progress dialog is shown before the confirmation appears. Cancel dismisses it,
            // and OK hands it to the payment callback.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, serviceId, newamount, myAccount))
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                        public void onClick(DialogInterface dialog, int which) {


                            // The payload carries the wallet alias, the stored number as both
                            // account and sender, the amount without commas, the receiver, the
                            // biller alias, the PIN and type.
                            final WalletAirtelBillPaymentsPayload payload = new WalletAirtelBillPaymentsPayload(alias, myAccount, phoneNum, amount, serviceId, billerAlias, pin, type);
                            String finalPayload = payload.toUrlRsaPayload();

                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayWalletAirtelPostpaidDealer.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // Pattern gives day-month-year, then a 12-hour time with an
                                    // AM/PM marker.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());

                                    // Only onTransactionSuccess is overridden in this callback, so
                                    // only a successful payment is logged here, under the biller
                                    // name followed by " Utility".
                                    dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));
                                    // A favourite is created only after a successful payment,
                                    // keyed by sender number, biller alias, receiver and the
                                    // entered title.
                                    if (chkFaves.isChecked()) {
                                        WalletFaves.create(getApplicationContext(), new WalletFaves.Create.BILLER(phoneNum, billerAlias, serviceId, txtFavTitle.getText().toString()));
                                    }
                                    new AlertDialog.Builder(PayWalletAirtelPostpaidDealer.this).setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Returns to PayWalletBillsActivity and finishes
                                                    // this screen, so Back does not land on the
                                                    // filled-in form.
                                                    Intent intentBack = new Intent(PayWalletAirtelPostpaidDealer.this, PayWalletBillsActivity.class);
                                                    startActivity(intentBack);
                                                    finish();
                                                }
                                            })
                                            .show();

                                }
                            });
                        }
                    })
                    .show();
        }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks only that each field is non-empty; send() checks the PIN length separately.
     */
    public boolean validateInputFields() {
        if (TextUtils.isEmpty(phoneField.getText()) || TextUtils.isEmpty(amountField.getText()) || TextUtils.isEmpty(pinField.getText()))
            return false;
        return true;
    }

    /**
     * Runs Util.runUrl on its first argument off the main thread. The progress dialog and result
     * handling run on the UI thread before and after it.
     */
    private class UtilitiesAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return Util.runUrl(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PayWalletAirtelPostpaidDealer.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            response = s;
            super.onPostExecute(s);

            // StatusExtractor turns the raw response string into the message shown to the user.
            StatusExtractor statusExtractor = new StatusExtractor(PayWalletAirtelPostpaidDealer.this, s);
            String statusMessage = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            // dbHelper is assigned in send(), so it must have run before this point. The raw
            // response, not the extracted message, is stored.
            dbHelper.addTransaction(new Transactions(billerName + " Utility", date, response));


            new AlertDialog.Builder(PayWalletAirtelPostpaidDealer.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Success is a case-insensitive substring match on "success",
                            // "congrats" or "received". Any other response just goes back.
                            if (response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {

                                // The save-beneficiary prompt is offered only when
                                // checkUtilitiesBeneficiary returns true for the trimmed number.
                                if (dbHelper.checkUtilitiesBeneficiary(phoneField.getText().toString().trim())) {
                                    // Grouped as written, this holds when there is no ben_acc_no
                                    // extra, when the extra is empty and the response contains
                                    // "success", or when the response contains "congrats" or
                                    // "received" whatever the extra holds. For example, an extra
                                    // of "123" with a response of "received" still prompts.
                                    if (getIntent().getStringExtra("ben_acc_no") == null || (getIntent().getStringExtra("ben_acc_no").equals("") && response.toLowerCase().contains("success")) || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {
                                        mInflater = getLayoutInflater();
                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PayWalletAirtelPostpaidDealer.this);
                                        builder.setView(customView);

                                        builder.setTitle("Save this beneficiary? " + phoneField.getText().toString());

                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The name comes from the name_of_account_holder
                                                // field in the inflated layout. It is stored with
                                                // the trimmed number before the screen goes back.
                                                EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                                dbHelper.addUtility(new Utility(company, phoneField.getText().toString().trim(), ben_name.getText().toString()));

                                                onBackPressed();
                                            }
                                        });

                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Either choice leaves the screen through
                                                // onBackPressed.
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
                    })
                    .show();
        }
    }
}
