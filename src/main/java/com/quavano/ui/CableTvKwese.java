/*
 * Lets a user pay a cable TV bill in two network steps: verify a customer ID to fetch the
 * available bouquets, then confirm and send a payment from a saved account. onCreate builds the
 * Retrofit Api client and wires the views. verify() posts a CableTVVerifyPayload and, on success,
 * fills the bouquet spinner and reveals the amount, account, PIN, favourite and send controls.
 * sendCableTVFinal() shows a confirmation dialog and only on OK posts a CableTVSendPayload,
 * sharing the same endpoint, progress dialog field and retry/cancel dialogs. onResume reloads the
 * account list from stored strings and sends the user to Login once the app's inactivity timer has
 * finished.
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
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.BouquetPlans;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.CableTVSendPayload;
import com.quavano.ui.retrofit.payloads.CableTVVerifyPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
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

public class CableTvKwese extends AppCompatActivity {
    ImageView imageNav;
    EditText merchantCodeField;
    EditText pinField;
    EditText amountField;
    LayoutInflater mInflater;
    TextView lblElectricityDistro;
    TextView txtFavTitle;
    ImageView imgDistro;
    String response;
    String billerName;
    String  billerAlias;
    Api api;
    ProgressDialog mProgressDialog;
    Button verifyButton, submitButton;
    /**
     * verify() hides these two layouts, the amount field and the send button together, and shows
     * them again together after a successful lookup.
     */
    LinearLayout  accPinLayout , favLayout;
    ArrayAdapter accountAdapter;
    /**
     * Null until a verify call succeeds; the bouquet listener relies on that null to ignore
     * selections among the placeholder entries.
     */
    ArrayAdapter<BouquetPlans> amountAdapter;
    String[] accountTypeSelectedValues;
    PayloadGenerator generator;
    DBHand dbHelper;
    MethodsStore theStore;
    /**
     * These are shared between dialogs and callbacks. alias is overwritten by both verify(), which
     * uses the first stored account, and sendCableTVFinal(), which uses the spinner selection. The
     * send path uses local finals named amount and pin rather than these fields.
     */
    String accountType, msgType,  alias , merchantCode,  amount, pin , scrambledPin, imageUrl;
    int spinnerPosition;
    Spinner accountSpinner, bouquetType;
    CheckBox chkFaves;

    /**
     * Backs accountAdapter, which holds this same list object, so onResume clears and refills it
     * in place and then notifies the adapter instead of building a new one.
     */
    List<String> myAccounts = new ArrayList<String>();


    /**
     * Casts the Application object, so the manifest's application class has to be Unity or this
     * throws ClassCastException.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Any touch or key event calls touch() on the app and clears the finished flag that onResume
     * tests, so an active user is not sent back to Login.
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
        // If the inactivity timer ran out while the user was away, the stored apptoken is removed
        // and Login starts with CLEAR_TASK and NEW_TASK, which replaces this task; the method does
        // not return and still reloads the accounts below.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(CableTvKwese.this, "apptoken");
            Intent loginIntent = new Intent(CableTvKwese.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
        // Accounts are stored as a count under accSize plus entries acc0, acc1 and so on; with
        // accSize "2" this adds acc0 and acc1. parseInt throws NumberFormatException if accSize is
        // absent or not numeric, so the count must be saved before this screen opens.
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(CableTvKwese.this, "accSize"));
        for(int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(CableTvKwese.this, "acc" + j));
        }
        // accountAdapter is created in onCreate, which runs before the first onResume, so it is
        // already set here.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_tv_kwese);

        //region App necessities
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // With level NONE the interceptor passes requests through without logging headers or
        // bodies.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpclient = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Retrofit gets its own OkHttp client with 180-second connect, read and write timeouts,
        // and the base URL passes through Util.gatewayUrl first. Converter factories are tried in
        // the order added, so StringConverterFactory gets the first chance at each type before
        // Gson.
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

        Toolbar my_action_bar_tool_bar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(my_action_bar_tool_bar);
        // A null title hides the default activity title; the toolbar's back arrow just calls
        // onBackPressed.
        getSupportActionBar().setTitle(null);
        my_action_bar_tool_bar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        my_action_bar_tool_bar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountSpinner = (Spinner)findViewById(R.id.spnAccount);
        // spinner_center_item is the closed-spinner view and spinner_center_item_new the drop-down
        // row; both spinners use this same pair.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        merchantCodeField = (EditText) findViewById(R.id.intServ);
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText)findViewById(R.id.txtAmount);
        // sendCableTVFinal removes every comma from this field's text before sending, so display
        // formatting here does not reach the payload.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        accPinLayout = (LinearLayout)findViewById(R.id.accPinLayout);
        favLayout = (LinearLayout)findViewById(R.id.favLayout);

        verifyButton = (Button)findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });

        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(CableTvKwese.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        // verify() hides this button at the start of each lookup and shows it only when one
        // succeeds, so a send always follows a successful verification.
        submitButton = (Button)findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCableTVFinal();
            }
        });

        // These extras come from the launching screen. URL is an asset path for the logo,
        // BillerName appears in the label and the confirmation dialog, and BillerAlias goes into
        // both payloads and decides the message type.
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView)findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox)findViewById(R.id.chkFaves);

        bouquetType = (Spinner)findViewById(R.id.bouquetType);
        // Placeholder entries until the bouquet list is loaded on verification
        ArrayAdapter<CharSequence> dummyAdapter = ArrayAdapter.createFromResource(this, R.array.bouquet_dummy_array, R.layout.spinner_center_item);
        dummyAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        bouquetType.setAdapter(dummyAdapter);

        // Picking a plan copies its amount into the amount field, which verify() has disabled.
        // Before the first successful lookup amountAdapter is null, so choosing a placeholder
        // entry changes nothing.
        bouquetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
        });

        // The logo is loaded from the app's assets folder, with imageUrl as a path relative to it.
        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);

    }

    /**
     * getCurrentFocus returns null when no view has focus; then there is no window token and
     * nothing is hidden.
     */
    public void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void verify(){
        hideKeyboard();
        // Each new lookup first hides the amount, account/PIN, favourite and send controls. A
        // bouquet or amount from an earlier customer ID then cannot be submitted while the new
        // lookup is pending or after it fails.
        if ( (accPinLayout.getVisibility() == View.VISIBLE) || (amountField.getVisibility() == View.VISIBLE)
                || (favLayout.getVisibility() == View.VISIBLE)) {
            amountField.setVisibility(View.GONE);
            accPinLayout.setVisibility(View.GONE);
            favLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
        // An empty or whitespace-only customer ID stops here with an alert, and no request is
        // made.
        if (TextUtils.isEmpty(merchantCodeField.getText().toString().trim())){
            String message = getResources().getString(R.string.ensure_fields);
            AlertHelper.Alert(message, CableTvKwese.this);
            return;
        }else {

            // Verification uses the first stored account (acc0), not the account chosen in the
            // spinner.
            alias = Util.retriveStringData(CableTvKwese.this, "acc0");
            String custId = merchantCodeField.getText().toString().trim();
            // The account part is everything from index 6 of the alias; an alias shorter than 6
            // characters makes substring throw StringIndexOutOfBoundsException.
            String myAcc = alias.substring(6);
            String myNum = Util.retriveStringData(this, "phonenumber");
            // Only the KWESETV alias maps to message type "0"; any other alias sends null. This
            // local hides the msgType field, which stays unset.
            String msgType = null;
            if (billerAlias.equalsIgnoreCase("KWESETV")) {
                msgType = "0";
            }


            // The dialog cannot be cancelled, which blocks the screen while the request is in
            // flight; each callback path below dismisses it.
            mProgressDialog = new ProgressDialog(CableTvKwese.this);
            mProgressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            CableTVVerifyPayload payload = new CableTVVerifyPayload(alias, myAcc, myNum, billerAlias, custId, msgType);

            // The payload is encoded by toUrlRsaPayload and posted with the phone number through
            // the same jsonReceiver endpoint that the send step uses.
            api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
                @Override

                protected void onTransactionSuccess(JsonResponse res) {
                    mProgressDialog.dismiss();

                    String statusMessage = res.getStatusMessage();

                    // On success the payment controls appear and PIN entry is enabled, while the
                    // amount field is disabled so its value can come only from the selected plan.
                    try {
                        pinField.setEnabled(true);
                        amountField.setVisibility(View.VISIBLE);
                        accPinLayout.setVisibility(View.VISIBLE);
                        favLayout.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        amountField.setEnabled(false);

                        // The status message is itself a JSON object. Its bouquet value, read as a
                        // string, is parsed by Gson into a BouquetPlans array. If parsing fails
                        // the exception is only printed: the controls stay visible and the spinner
                        // keeps its earlier entries.
                        JSONObject jsonObj = new JSONObject(statusMessage);
                        String str = jsonObj.getString("bouquet");

                        Gson gson = new Gson();
                        BouquetPlans[] plans = gson.fromJson(str, BouquetPlans[].class);

                        // ArrayAdapter shows each plan's toString() text. Assigning amountAdapter
                        // also switches the item listener from ignoring selections to copying
                        // amounts.
                        amountAdapter = new ArrayAdapter<BouquetPlans>(CableTvKwese.this, R.layout.spinner_center_item, plans);
                        amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                        bouquetType.setAdapter(amountAdapter);
                        bouquetType.setSelection(0);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @SuppressLint("MissingSuperCall")
            @Override protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                    mProgressDialog.dismiss();

                    new AlertDialog.Builder(CableTvKwese.this)
                        .setTitle("Response")
                        .setMessage(res.getStatusMessage())
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                retry(call);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(CableTvKwese.this, UnityMain.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
                }

                @SuppressLint("MissingSuperCall")
                @Override protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                    mProgressDialog.dismiss();

                    new AlertDialog.Builder(CableTvKwese.this)
                        .setTitle("Response")
                        .setMessage("Please check your internet connection and try again later")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                retry(call);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(CableTvKwese.this, UnityMain.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
                }

                // A Retrofit Call can be executed only once, so a clone is enqueued. Passing this
                // reuses the same callback object, so the retried request gets the same success
                // and failure handling.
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
     * Builds the four-line confirmation text. For example, biller TV, amount 1,500, account
     * 1234567890 and service ID 9876 give "Biller - TV", "Amount -  1,500", "Account To Use -
     * 1234567890" and "Service ID - 9876".
     */
    public String composeConfirmationMessage(String biller, String amount, String account, String serviceId){
        return "Biller - " + biller + "\n"
                +"Amount -  " + amount + "\n"
                +"Account To Use - " + account + "\n"
                +"Service ID - " + serviceId;
    }

    private  void sendCableTVFinal(){
        hideKeyboard();

        // getSelectedItem is null when the account list is empty, for example when accSize was 0,
        // so nothing is sent.
        if (accountSpinner.getSelectedItem() == null) {
            AlertHelper.Alert("Please select an account to use", CableTvKwese.this);
            return;
        }
        // Unlike verify(), the send step takes the alias from the chosen spinner entry and stores
        // it in the alias field that the payload reads.
        alias = accountSpinner.getSelectedItem().toString();
        final String custId = merchantCodeField.getText().toString().trim();
        String newamount = amountField.getText().toString();
        // Commas are removed for the payload only: "1,500" becomes "1500", while the confirmation
        // dialog still shows "1,500".
        final String amount = newamount.replace(",", "");
        final String myAcc = alias.substring(6);
        final String myNum = Util.retriveStringData(this, "phonenumber");
        // The PIN is trimmed and passed on as entered, with no empty check at this point.
        final String pin = pinField.getText().toString().trim();
        String type = null;
        if (billerAlias.equalsIgnoreCase("KWESETV")) {
            type = "0";
        }

        // type may be reassigned inside the if, so the anonymous listener needs a final copy to
        // capture.
        final String finalType = type;

        // Nothing is sent until OK is pressed; Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.confirmation_entries))
                .setMessage(composeConfirmationMessage(billerName, newamount , myAcc, custId))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()

                {
                    public void onClick(DialogInterface dialog, int id) {
                        mProgressDialog = new ProgressDialog(CableTvKwese.this);
                        mProgressDialog.setMessage(CableTvKwese.this.getResources().getString(R.string.progress_dialog_loading));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        // The alias field is read when OK is pressed, not when the dialog was
                        // built, and goes into the payload together with the captured locals.
                        CableTVSendPayload payload = new CableTVSendPayload(alias, amount, myAcc, myNum, billerAlias, custId, finalType, pin);

                        api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(CableTvKwese.this, mProgressDialog) {
                            @Override
                            protected void onTransactionSuccess(JsonResponse res) {
                                mProgressDialog.dismiss();
                                // The server's status message is shown, and the favourite is saved
                                // only when the user taps OK on this dialog.
                                new AlertDialog.Builder(CableTvKwese.this)
                                        .setTitle("Unity Mobile")
                                        .setMessage(res.getStatusMessage())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // When the checkbox is ticked, a biller favourite is
                                                // created from the phone number, biller alias,
                                                // customer ID and the favourite title text.
                                                if (chkFaves.isChecked()) {
                                                    Faves.create(getApplicationContext(), new Faves.Create.BILLER(
                                                            myNum,
                                                            billerAlias, custId, txtFavTitle.getText().toString()));
                                                }
                                            }
                                        }).show();
                            }

                            @SuppressLint("MissingSuperCall")
                            @Override
                            protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                                // Failure handling matches verify(): Retry resends a clone of the
                                // payment call, and Cancel returns to UnityMain and finishes this
                                // screen.
                                mProgressDialog.dismiss();

                                new AlertDialog.Builder(CableTvKwese.this)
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
                                                Intent intent = new Intent(CableTvKwese.this, UnityMain.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show();
                            }

                            @SuppressLint("MissingSuperCall")
                            @Override
                            protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                                mProgressDialog.dismiss();

                                // Same Retry and Cancel choice as a server failure, with a fixed
                                // connectivity message.
                                new AlertDialog.Builder(CableTvKwese.this)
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
                                                Intent intent = new Intent(CableTvKwese.this, UnityMain.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show();
                            }

                            // Same clone-and-re-enqueue retry as in verify(), so a retried payment
                            // runs through this callback's handlers again.
                            private void retry(Call<JsonResponse> call) {
                                if (pd != null && !pd.isShowing()) {
                                    pd.show();
                                }
                                call.clone().enqueue(this);
                            }
                        });
                    }
                })
                .show();
    }

}
