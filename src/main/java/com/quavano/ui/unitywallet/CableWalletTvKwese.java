/*
 * Runs one wallet screen that pays a cable TV bill in two steps. verify sends the customer ID
 * typed in merchantCodeField to the gateway through api.jsonReceiver. A good reply carries a JSON
 * list of bouquet plans that fills the bouquetType spinner, and picking a plan copies its amount
 * into the locked amount field. Only then are the amount, PIN, favourite box and submit button
 * shown, and submit asks for confirmation before it sends the payment with the PIN. Both requests
 * share mProgressDialog and the same failure handling: retry a clone of the call, or cancel back
 * to WalletMainActivity.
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
import com.quavano.ui.retrofit.BouquetPlans;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletCableTVVerifyPayload;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CableWalletTvKwese extends AppCompatActivity {

    /**
     * Backs accountAdapter. onResume clears it and refills it with a single entry, the stored
     * wallet phone number in international form, so the account spinner shows exactly one choice.
     */
    List <String> myAccounts = new ArrayList<String>();
    Spinner accountSpinner;
    EditText merchantCodeField, pinField, amountField;
    Button verifyButton, submitButton;
    /**
     * Static, so it is reachable from the anonymous click listeners. It holds the logout
     * confirmation built by the logout icon's listener, and the cancel button closes it through
     * this field.
     */
    static CustomDialog dialog = null;
    ImageView imageNav, imageLogout;
    int spinnerPosition;
    ArrayAdapter accountAdapter;
    Spinner bouquetType;
    TextView lblElectricityDistro;
    LinearLayout accPinLayout, favLayout;
    CheckBox chkFaves;
    /**
     * Stays null until a verify request succeeds. The bouquetType listener checks for null so that
     * picks from the placeholder list built in onCreate never touch the amount.
     */
    ArrayAdapter<BouquetPlans> amountAdapter;
    String [] accountTypeSelectedValues;

    String accountType, alias, msgType, amount, response, merchantCode, pin, billerName, billerAlias, imageUrl, scrambledPin;
    MethodsStore theStore;
    PayloadGenerator generator;
    Api api;
    DBHand dbHelper;
    TextView txtFavTitle;
    ImageView imgDistro;
    ProgressDialog mProgressDialog;
    LayoutInflater mInflater;

    public Unity getApp()
    {
        return (Unity) getApplication();
    }

    /**
     * Every touch or key press restarts the application's inactivity timer and clears its finished
     * flag, so only a screen left idle reaches the timeout check in onResume.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        getApp().touch();
        getApp().setTimerFinished(false);
    }

    /**
     * Checks the session timeout each time the screen returns to the foreground, then rebuilds the
     * account list.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (getApp().isTimerFinished()) {

            // The timer is reset before the redirect, so the login screen does not start out
            // already timed out.
            getApp().touch();

            getApp().setTimerFinished(false);

            // once removed i have to log in again to access my account
            Util.removeStringData(CableWalletTvKwese.this, "apptoken");

            // Starting Login with NEW_TASK and CLEAR_TASK empties the task, so Back cannot return
            // to this payment screen after a timeout.
            Intent loginIntent = new Intent(CableWalletTvKwese.this, Login.class);

            // clear back stack
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(loginIntent);

        }

        // The wallet number is read again on every resume rather than once in onCreate.
        // notifyDataSetChanged must follow because the adapter wraps this same list object.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(CableWalletTvKwese.this, "walletPhoneNumber")));

        accountAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        // The static dialog must not outlive this activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_wallet_tv_kwese);

        // Level NONE makes the interceptor record nothing about requests or bodies, even though it
        // is attached to the client.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        new OkHttpClient.Builder().addInterceptor(logger).build();
        // Each of the connect, read and write timeouts is 180 seconds. Retrofit asks converter
        // factories in the order they are added, so StringConverterFactory gets the first chance
        // to handle a type and Gson handles the rest.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://payments.example/MobileGate/"))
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
        /**
         * Toolbar
         */
        Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /************************************************** Spinner below ******************************************************************/
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);

        // The adapter holds a reference to myAccounts rather than a copy, which is why onResume
        // can refill the list and then notify.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);


        merchantCodeField = (EditText) findViewById(R.id.intServ);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // The watcher is attached to the amount field, which sendCableTVFinal later reads with its
        // commas removed.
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

        // This icon acts as the logout control. Confirming saves loginStatus as loggedOut and
        // opens Login on a cleared task. Unlike the timeout path, it leaves the stored apptoken in
        // place.
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);

        imageLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Button butOK = new Button(CableWalletTvKwese.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Util.SaveStringData(CableWalletTvKwese.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(CableWalletTvKwese.this, Login.class);

                        // clear back stack
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);
                        finish();

                    }
                });
                Button butCancel = new Button(CableWalletTvKwese.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // The dialog is kept in the static field, so onDestroy can dismiss it if the
                // activity goes away while it is open.
                dialog = new CustomDialog(CableWalletTvKwese.this, "Acme Purse", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();

            }
        });

        submitButton = (Button) findViewById(R.id.btnSend);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendCableTVFinal();
            }

        });


        // URL, BillerName and BillerAlias must come from the launching intent. billerAlias is
        // later compared with equalsIgnoreCase and sent in both payloads.
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);

        imgDistro = (ImageView) findViewById(R.id.imgDistro);

        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        // Until verification succeeds, the spinner shows the placeholder bouquet_dummy_array.
        // verify then swaps in a BouquetPlans adapter.
        bouquetType = (Spinner) findViewById(R.id.bouquetType);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
                R.array.bouquet_dummy_array, R.layout.spinner_center_item);
        adapter4.setDropDownViewResource(R.layout.spinner_center_item_new);
        bouquetType.setAdapter(adapter4);
        bouquetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes amountAdapter, which is also the adapter the spinner now
                // shows, so position and plan match. For example, choosing the second plan copies
                // getAmount() of amountAdapter item 1 into amountField.
                if (amountAdapter != null) {
                    amount = amountAdapter.getItem(position).getAmount();
                    amountField.setText(amount);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Picasso.with(this).load("file:///android_asset/"+imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);

    }

    /**
     * Hides the soft keyboard only when some view has focus, because the window token comes from
     * that focused view.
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
     * Sends the customer ID for lookup. While a lookup is under way, the payment part of the form
     * stays hidden, so a stale amount or bouquet cannot be submitted for a new ID.
     */
    private void verify()
    {
        hideKeyboard();

        // A new verify collapses any form shown by an earlier success. The fields come back only
        // when this lookup succeeds.
        if(accPinLayout.getVisibility()== View.VISIBLE || amountField.getVisibility()==View.VISIBLE || favLayout.getVisibility()==View.VISIBLE)
        {
            amountField.setVisibility(View.GONE);
            accPinLayout.setVisibility(View.GONE);
            favLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }

        // An empty or all-blank customer ID stops here with an alert, and no request is sent.
        if(TextUtils.isEmpty(merchantCodeField.getText().toString().trim()))
        {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), CableWalletTvKwese.this);
            return;
        }
        else
        {
            alias = EtzModel.WalletAlias;
            String custId = merchantCodeField.getText().toString().trim();
            // The same stored wallet number serves as both the account and the phone number in the
            // payload. myNum is also the first argument of jsonReceiver.
            String myAcc = Util.retriveStringData(CableWalletTvKwese.this, "walletPhoneNumber");
            String myNum = Util.retriveStringData(CableWalletTvKwese.this, "walletPhoneNumber");
            String msgType = null;
            // The message type is "0" only for the one biller alias compared here, ignoring case.
            // For every other biller it stays null.
            if (billerAlias.equalsIgnoreCase("KWESETV")){
                msgType = "0";
            }

            mProgressDialog = new ProgressDialog(CableWalletTvKwese.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            // The loading dialog cannot be dismissed by the user. Each callback path dismisses it
            // itself.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            WalletCableTVVerifyPayload payload = new WalletCableTVVerifyPayload(alias, myAcc, myNum, billerAlias, custId, msgType);

            // The payload is converted with toUrlRsaPayload before sending. The callback receives
            // the activity and the progress dialog, and its overridden methods below handle each
            // outcome.
            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog){
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    mProgressDialog.dismiss();
                    // On success, the status message is itself a JSON object string whose bouquet
                    // key holds the list of plans.
                    String s = res.getStatusMessage();

                    try {
                        // The pin field is enabled here, after a good lookup, and the form is
                        // revealed before parsing. A JSONException therefore still leaves the
                        // fields visible, but with no plan list and no amount.
                        pinField.setEnabled(true);

                        amountField.setVisibility(View.VISIBLE);
                        accPinLayout.setVisibility(View.VISIBLE);
                        favLayout.setVisibility(View.VISIBLE);
                       submitButton.setVisibility(View.VISIBLE);

                            // the amount comes from the selected bouquet
                            amountField.setEnabled(false);

                            JSONObject jsonObj = null;

                            jsonObj = new JSONObject(s);

                            // getString on bouquet yields the array as text, and Gson then maps it
                            // to BouquetPlans objects. The spinner shows each plan through the
                            // adapter's default text, which is its toString.
                            String s1 = jsonObj.getString("bouquet");

                            Gson gson = new Gson();


                                BouquetPlans[] list = gson.fromJson(s1, BouquetPlans[].class);
                                amountAdapter = new ArrayAdapter<BouquetPlans>(CableWalletTvKwese.this, R.layout.spinner_center_item, list);
                                amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                                bouquetType.setAdapter(amountAdapter);
                                // Selecting the first plan lets the item listener copy that plan's
                                // amount into amountField, so the amount field is filled without
                                // any user action.
                                bouquetType.setSelection(0);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




                }

                @Override
                @SuppressLint("MissingSuperCall")
                protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                    mProgressDialog.dismiss();
                    new AlertDialog.Builder(CableWalletTvKwese.this)
                            .setTitle("Response")
                            .setMessage(res.getStatusMessage())
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    retry(call);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CableWalletTvKwese.this, WalletMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }

                @Override
                @SuppressLint("MissingSuperCall")
                protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                    mProgressDialog.dismiss();
                    new AlertDialog.Builder(CableWalletTvKwese.this)
                            .setTitle("Response")
                            .setMessage("Please check your internet connection and try again later")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    retry(call);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CableWalletTvKwese.this, WalletMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();

                }

                // A Retrofit Call can be executed only once, so retry enqueues a clone with this
                // same callback object. It first re-shows the callback's dialog if that is hidden.
                private void retry(Call<JsonResponse> call) {
                    if (pd != null && !pd.isShowing()) pd.show();
                    call.clone().enqueue(this);
                }
            });
        }
    } // end VERIFY() method


    /**
     * Builds the four-line text of the confirmation dialog. For example, a biller named Alpha,
     * amount 1,000, account 233200000000 and service ID 55 give "Biller - Alpha", "Amount -
     * 1,000", "Account To Use - 233200000000" and "Service ID - 55" on separate lines.
     */
    public String composeConfirmationMessage(String billerName, String amount, String myAccount, String serviceId ) {
        return "Biller - " + billerName + "\n"
                + "Amount -  " + amount + "\n"
                + "Account To Use - " + myAccount + "\n"
                + "Service ID - " + serviceId;
    }

    /**
     * Sends the payment after the user confirms. It reads the customer ID, amount and PIN now, so
     * any edits made after verification are the values sent.
     */
    private void sendCableTVFinal(){

        hideKeyboard();

        alias = EtzModel.WalletAlias;
        String custId = merchantCodeField.getText().toString().trim();
        // newamount keeps the shown formatting for the confirmation text. The payload gets the
        // amount with its commas removed, so 12,500 is sent as 12500.
        String newamount = amountField.getText().toString();
        String amount = newamount.replace(",","");
        String myAcc = Util.retriveStringData(CableWalletTvKwese.this, "walletPhoneNumber");
        String myNum = Util.retriveStringData(CableWalletTvKwese.this, "walletPhoneNumber");
        final String pin = pinField.getText().toString().trim();
        String type = null;
        // Uses the same message type rule as verify: "0" for the one compared alias, null for any
        // other.
        if (billerAlias.equalsIgnoreCase("KWESETV")){
            type = "0";
        }

        // A final copy of the type is needed because the anonymous listener below reads it.
        final String finalType = type;
        // Cancel only closes the dialog. Nothing is sent until OK is pressed.
        new AlertDialog.Builder(CableWalletTvKwese.this)
                .setTitle(getResources().getString(R.string.confirmation_entries))
                .setMessage(composeConfirmationMessage(billerName, newamount, myAcc, custId))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mProgressDialog = new ProgressDialog(CableWalletTvKwese.this);
                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        // Unlike the lookup payload, this one also carries the amount and the PIN.
                        WalletCableTVSendPayload payload = new WalletCableTVSendPayload(alias, amount, myAcc, myNum, billerAlias, custId, finalType, pin);

                        api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(CableWalletTvKwese.this, mProgressDialog){
                            @Override
                            protected void onTransactionSuccess(JsonResponse res) {
                                mProgressDialog.dismiss();

                                //RESPONSE FROM RETROFIT...
                               new AlertDialog.Builder(CableWalletTvKwese.this)
                                       .setTitle("Acme Purse")
                                       .setMessage(res.getStatusMessage())
                                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The favourite is saved only when the box is checked, and
                                        // only after the user acknowledges the success message. It
                                        // stores the wallet number, biller alias, customer ID and
                                        // the text of txtFavTitle.
                                        if (chkFaves.isChecked()){
                                            WalletFaves.create(getApplicationContext(), new WalletFaves.Create.BILLER(myNum, billerAlias, custId, txtFavTitle.getText().toString()));
                                        }

                                        // Whether or not a favourite was saved, the flow ends by
                                        // opening WalletMainActivity and finishing this screen.
                                        Intent intent = new Intent(CableWalletTvKwese.this, WalletMainActivity.class);
                                        startActivity(intent);
                                        finish();

                                    }
                                }).show();

                            }

                            @Override
                            @SuppressLint("MissingSuperCall")
                            protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                                mProgressDialog.dismiss();
                                new AlertDialog.Builder(CableWalletTvKwese.this)
                                        .setTitle("Response")
                                        .setMessage(res.getStatusMessage())
                                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                retry(call);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(CableWalletTvKwese.this, WalletMainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show();
                            }

                            @Override
                            @SuppressLint("MissingSuperCall")
                            protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                                mProgressDialog.dismiss();
                                new AlertDialog.Builder(CableWalletTvKwese.this)
                                        .setTitle("Response")
                                        .setMessage("Please check your internet connection and try again later")
                                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                retry(call);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(CableWalletTvKwese.this, WalletMainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show();

                            }

                            // Resends a clone of the payment call with this same callback object,
                            // and re-shows the callback's dialog first if it is hidden.
                            private void retry(Call<JsonResponse> call) {
                                if (pd != null && !pd.isShowing()) pd.show();
                                call.clone().enqueue(this);
                            }
                        });



                    }
                }).show();
    }

}
