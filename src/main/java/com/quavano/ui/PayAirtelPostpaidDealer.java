/*
 * Runs the screen for paying a postpaid or dealer bill. onCreate builds the Retrofit Api client,
 * wires the views and reads the biller details from the launching Intent. onResume logs the user
 * out after an idle timeout and reloads the saved account list into the spinner. verify sends a
 * bill query for the typed number. send checks the inputs, asks for confirmation, then posts an
 * encrypted payment payload; on success it logs the transaction and can save a favorite.
 * UtilitiesAsyncTask is a separate path that runs a URL request and may offer to save the number
 * as a beneficiary.
 */
package com.quavano.ui;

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
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.db.Utility;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.AirtelBillPaymentsPayload;
import com.quavano.ui.retrofit.payloads.BillQueryPayload;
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Works through instance fields that are shared between the click handlers and the callbacks.
 * alias, serviceId and billerAlias are set in verify, send or onCreate and read later inside
 * anonymous callbacks.
 */
public class PayAirtelPostpaidDealer extends ActionBarActivity {
    /**
     * Casts the Application to Unity, which holds the idle timer that onUserInteraction and
     * onResume use.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Every touch or key press resets the idle timer and clears its finished flag, so active use
     * never triggers the logout in onResume.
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
        // If the idle timer ran out while the screen was in the background, the stored apptoken is
        // removed and Login is started with NEW_TASK and CLEAR_TASK, so Back cannot return to this
        // screen.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayAirtelPostpaidDealer.this, "apptoken");
            Intent i = new Intent(PayAirtelPostpaidDealer.this, Login.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        // Reloads myAccounts on every resume, including the first one after onCreate, so accounts
        // changed elsewhere show up. The stored accSize must parse as an integer, otherwise
        // parseInt throws NumberFormatException. For example, accSize "2" reads acc0 and acc1.
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));

        }
        // accountAdapter holds the same myAccounts list by reference, so refilling the list and
        // notifying the adapter is enough to update the spinner.
        accountAdapter.notifyDataSetChanged();
    }

    MethodsStore theStore;
    /**
     * Stays 0 for ordinary postpaid billers. It is set to 1 in onCreate for the dealer biller and
     * is passed into AirtelBillPaymentsPayload.
     */
    int type = 0;
    DBHand dbHelper;
    String imageUrl, billerName, response, pin, amount, serviceId, accountType, scrambledPin, company, alias, billerAlias;
    String[] accountTypeSelectedValues;
    String[] companySelectedValues;
    TextView lblElectricityDistro, header, txtFavTitle;
    ImageView imgDistro, imageNav;
    EditText phoneField, pinField, amountField;
    Button submitButton;
    ProgressDialog mProgressDialog;
    LayoutInflater mInflater;
    CheckBox selfCheck, chkFaves;
    Spinner accountSpinner;
    ArrayAdapter accountAdapter;
    PayloadGenerator generator;
    /**
     * Holds the account strings read from acc0 to acc(accSize-1) and backs the account spinner.
     */
    List<String> myAccounts = new ArrayList<>();
    Api api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_airtel_pspd_dealer);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();
        // Retrofit asks the converter factories in the order they were added, so
        // StringConverterFactory gets the first chance before Gson. The client used here allows
        // 180 seconds each for connect, read and write, and logs full request and response bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.paygate.example/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build()
                )
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // Clears the default activity title, because the screen shows its own header and biller
        // label.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayAirtelPostpaidDealer.this.onBackPressed();
            }
        });

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);

        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);


        header = (TextView) findViewById(R.id.headerBill);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // Because of this watcher, the amount field may show commas. send strips them before
        // building the payload.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        phoneField = (EditText) findViewById(R.id.phone_number);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayAirtelPostpaidDealer.this, NavigationActivity.class);
                startActivity(intentNav);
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

        // Checking the box fills the phone field with the user's stored phonenumber. Unchecking it
        // empties the field.
        selfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                String s = Util.retriveStringData(PayAirtelPostpaidDealer.this, "phonenumber");
                phoneField.setText(isChecked ? s : "");
            }
        });

        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });

        Intent intent = getIntent();

        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        // billerName must be present in the Intent, otherwise equals throws. Only the dealer
        // biller switches type to 1 and relabels the hint and header.
        if (billerName.equals("AIRTEL DEALER")) {
            type = 1;
            phoneField.setHint("Dealer's Number");
            header.setText("Dealer Bill");
        }

        // The URL extra is a path inside the app's assets folder, not a remote address.
        Picasso.with(this).load("file:///android_asset/" + imageUrl).
                into(imgDistro);
        lblElectricityDistro.setText(billerName);

    }

    /**
     * Only acts when a view has focus, since the window token comes from that focused view.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Queries the bill for the entered number before paying. It always uses the first stored
     * account (acc0), not the spinner selection.
     */
    private void verify() {
        hideKeyboard();
        if (TextUtils.isEmpty(phoneField.getText())) {
            AlertHelper.Alert("Phone field is empty", this);
        } else {
            String custId = phoneField.getText().toString();
            alias = Util.retriveStringData(this, "acc0");
            // The account number is taken as everything after the first six characters of the
            // alias. For example, "ABCDEF1234567890" gives "1234567890". An alias shorter than six
            // characters throws StringIndexOutOfBoundsException.
            String myAcc = alias.substring(6);
            String myNum = Util.retriveStringData(this, "phonenumber");

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog
                    .setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            BillQueryPayload payload = new BillQueryPayload(alias, myAcc, myNum, billerAlias, custId);
            // The request is keyed by the user's own stored phone number. The payload is
            // serialized through toUrlRsaPayload, and the progress dialog is handed to the
            // callback.
            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    new AlertDialog.Builder(PayAirtelPostpaidDealer.this)
                            .setMessage(res.getStatusMessage())
                            .setPositiveButton("OK", null)
                            .show();
                }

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
                            }).setNegativeButton("Proceed", null)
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
                            }).setNegativeButton("Proceed", null)
                            .show();
                }

                // A Retrofit Call can be executed only once, so the call is cloned. The clone is
                // enqueued with this same callback, so its result returns to these same success
                // and failure handlers.
                private void retry(Call<JsonResponse> call) {
                    if (pd != null && !pd.isShowing()) pd.show();
                    call.clone().enqueue(this);
                }
            });
        }
    }

    /**
     * Builds the four-line text shown in the confirmation dialog. The amount passed in is the
     * displayed one, commas included.
     */
    public String composeConfirmationMessage(String billerName, String serviceId, String amount, String alias) {
        String message =
                "Biller - " + billerName +
                        "\nReceiver's Mobile No - " + serviceId +
                        "\nAmount -  " + amount +
                        "\nAccount To Use - " + alias;
        return message;
    }

    /**
     * Checks run in this order: empty fields, a favorite ticked without a name, then PIN length.
     * Only when all pass is the user asked to confirm before anything is sent.
     */
    private void send() {
        hideKeyboard();
        pin = pinField.getText().toString();

        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as.",this);
        } else {

            // The PIN only has to be exactly four characters long. Its content is not checked for
            // digits.
            if ((pin.length() == 4) && (pin != null) && !(pin.equals(""))) {


                dbHelper = DBHand.getInstance(this);
                if (accountSpinner.getSelectedItem() == null) {
                    AlertHelper.Alert("Please select an account to use", PayAirtelPostpaidDealer.this);
                    return;
                }
                alias = accountSpinner.getSelectedItem().toString();
                final String myAccount = alias.substring(6);
                final String phoneNum = Util.retriveStringData(this, "phonenumber");
                serviceId = phoneField.getText().toString();

                String newamount = amountField.getText().toString();
                // The payload gets the amount without commas, so a displayed "1,500" is sent as
                // "1500".
                final String amount = newamount.replace(",", "");
                // OK hands the progress dialog to the request callback, which shows it.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog
                        .setMessage(getResources().getString(R.string.progress_dialog_loading));
                mProgressDialog.setCancelable(false);

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.confirmation_entries))
                        .setMessage(composeConfirmationMessage(billerName, serviceId, newamount, alias))
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressDialog.dismiss();
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Bundles the account, the user's number, the amount, the
                                // receiver's number, the biller alias, the PIN and type into a
                                // single payload object.
                                AirtelBillPaymentsPayload payload = new AirtelBillPaymentsPayload(alias, myAccount, phoneNum, amount, serviceId, billerAlias, pin, type);

                                String finalPayload = payload.toUrlRsaPayload();

                                // Only the success case is overridden here, so failures are
                                // handled by JsonResponseCallback itself.
                                api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayAirtelPostpaidDealer.this, mProgressDialog) {
                                    @Override
                                    protected void onTransactionSuccess(JsonResponse res) {
                                        // The timestamp is formatted as day-month-year with a
                                        // 12-hour clock and an AM/PM marker. It is stored with the
                                        // server's status message under the label billerName + "
                                        // Utility".
                                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                        String date = df.format(Calendar.getInstance().getTime());

                                        dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));

                                        // The favorite is saved only after the payment succeeds,
                                        // using the name typed in the title field.
                                        if (chkFaves.isChecked()) {
                                            Faves.create(getApplicationContext(), new Faves.Create.BILLER(phoneNum, billerAlias, serviceId, txtFavTitle.getText().toString()));
                                        }

                                        new AlertDialog.Builder(PayAirtelPostpaidDealer.this)
                                                .setMessage(res.getStatusMessage())
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // After the user accepts the result,
                                                        // PayBillsActivity is opened and this screen is
                                                        // finished, so Back does not reopen the filled-in
                                                        // form.
                                                        Intent intentBack = new Intent(PayAirtelPostpaidDealer.this, PayBillsActivity.class);
                                                        startActivity(intentBack);
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                });

                            }
                        }).show();

            } else {
                AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
            }
        }
    }

    /**
     * Checks only that the phone, amount and PIN fields are not empty. Format and length are left
     * to send.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(phoneField.getText()) || TextUtils.isEmpty(amountField.getText())
                || TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;

    }

    /**
     * Runs a GET through Util.runUrl on a background thread. The progress dialog is shown in
     * onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private class UtilitiesAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return Util.runUrl(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(PayAirtelPostpaidDealer.this);
            mProgressDialog
                    .setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {

            // The raw response is kept in a field because the OK handler reads it later, after
            // this method has returned.
            response = s;
            super.onPostExecute(s);

            StatusExtractor statusExtractor = new StatusExtractor(PayAirtelPostpaidDealer.this, s);
            String statusMessage = statusExtractor.getStatusMessage();


            mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            // dbHelper is assigned only in send, so this step relies on send having reached its
            // confirmation stage first. The whole raw response is logged, not the extracted status
            // message.
            dbHelper.addTransaction(new Transactions(billerName + " Utility", date,
                    response));

            new AlertDialog.Builder(PayAirtelPostpaidDealer.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Success is judged by a case-insensitive search for "success",
                            // "congrats" or "received" in the raw response. Any other response
                            // just goes back.
                            if (response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") ||
                                    response.toLowerCase().contains("received")) {

                                // Only numbers for which checkUtilitiesBeneficiary returns true go
                                // on to the save prompt. Others just go back.
                                if (dbHelper.checkUtilitiesBeneficiary(phoneField.getText().toString().trim())) {
                                    // Given the keyword check above, this is true only when the
                                    // response contains "success" but neither "congrats" nor
                                    // "received", and ben_acc_no is non-empty. For example,
                                    // "Payment success" with ben_acc_no "123" goes back, while the
                                    // same case with "received" in the text shows the save dialog.
                                    if (getIntent().getStringExtra("ben_acc_no") != null
                                            && (!getIntent().getStringExtra("ben_acc_no").equals("")
                                            || !response.toLowerCase().contains("success"))
                                            && !response.toLowerCase().contains("congrats")
                                            && !response.toLowerCase().contains("received")) {
                                        onBackPressed();
                                    } else {

                                        mInflater = getLayoutInflater();
                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(PayAirtelPostpaidDealer.this);
                                        builder.setView(customView);
                                        builder.setTitle("Save this beneficiary? " + phoneField.getText().toString());
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // The name is read from the inflated custom view,
                                                // found through the dialog that was clicked.
                                                EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);

                                                // Saves the trimmed phone number with the company
                                                // field and the typed name, then leaves the screen
                                                // whether or not anything was typed.
                                                dbHelper.addUtility(new Utility(company,
                                                        phoneField.getText().toString().trim(), ben_name.getText().toString()));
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

                                } else
                                    onBackPressed();
                            } else
                                onBackPressed();


                        }
                    }).show();
        }

    }


}
