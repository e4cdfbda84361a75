/*
 * Looks up a pay-TV subscription by the number the user types, then hands the result to the
 * payment screen. onCreate reads the biller's image path, name and alias from the launching
 * intent, and it wires up the toolbar, logout and verify buttons. Send checks the number and posts
 * a bill query. On success it takes the bouquet JSON out of the status message and asks the user
 * to confirm. Continue passes the parsed CableBouquet, the number and the same three biller extras
 * to PayWalletCableTvFinal, then closes this screen. onUserInteraction and onResume share the
 * application's timer flag to force a new login after it is set.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.CableWalletBillQueryPayload;
import com.quavano.ui.retrofit.respnse.CableBouquet;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.util.Locale;

import javax.inject.Inject;

import retrofit2.Call;

public class PayWalletCableTvVerify extends AppCompatActivity {

    /**
     * Both injected fields are filled by the Dagger component in onCreate, so they stay null until
     * that inject call runs.
     */
    @Inject
    Api api;

    @Inject
    Gson gson;

    ProgressDialog mProgressDialog;

    ImageView imageNav, imageLogout, imgDistro;

    EditText smartCardField;

    /**
     * Send captures smartCardNumber and the Continue handler reads it later as the "service_id"
     * extra. The other three values come from the launching intent and are passed on unchanged.
     */
    String imageUrl, smartCardNumber, billerName, billerAlias;
    /**
     * When true, a query result whose bouquet reports no box office is rejected instead of
     * confirmed.
     */
    boolean isBoxOffice = false;

    /**
     * Held by this instance of the activity; the cancel button dismisses whichever dialog was
     * created last.
     */
    CustomDialog dialog = null;

    TextView lblElectricityDistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay_cable_tv_verify);
        // Injection runs before any click handler is attached, so api and gson are ready by the
        // time Send can be called.
        DaggerUtil.getApiComponent("https://www.etranzact.net/MobileGate/").inject(this);

        final Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        smartCardField = (EditText) findViewById(R.id.txtSmartCardNo);

        View sendBtn = findViewById(R.id.btnVerify);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);

        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button butOK = new Button(PayWalletCableTvVerify.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves loggedOut as the login status, then starts Login with NEW_TASK and
                        // CLEAR_TASK, so the whole existing task, this screen included, is cleared
                        // and Back cannot return to it.
                        Util.SaveStringData(PayWalletCableTvVerify.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletCableTvVerify.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                Button butCancel = new Button(PayWalletCableTvVerify.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is assigned below before show(), so it is non-null whenever this
                        // Cancel button can be pressed.
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(PayWalletCableTvVerify.this, "Unity Wallet",
                        getResources().getString(R.string.app_logout_msg),
                        butOK, butCancel, null);
                dialog.show();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        final Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        // Box-office mode needs both a case-insensitive alias match and a biller name longer than
        // four characters. A five-character name gives true, a four-character one gives false.
        isBoxOffice = "DSTV".equalsIgnoreCase(billerAlias) && billerName.length() > 4;
        // Only the hint changes for this alias; every biller uses the same field and request.
        if ("GOTV".equalsIgnoreCase(billerAlias)) {
            smartCardField.setHint("IUC Number");
        }

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);

        // The image is loaded from the app's assets folder, with the intent's URL extra as the
        // path relative to it.
        Picasso.with(this).load("file:///android_asset/" + imageUrl)
                .into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }
    @Override
    public void onUserInteraction() {
        // Each touch calls touch() on the application and clears its timer-finished flag, so
        // onResume sees the flag set only if it was set after the last interaction.
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is set, it is reset and the app token removed before Login is started with
        // CLEAR_TASK, which also drops this activity from the task.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }


    public Unity getApp(){
        return ((Unity)getApplication());
    }

    public void Send(){

        // TextUtils.isEmpty is true only for null or zero length, so a number made of spaces
        // passes and is sent as typed.
        boolean smartCardMissing = TextUtils.isEmpty(smartCardField.getText());
        if(smartCardMissing){
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);

        }else{
            hideKeyboard();
            String alias = EtzModel.WalletAlias;
            // The account and the phone number both read the same stored "walletPhoneNumber"
            // value. The phone number is also the first argument of the API call.
            String myAccount = Util.retriveStringData(PayWalletCableTvVerify.this, "walletPhoneNumber");
            String phoneNum = Util.retriveStringData(PayWalletCableTvVerify.this, "walletPhoneNumber");

            smartCardNumber = smartCardField.getText().toString();

            mProgressDialog = new ProgressDialog(PayWalletCableTvVerify.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            // The progress dialog cannot be dismissed with Back, and it is handed to
            // JsonResponseCallback together with this activity.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            CableWalletBillQueryPayload payload = new CableWalletBillQueryPayload(alias, myAccount, phoneNum, billerAlias, smartCardNumber);
            String finalPayload = payload.toUrlRsaPayload();

            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    // The status message must hold the bouquet JSON before the first '|' and a
                    // trailer after it. split takes a regex, hence the escaped pipe. s[1] is
                    // appended straight after the due date in the confirmation text.
                    String[] s = res.getStatusMessage().split("\\|");
                    // Keeps everything from the first '{' to the last '}' and turns HTML-escaped
                    // quotes back into real ones for Gson. For example, "x{&quot;a&quot;:1}y"
                    // becomes {"a":1}.
                    String result = s[0].substring(s[0].indexOf('{'), s[0].lastIndexOf('}') + 1).replace("&quot;", "\"");
                    CableBouquet cableSub = gson.fromJson(result, CableBouquet.class);
                    // A box-office entry whose result has no box office stops here with a failure
                    // dialog and no way to continue.
                    if (isBoxOffice && !cableSub.hasBoxOffice()) {
                        showFailure("This subscription is not a box office subscription.\nPlease use the DSTV option in the previous menu.");
                        return;
                    }
                    // %d needs getDueAmount to return an integer type, and Locale.ENGLISH keeps
                    // the digits ASCII whatever the device locale. Example: name "A B", amount
                    // 5000, due date D and an empty trailer give "A B\nDue Amount: 5000\nDue Date:
                    // D".
                    String verifiedMsg = String.format(Locale.ENGLISH,"%s\nDue Amount: %d\nDue Date: %s%s",
                            cableSub.getFullname(), cableSub.getDueAmount(), cableSub.getDueDate(), s[1]);
                    // This dialog cannot be closed by Back or by an outside tap, so the user must
                    // pick Continue or Cancel. Cancel closes it and keeps this screen open for
                    // another attempt.
                    new AlertDialog.Builder(context)
                            .setTitle("Verify Smartcard No.")
                            .setCancelable(false)
                            .setMessage(verifiedMsg)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(PayWalletCableTvVerify.this, PayWalletCableTvFinal.class);
                                    // putExtra accepts CableBouquet here only because it is
                                    // Serializable or Parcelable.
                                    intent.putExtra("cableBouquets", cableSub);
                                    intent.putExtra("service_id", smartCardNumber);
                                    intent.putExtra("URL", imageUrl);
                                    intent.putExtra("BillerName", billerName);
                                    intent.putExtra("BillerAlias", billerAlias);
                                    startActivity(intent);
                                    // Finishing here means Back from the final screen skips this
                                    // verification step.
                                    finish();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();

                }
                // There is no super call, so this handler alone decides what the user sees when
                // the query fails.
                @Override
                @SuppressLint("MissingSuperCall")
                protected void onTransactionFailure(Call<JsonResponse> call, JsonResponse res) {
                    showFailure(res.getStatusMessage());
                }

                // Used both for a server failure and for the box-office mismatch. Unlike the
                // confirmation, this dialog can still be cancelled.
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
     * The keyboard is hidden only when some view has focus, since its window token is needed for
     * the call.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
