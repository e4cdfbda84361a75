/*
 * First step of a cable-TV payment. The user enters a smartcard number, and the screen queries the
 * biller through the injected Api. The reply is parsed with Gson into a CableBouquet, and its
 * name, due amount and due date are shown for confirmation. Continue forwards the parsed
 * subscription and the biller extras to PayCableTvFinal and closes this screen. If the screen was
 * opened for box-office payments, a subscription without box office gets an error dialog instead.
 * Idle-timeout handling works the same way as on the payment screen.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.CableBillQueryPayload;
import com.quavano.ui.retrofit.respnse.CableBouquet;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.util.Locale;

import javax.inject.Inject;

import retrofit2.Call;

// This screen is for inputting smartcard numbers and verifying the details.

public class PayCableTvVerify extends AppCompatActivity {

    String imageUrl;
    String billerName;
    String billerAlias;
    TextView lblElectricityDistro;
    ImageView imgDistro;
    EditText smartCardField;
    ProgressDialog mProgressDialog;
    String smartCardNumber;
    @Inject Api api;
    @Inject Gson gson;
    ImageView imageNav;
    /**
     * Set in onCreate. When true, a verified subscription without box office is refused rather
     * than forwarded.
     */
    boolean isBoxOffice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cable_tv_verify);

        DaggerUtil.getApiComponent("https://www.paygateway.example/MobileGate/").inject(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);

// Set custom actionBar back button
        myToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        smartCardField = (EditText)findViewById(R.id.txtSmartCardNo);

        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayCableTvVerify.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        // True only when the alias matches this one biller, ignoring case, and the biller name has
        // five or more characters.
        isBoxOffice = "DSTV".equalsIgnoreCase(billerAlias) && (billerName.length() > 4);

        // For this alias the input hint changes to ask for an IUC number instead of a smartcard
        // number.
        if ("GOTV".equalsIgnoreCase(billerAlias)) {
            smartCardField.setHint("IUC Number");
        }

        lblElectricityDistro = (TextView)findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);

        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished (false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (getApp().isTimerFinished ()) {
            getApp().touch ();
            getApp().setTimerFinished (false);
            Util.removeStringData(PayCableTvVerify.this, "apptoken");
            Intent loginIntent = new Intent (PayCableTvVerify.this, Login.class);
            loginIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
    }
    public Unity getApp() {
        return (Unity)getApplication();
    }

    public void Send() {
        if(TextUtils.isEmpty(smartCardField.getText())){
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayCableTvVerify.this);
        }else {

            hideKeyboard();

            // The query always uses the first stored account, acc0, rather than a user choice. As
            // on the payment screen, its first six characters are dropped to get the account
            // number.
            final String alias = Util.retriveStringData(this, "acc0");
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(PayCableTvVerify.this, "phonenumber");

            // Kept in a field so the Continue handler can forward it as the service_id extra.
            smartCardNumber = smartCardField.getText().toString();

            mProgressDialog = new ProgressDialog(PayCableTvVerify.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            CableBillQueryPayload payload = new CableBillQueryPayload(alias, myAccount, phoneNum, billerAlias, smartCardNumber);
            final String finalPayload = payload.toUrlRsaPayload();
            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayCableTvVerify.this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    // The status message holds JSON before the first "|" and extra text after it.
                    // Part 0 is cut from its first "{" to its last "}", and "&quot;" is turned
                    // back into quotes before parsing. For example, "x{&quot;a&quot;:1}y|z" gives
                    // {"a":1} and parts[1] "z". parts[1] is read below, so the reply must contain
                    // a "|".
                    String[] parts = res.getStatusMessage().split("\\|");
                    String result = parts[0].substring(parts[0].indexOf('{'), parts[0].lastIndexOf('}') + 1).replace("&quot;", "\"");
                    final CableBouquet cableSub = gson.fromJson(result, CableBouquet.class);
                    if (isBoxOffice && !cableSub.hasBoxOffice()) {
                        showFailure("This subscription is not a box office subscription.\nPlease use the DSTV option in the previous menu.");
                    } else {
                        // %d needs an integer due amount, and parts[1] is appended straight after
                        // the due date with no separator.
                        String verifiedMsg = String.format(Locale.ENGLISH, "%s\nDue Amount: %d\nDue Date: %s%s", cableSub.getFullname(), cableSub.getDueAmount(), cableSub.getDueDate(), parts[1]);
                        new AlertDialog.Builder(context)
                                .setTitle("Verify Smartcard No.")
                                .setCancelable(false)
                                .setMessage(verifiedMsg)
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(PayCableTvVerify.this, PayCableTvFinal.class);
                                        // These extra keys must match the ones PayCableTvFinal
                                        // reads in onCreate.
                                        intent.putExtra("cableBouquets", cableSub);
                                        intent.putExtra("service_id", smartCardNumber);
                                        intent.putExtra("URL", imageUrl);
                                        intent.putExtra("BillerName", billerName);
                                        intent.putExtra("BillerAlias", billerAlias);
                                        startActivity(intent);
                                        // Finishing here means pressing back on the payment screen
                                        // skips this screen.
                                        finish();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .show();
                    }
                }

                // Does not call the superclass version; the failure is shown in this screen's own
                // dialog.
                @SuppressLint("MissingSuperCall")
                @Override
                protected void onTransactionFailure(Call<JsonResponse> call, JsonResponse res) {
                    showFailure(res.getStatusMessage());
                }

                // Error dialog with only a Cancel button; the user stays on this screen and can
                // correct the number.
                private void showFailure(String message) {
                    new AlertDialog.Builder(context)
                            .setTitle("Verify Smartcard No.")
                            .setMessage(message)
                            .setNegativeButton("Cancel", null)
                            .show();
                }
            });
        }
    }

    /**
     * Called before the progress dialog appears, so the keyboard does not cover it.
     */
    public void hideKeyboard() {
        // Only hide when a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
