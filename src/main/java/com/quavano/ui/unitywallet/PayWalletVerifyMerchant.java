/*
 * Runs a two-step internet bill payment from the user's wallet. verify() queries the biller for
 * the entered customer ID, and send() pays only once that same ID has been verified. onCreate
 * builds the Retrofit Api and wires the buttons. It also uses the BillerAlias extra to choose
 * between a plan spinner for SMILE and a type spinner for other billers. A successful query shows
 * the amount, PIN, favourite and submit views and records verifiedId, which send() compares with
 * the current field, so an edited ID must be queried again. Both requests use
 * JsonResponseCallback, whose failure paths offer a retry of a cloned call or a return to
 * WalletMainActivity, while onUserInteraction and onResume share the application's timer flag to
 * send the user back to Login.
 */
package com.quavano.ui.unitywallet;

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
import android.view.LayoutInflater;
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
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletInternetBillQueryPayload;
import com.quavano.ui.retrofit.payloads.InternetPlans;
import com.quavano.ui.retrofit.payloads.WalletInternetBillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayWalletVerifyMerchant extends AppCompatActivity {

    /**
     * msgType is the type code sent with the query. verify() always reassigns it before building
     * the payload: "0" for SMILE, "1" or "0" for SPECTRANET according to spinnerPosition, and ""
     * for any other biller.
     */
    String pin, alias, accountType, scrambledPin, response, msgType, imageUrl, billerName, billerAlias, amount;
    String[] accountTypeSelectedValues;
    TextView lblElectricityDistro,txtFavTitle;
    ImageView imgDistro, imageNav, imageLogout;
    EditText amountField, merchantCodeField, pinField;
    /**
     * Holds the trimmed customer ID of the last query that came back as a success. It stays null
     * until then, so send() refuses to pay before any query has succeeded.
     */
    String verifiedId;
    LinearLayout favLayout;
    MethodsStore theStore;
    DBHand dbHelper;
    /**
     * Stays null until a SMILE query returns its plans. The bouquet listener checks for null, so
     * picking an entry in the placeholder list never changes the amount.
     */
    ArrayAdapter<InternetPlans> amountAdapter;
    Spinner accountSpinner, spinnerSpecType, bouquetType;
    LinearLayout accPinLayout;
    Button verifyButton, submitButton;
    LayoutInflater mInflater;
    ProgressDialog mProgressDialog;
    /**
     * Mirrors the type spinner's selection. Position 0 counts as no choice, which verify() rejects
     * for SPECTRANET.
     */
    int spinnerPosition;
    ArrayAdapter accountAdapter;
    /**
     * Backs accountAdapter. onResume rebuilds it with the single stored wallet number, so after a
     * resume the account spinner shows exactly one entry.
     */
    List<String> myAccounts = new ArrayList<String>();
    PayloadGenerator generator;
    String merchantCode;
    Api api;
    /**
     * The cancel button closes the logout dialog that this screen created most recently.
     */
    CustomDialog dialog = null;
    CheckBox chkFaves;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Every touch calls the application's touch() and clears the timer-finished flag, which is the
     * flag onResume reads when it decides whether to return to Login.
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
        // When the flag is set on return to this screen, the flag is reset, the stored apptoken is
        // removed and Login is started in a fresh task with the old task cleared.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayWalletVerifyMerchant.this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        /*fill the accounts*/
        myAccounts.clear();
        // The spinner shows the number in international form, while the payloads in verify() and
        // send() read the raw stored walletPhoneNumber.
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(PayWalletVerifyMerchant.this, "walletPhoneNumber")));
        // accountAdapter is created in onCreate, which always runs before the first onResume, so it is
        // never null here.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_verify_merchant);
        // Level.NONE means the interceptor logs nothing, even though it is attached to the client.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();
        // The connect, read and write timeouts are all 180 seconds. Retrofit consults converter
        // factories in the order they were added, so StringConverterFactory gets the first chance
        // at each type and Gson is used only for types it declines.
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
        // Clearing the title leaves just the back arrow, which sends the user back through
        // onBackPressed.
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
        // The adapter wraps myAccounts directly, so onResume can refill the list and call
        // notifyDataSetChanged without building a new adapter.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        merchantCodeField = (EditText) findViewById(R.id.intServ);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // send() later removes any commas from this field's text, so "1,500.00" is paid as
        // "1500.00", while the confirmation dialog still shows the text as typed.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        accPinLayout = (LinearLayout) findViewById(R.id.accPinLayout);
        favLayout= (LinearLayout) findViewById(R.id.favLayout);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        //setup logout
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        // Logout asks for confirmation first. OK marks loginStatus as loggedOut, starts Login in a
        // cleared task and finishes this screen, while Cancel only closes the dialog.
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button butOK = new Button(PayWalletVerifyMerchant.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.SaveStringData(PayWalletVerifyMerchant.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletVerifyMerchant.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                Button butCancel = new Button(PayWalletVerifyMerchant.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // The dialog is stored in the field before show(), because the Cancel listener
                // above runs later and reaches it through that field.
                dialog = new CustomDialog(PayWalletVerifyMerchant.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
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
        // URL, BillerName and BillerAlias come from the launching Intent. billerAlias is
        // dereferenced with equalsIgnoreCase below and in verify(), so the extra must be present.
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        //inflate other views
        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);

        //inflate Fave layout
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        //spectranet specs
        spinnerSpecType = (Spinner) findViewById(R.id.spinnerSpecType);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.spinnerSpecType, R.layout.spinner_center_item);
        adapter3.setDropDownViewResource(R.layout.spinner_center_item_new);
        spinnerSpecType.setAdapter(adapter3);
        // Position 1 gives msgType "1", position 2 gives "0", and anything else gives "". verify()
        // overwrites msgType before every query, so only spinnerPosition carries the choice
        // forward.
        spinnerSpecType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        spinnerPosition = position;
                        if(spinnerPosition==2){
                            msgType="0";
                            Log.v("Type",msgType);
                        }else if(spinnerPosition==1){
                            msgType="1";
                            Log.v("Type",msgType);
                        }else{
                            msgType="";
                            Log.v("Type",msgType);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Falls back to 0, the value verify() treats as no SPECTRANET type chosen.
                        spinnerPosition = 0;
                    }
                }
        );

        //internet plans
        bouquetType = (Spinner) findViewById(R.id.bouquetType);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this, R.array.bouquet_dummy_array, R.layout.spinner_center_item);
        adapter4.setDropDownViewResource(R.layout.spinner_center_item_new);
        bouquetType.setAdapter(adapter4);
        // The position indexes whichever adapter is current. Once the SMILE plans replace the
        // placeholder array, choosing the plan at index 2 copies that plan's getAmount() into
        // amountField.
        bouquetType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (amountAdapter != null) {
                            amount = amountAdapter.getItem(position).getAmount();
                            amountField.setText(amount);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );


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
        //set biller name
        lblElectricityDistro.setText(billerName);
    }

    /**
     * When no view has focus, nothing is hidden. HIDE_NOT_ALWAYS hides the keyboard unless it was
     * shown with SHOW_FORCED.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the five-line text for the payment confirmation dialog. send() passes the wallet
     * number both as the receiver's number and as the account, and passes the amount with its
     * commas.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String myAccount, String customerId) {
        String msg = "Biller - " + billerName + "\n" +
                "Receiver's Mobile No - " + phoneNum + "\n" +
                "Amount -  " + amount + "\n" +
                "Account To Use - " + myAccount + "\n" +
                "Meter Number - " + customerId;
        return msg;
    }

    private void verify() {
        hideKeyboard();

        // Each new verify hides the result views first, so the submit button stays unreachable
        // until this query succeeds.
        if (accPinLayout.getVisibility() == View.VISIBLE || amountField.getVisibility() == View.VISIBLE||favLayout.getVisibility() == View.VISIBLE) {
            amountField.setVisibility(View.GONE);
            accPinLayout.setVisibility(View.GONE);
            favLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }

        // An empty customer ID is checked first, then a SPECTRANET request with no type chosen.
        // Either one shows an alert and sends nothing.
        if (TextUtils.isEmpty(merchantCodeField.getText().toString().trim())) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (billerAlias.equalsIgnoreCase("SPECTRANET") && spinnerPosition == 0) {
            AlertHelper.Alert("Please select a Spectranet Type", this);
        } else {
            alias = EtzModel.WalletAlias;
            // The account and the number are both the stored walletPhoneNumber.
            String myAcc = Util.retriveStringData(PayWalletVerifyMerchant.this, "walletPhoneNumber");
            String myNum = Util.retriveStringData(PayWalletVerifyMerchant.this, "walletPhoneNumber");
            final String custId = merchantCodeField.getText().toString().trim();
            // msgType is rebuilt here from the biller and spinnerPosition: SPECTRANET at position
            // 1 sends "1", and at position 2 sends "0". The inner else repeats the earlier check
            // and returns before any progress dialog appears.
            if(billerAlias.equalsIgnoreCase("SMILE")){
                msgType="0";
            }else{
                msgType="";
            }
            if (billerAlias.equalsIgnoreCase("SPECTRANET")) {
                if (spinnerPosition == 1) {
                    msgType = "1";
                } else if (spinnerPosition == 2) {
                    msgType = "0";
                } else {
                    AlertHelper.Alert("Please select a Spectranet Type", this);
                    return;
                }
            }

            //query the customer details
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            WalletInternetBillQueryPayload payload = new WalletInternetBillQueryPayload(alias, myAcc, myNum, billerAlias, custId, msgType);
            // The request carries the wallet number and the string produced by toUrlRsaPayload.
            // JsonResponseCallback sends the reply to one of the three overrides below.
            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(PayWalletVerifyMerchant.this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                      // The result views are made visible before the response is parsed. They are
                      // hidden again if the customer details cannot be read.
                      mProgressDialog.dismiss();
                     amountField.setVisibility(View.VISIBLE);
                     accPinLayout.setVisibility(View.VISIBLE);
                     favLayout.setVisibility(View.VISIBLE);
                     submitButton.setVisibility(View.VISIBLE);
                     // verifiedId comes from custId, which was captured when the request was
                     // built, so text typed into the field while the call was pending is not what
                     // gets recorded.
                     verifiedId = custId;
                    String message = res.getStatusMessage();
                    if (billerAlias.equalsIgnoreCase("SMILE")) {
                        //first line holds the JSON array of plans
                        String[] myres = message.split("\n");
                        String head = myres[0];
                        Log.v("Response",head);
                        try {
                            pinField.setEnabled(true);
                            Gson gson = new Gson();
                            // A parse failure is only printed, so the placeholder list stays in
                            // bouquetType and the result views stay visible.
                            InternetPlans[] list = gson.fromJson(head, InternetPlans[].class);
                            amountAdapter = new ArrayAdapter<InternetPlans>(PayWalletVerifyMerchant.this, R.layout.spinner_center_item, list);
                            amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                            // The plans adapter replaces the placeholder, and the first plan is
                            // selected. The bouquet listener is what copies a plan's amount into
                            // amountField.
                            bouquetType.setAdapter(amountAdapter);
                            bouquetType.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String response = res.getStatusMessage();
                            // Other billers return a JSON object. A missing firstname, lastname,
                            // phone or amount key makes getString throw JSONException, which the
                            // catch below handles.
                            JSONObject jsonObject = new JSONObject(response);
                            final String firstName = jsonObject.getString("firstname");
                            final String lastName = jsonObject.getString("lastname");
                            final String phone = jsonObject.getString("phone");
                            final String amount = jsonObject.getString("amount");
                            amountField.setEnabled(true);
                            pinField.setEnabled(true);
                            //check if amount is more than 0
                            if (Double.parseDouble(amount.replace(",", "")) > 0){
                                amountField.setText(amount);
                                amountField.setEnabled(false);
                            }
                            Log.v("Amount",amount);
                            // The details dialog opens after the amount field has been set, so the
                            // user sees whether the amount is fixed.
                            messageDisplay("Response", firstName, lastName, phone, amount);
                        } catch (Exception e) {
                            e.printStackTrace();
                            amountField.setVisibility(View.GONE);
                            accPinLayout.setVisibility(View.GONE);
                            favLayout.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);
                            AlertHelper.Alert("Unable to read customer details. Please try again", PayWalletVerifyMerchant.this);
                        }
                    }
                }
                @SuppressLint("MissingSuperCall")
                @Override
                protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                    // Retry resends the same query, and Cancel goes back to WalletMainActivity and
                    // closes this screen.
                    mProgressDialog.dismiss();
                    new AlertDialog.Builder(PayWalletVerifyMerchant.this)
                            .setTitle("Response") .setMessage(res.getStatusMessage())
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry(call);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(PayWalletVerifyMerchant.this, WalletMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();

                }

                @SuppressLint("MissingSuperCall")
                @Override
                protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                    // A network failure offers the same Retry and Cancel choices as a failed
                    // transaction, but with a fixed connection message.
                    mProgressDialog.dismiss();
                    new AlertDialog.Builder(PayWalletVerifyMerchant.this)
                            .setTitle("Response") .setMessage("Please check your internet connection and try again later")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry(call);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(PayWalletVerifyMerchant.this, WalletMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }

                // A Retrofit Call can be executed only once, so the retry enqueues a clone with
                // this same callback. That resends the unchanged query, and its reply is handled
                // by the same three overrides.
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
     * Payment needs a non-empty customer ID, amount and PIN, and an ID equal to verifiedId. Any
     * failed check shows an alert and sends nothing.
     */
    private void send() {
        hideKeyboard();

        //validate all fields are in place
        pin = pinField.getText().toString();
        if (TextUtils.isEmpty(merchantCodeField.getText().toString().trim())) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (TextUtils.isEmpty(amountField.getText().toString().trim())) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (TextUtils.isEmpty(pinField.getText().toString().trim())) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (!merchantCodeField.getText().toString().trim().equals(verifiedId)) {
            AlertHelper.Alert("Please verify the customer id before paying", this);
        } else {
            alias = EtzModel.WalletAlias;
            String custId = merchantCodeField.getText().toString().trim();
            //get my account
            String myAcc = Util.retriveStringData(PayWalletVerifyMerchant.this, "walletPhoneNumber");
            String myNum = Util.retriveStringData(PayWalletVerifyMerchant.this, "walletPhoneNumber");
            // newamount keeps its commas for the confirmation text, while amount has them removed
            // for the payment payload.
            String newamount = amountField.getText().toString();
            final String amount= newamount.replace(",","");
            //confirmation of entries
            new android.app.AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, myNum, newamount
                            , myAcc, custId))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgressDialog = new ProgressDialog(PayWalletVerifyMerchant.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            // The payload bundles the wallet account and number, the comma-free
                            // amount, the verified customer ID, the biller alias and the PIN, and
                            // it is serialised the same way as the query.
                            WalletInternetBillPaymentsPayload payload = new WalletInternetBillPaymentsPayload(alias, myAcc, myNum, amount, custId, billerAlias, pin);
                            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(PayWalletVerifyMerchant.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // The server's status message is shown to the user. The
                                    // favourite is saved only when the user presses OK and the
                                    // checkbox is ticked.
                                    mProgressDialog.dismiss();
                                    new AlertDialog.Builder(PayWalletVerifyMerchant.this)
                                            .setTitle("Unity Wallet")
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if(chkFaves.isChecked()){
                                                        // The favourite records the wallet number, biller
                                                        // alias, customer ID and whatever text txtFavTitle
                                                        // holds at that moment.
                                                        WalletFaves.create(getApplicationContext(),new WalletFaves.Create.BILLER(myNum,billerAlias,custId,txtFavTitle.getText().toString()));
                                                    }
                                                    Intent intent = new Intent(PayWalletVerifyMerchant.this, WalletMainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }).show();
                                }

                                @SuppressLint("MissingSuperCall")
                                @Override
                                protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                                    // Retry resends the identical payment payload, PIN included.
                                    // Cancel returns to WalletMainActivity without paying.
                                    mProgressDialog.dismiss();
                                    new AlertDialog.Builder(PayWalletVerifyMerchant.this)
                                            .setTitle("Response")
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    retry(call);
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(PayWalletVerifyMerchant.this, WalletMainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .show();
                                }

                                @SuppressLint("MissingSuperCall")
                                @Override
                                protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                                    // Same choices as a failed transaction, with a fixed
                                    // connection message instead of the server's.
                                    mProgressDialog.dismiss();
                                    new AlertDialog.Builder(PayWalletVerifyMerchant.this)
                                            .setTitle("Response")
                                            .setMessage("Please check your internet connection and try again later")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    retry(call);
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(PayWalletVerifyMerchant.this, WalletMainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .show();
                                }

                                // As with the query, the clone resends exactly the same payment
                                // request through this callback.
                                private void retry(Call<JsonResponse> call) {

                                    if (pd != null && !pd.isShowing()) {
                                        pd.show();
                                    }
                                    call.clone().enqueue(this);
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Shows the queried customer's name, phone and amount in a dialog always titled Unity Wallet.
     * OK only closes it.
     */
    private void messageDisplay(String title, String firstName, String lastName, String phone, String amount) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Unity Wallet")
                .setMessage("First Name - " + firstName + "\n" +
                        "Last Name - " + lastName + "\n" +
                        "Phone Number - " + phone + "\n" +
                        "Amount - " + amount)
                .setPositiveButton("OK", null)
                .show();
    }
}
