/*
 * Pays an internet biller from one of the customer's stored accounts in two network steps, both
 * through the Api instance built in onCreate. verify() sends a query for the typed customer id; on
 * success it reveals the amount, PIN, favourite and send views and stores the id in verifiedId.
 * send() refuses to pay unless the field still holds that id, then confirms the details and posts
 * the payment. A plan-list response fills the bouquet spinner, whose selection writes the plan
 * amount into the amount field; other billers return a JSON object shown in a dialog. Both steps
 * share failure(), which can retry a clone of the failed call.
 */
package com.quavano.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.InternetBillPaymentsPayload;
import com.quavano.ui.retrofit.payloads.InternetBillQueryPayload;
import com.quavano.ui.retrofit.payloads.InternetPlans;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Internet biller payment from a bank account: the customer id is verified first (BILLQUERY), then
 * the bill is paid (BILL). SMILE returns a plan list; SPECTRANET needs a type.
 */
public class PayVerifyMerchant extends AppCompatActivity {

    /**
     * Shared between verify, send and their callbacks: alias is the selected account label, and
     * msgType is set by the last verify.
     */
    String pin, alias, msgType, imageUrl, billerName, billerAlias, amount;
    TextView lblElectricityDistro;
    EditText txtFavTitle;
    ImageView imgDistro, imageNav;
    EditText amountField, merchantCodeField, pinField;
    LinearLayout favLayout, accPinLayout;
    /**
     * Stays null until a plan list has been parsed, so the bouquet listener ignores selections
     * made on the placeholder entries.
     */
    ArrayAdapter<InternetPlans> amountAdapter;
    Spinner accountSpinner, spinnerSpecType, bouquetType;
    Button verifyButton, submitButton;
    ProgressDialog mProgressDialog;
    /**
     * Index chosen in the type spinner; 0 is treated as no type chosen when the biller needs one.
     */
    int spinnerPosition;
    ArrayAdapter accountAdapter;
    /**
     * Backing list of accountAdapter; onResume empties and refills it in place, so the adapter
     * always sees the same list object.
     */
    List<String> myAccounts = new ArrayList<String>();
    Api api;
    CheckBox chkFaves;
    /**
     * Set only when a query succeeds, and compared by send before any payment.
     */
    String verifiedId;

    public Unity getApp() {
        return (Unity) getApplication();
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
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayVerifyMerchant.this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        /*fill the accounts*/
        myAccounts.clear();
        // Requires "accSize" to hold a number; for example "2" loads the entries stored under acc0
        // and acc1.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }
        // The adapter wraps myAccounts itself, so a notify is enough to redraw the spinner after
        // the refill.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payverifymerchant);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but logs nothing from requests or
        // responses.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        // The base address goes through Util.gatewayUrl, and all three timeouts are 180 seconds to
        // allow slow gateway replies.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Util.gatewayUrl("https://payments.example/MobileGate/"))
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

        Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                onBackPressed();
            }
        });

        //inflate tvs
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // Bound while myAccounts is still empty; onResume, which runs after onCreate, fills it.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        merchantCodeField = (EditText) findViewById(R.id.intServ);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        accPinLayout = (LinearLayout) findViewById(R.id.accPinLayout);
        favLayout = (LinearLayout) findViewById(R.id.favLayout);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayVerifyMerchant.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        //send button
        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        Intent intent = getIntent();
        // BillerAlias must be present, because it is compared with equalsIgnoreCase below without
        // a null check.
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);

        //inflate Fave layout
        txtFavTitle = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        //spectranet specs
        spinnerSpecType = (Spinner) findViewById(R.id.spinnerSpecType);
        // The type choices come from a resource array; only the position is kept and turned into
        // msgType by verify.
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.spinnerSpecType, R.layout.spinner_center_item);
        adapter3.setDropDownViewResource(R.layout.spinner_center_item_new);
        spinnerSpecType.setAdapter(adapter3);
        spinnerSpecType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spinnerPosition = 0;
            }
        });

        //internet plans
        bouquetType = (Spinner) findViewById(R.id.bouquetType);
        // Starts with placeholder entries; verify replaces this adapter with the parsed plans for
        // the plan-list biller.
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this, R.array.bouquet_dummy_array, R.layout.spinner_center_item);
        adapter4.setDropDownViewResource(R.layout.spinner_center_item_new);
        bouquetType.setAdapter(adapter4);
        bouquetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (amountAdapter != null) {
                    // The plan at the chosen position sets both the amount field and the amount
                    // field of this class, overwriting anything typed.
                    amount = amountAdapter.getItem(position).getAmount();
                    amountField.setText(amount);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //bouquets
        if (billerAlias.equalsIgnoreCase("SMILE")) {
            bouquetType.setVisibility(View.VISIBLE);
            spinnerSpecType.setVisibility(View.GONE);
        } else {
            bouquetType.setVisibility(View.GONE);
            spinnerSpecType.setVisibility(View.VISIBLE);
        }

        //load biller logo
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the text for send's confirmation dialog; send passes the stored phone number and the
     * amount exactly as typed, commas included.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String myAccount, String customerId) {
        return "Biller - " + billerName + "\n" +
                "Receiver's Mobile No - " + phoneNum + "\n" +
                "Amount -  " + amount + "\n" +
                "Account To Use - " + myAccount + "\n" +
                "Customer Id - " + customerId;
    }

    /**
     * Finishing after the start keeps this payment screen off the back stack once the customer
     * leaves it.
     */
    private void backToBills() {
        Intent intent = new Intent(PayVerifyMerchant.this, PayBillsActivity.class);
        startActivity(intent);
        finish();
    }

    private void verify() {
        hideKeyboard();

        // A new query hides the amount, PIN, favourite and send views until it succeeds.
        amountField.setVisibility(View.GONE);
        accPinLayout.setVisibility(View.GONE);
        favLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        // An empty id, or a missing type for the typed biller, stops here with an alert and no
        // request; the paying views stay hidden.
        if (TextUtils.isEmpty(merchantCodeField.getText().toString().trim())) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (billerAlias.equalsIgnoreCase("SPECTRANET") && spinnerPosition == 0) {
            AlertHelper.Alert("Please select a Spectranet Type", this);
        } else {
            // Returning before the progress dialog is created means no request is sent when the
            // account list is empty.
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayVerifyMerchant.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            // The text after the first six characters of the label is sent as the account part, so
            // every label must be at least six characters long.
            String myAcc = alias.substring(6);
            String myNum = Util.retriveStringData(PayVerifyMerchant.this, "phonenumber");
            final String custId = merchantCodeField.getText().toString().trim();
            // SMILE sends "0", SPECTRANET "1" or "0" by type, other billers "".
            if (billerAlias.equalsIgnoreCase("SMILE")) {
                msgType = "0";
            } else if (billerAlias.equalsIgnoreCase("SPECTRANET")) {
                msgType = spinnerPosition == 1 ? "1" : "0";
            } else {
                msgType = "";
            }

            // Not cancellable, so the customer cannot act on the screen while the query is in
            // flight; the dialog is handed to the callback.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The payload is encoded by toUrlRsaPayload and sent together with the stored phone
            // number.
            InternetBillQueryPayload payload = new InternetBillQueryPayload(alias, myAcc, myNum, billerAlias, custId, msgType);
            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(PayVerifyMerchant.this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    amountField.setVisibility(View.VISIBLE);
                    accPinLayout.setVisibility(View.VISIBLE);
                    favLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    // Stores the id captured when the query was sent, not the field's current
                    // text, so an edit made during the call still fails send's check.
                    verifiedId = custId;
                    String message = res.getStatusMessage();
                    if (billerAlias.equalsIgnoreCase("SMILE")) {
                        //first line holds the JSON array of plans
                        String head = message.split("\n")[0];
                        Log.v("Response", head);
                        try {
                            InternetPlans[] list = new Gson().fromJson(head, InternetPlans[].class);
                            // Replaces the placeholder adapter, so the bouquet listener now reads
                            // amounts from these plans.
                            amountAdapter = new ArrayAdapter<InternetPlans>(PayVerifyMerchant.this, R.layout.spinner_center_item, list);
                            amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                            bouquetType.setAdapter(amountAdapter);
                            bouquetType.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Any missing key among the four throws JSONException into the catch
                            // below, so no details dialog appears.
                            JSONObject jsonObject = new JSONObject(message);
                            String firstName = jsonObject.getString("firstname");
                            String lastName = jsonObject.getString("lastname");
                            String phone = jsonObject.getString("phone");
                            String amount = jsonObject.getString("amount");
                            // The field is re-enabled first so a lock from an earlier query does
                            // not carry over; "1,500.00" becomes 1500.0, which is above 0, so the
                            // field is filled and locked, while "0.00" leaves it editable for the
                            // customer.
                            amountField.setEnabled(true);
                            if (Double.parseDouble(amount.replace(",", "")) > 0) {
                                amountField.setText(amount);
                                amountField.setEnabled(false);
                            }
                            messageDisplay(firstName, lastName, phone, amount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Failure is handled entirely through failure() without calling the superclass,
                // which the lint suppression allows.
                @SuppressLint("MissingSuperCall")
                @Override
                protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                    failure(call, res.getStatusMessage(), this);
                }

                @SuppressLint("MissingSuperCall")
                @Override
                protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                    // Network errors get a fixed message but the same retry-or-cancel choice as
                    // gateway failures.
                    failure(call, "Please check your internet connection and try again later", this);
                }
            });
        }
    }

    /**
     * A failed query or payment offers a retry of the same call, or a return to the bills screen.
     */
    private void failure(final Call<JsonResponse> call, String message, final JsonResponseCallback callback) {
        // Serves both verify and send; the callback passed in is reused on retry, so a retried
        // call succeeds or fails through the same handlers.
        new AlertDialog.Builder(PayVerifyMerchant.this)
                .setTitle("Response").setMessage(message)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the dialog currently stored in mProgressDialog, which is the one
                        // the callback was built with unless another request has started since.
                        mProgressDialog.show();
                        // A Retrofit Call can be executed only once, so the retry enqueues a clone
                        // of it.
                        call.clone().enqueue(callback);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToBills();
                    }
                })
                .show();
    }

    /**
     * Checks run in order: required fields, favourite name, verified id, PIN length, then account
     * selection; the first failure shows its alert and stops.
     */
    private void send() {
        hideKeyboard();
        pin = pinField.getText().toString();
        if (TextUtils.isEmpty(merchantCodeField.getText().toString().trim())
                || TextUtils.isEmpty(amountField.getText().toString().trim())
                || TextUtils.isEmpty(pin.trim())) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as", this);
        } else if (!merchantCodeField.getText().toString().trim().equals(verifiedId)) {
            AlertHelper.Alert("Please verify the customer id before paying", this);
        } else if (pin.length() != 4) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        } else {
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayVerifyMerchant.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            final String custId = merchantCodeField.getText().toString().trim();
            final String myAcc = alias.substring(6);
            final String myNum = Util.retriveStringData(PayVerifyMerchant.this, "phonenumber");
            String newamount = amountField.getText().toString();
            // The display keeps the commas and the payload drops them: "2,500" is shown, "2500" is
            // sent.
            final String amount = newamount.replace(",", "");
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, myNum, newamount, alias, custId))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh dialog replaces the one from verify, and failure() uses this
                            // one on a retry.
                            mProgressDialog = new ProgressDialog(PayVerifyMerchant.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            InternetBillPaymentsPayload payload = new InternetBillPaymentsPayload(alias, myAcc, myNum, amount, custId, billerAlias, pin);
                            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(PayVerifyMerchant.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // Day-month-year with 12-hour time and an AM/PM marker; this
                                    // string is the date stored with the transaction.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());
                                    // The local record holds the gateway's status message and is
                                    // written only after a successful payment.
                                    new DBHand(PayVerifyMerchant.this).addTransaction(new Transactions("Pay " + billerName, date, res.getStatusMessage()));
                                    if (chkFaves.isChecked()) {
                                        // The favourite is saved only after the payment succeeds,
                                        // with the phone, biller alias, customer id and chosen
                                        // title.
                                        Faves.create(getApplicationContext(), new Faves.Create.BILLER(myNum, billerAlias, custId, txtFavTitle.getText().toString()));
                                    }
                                    new AlertDialog.Builder(PayVerifyMerchant.this)
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Leaving goes through backToBills, so this screen
                                                    // is finished after a completed payment.
                                                    backToBills();
                                                }
                                            }).show();
                                }

                                @SuppressLint("MissingSuperCall")
                                @Override
                                protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                                    failure(call, res.getStatusMessage(), this);
                                }

                                @SuppressLint("MissingSuperCall")
                                @Override
                                protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                                    failure(call, "Please check your internet connection and try again later", this);
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Shows the customer details from a successful query; the amount appears as received, commas
     * included.
     */
    private void messageDisplay(String firstName, String lastName, String phone, String amount) {
        new AlertDialog.Builder(this)
                .setTitle("Unity Mobile")
                .setMessage("First Name - " + firstName + "\n" +
                        "Last Name - " + lastName + "\n" +
                        "Phone Number - " + phone + "\n" +
                        "Amount - " + amount)
                .setPositiveButton("OK", null)
                .show();
    }
}
