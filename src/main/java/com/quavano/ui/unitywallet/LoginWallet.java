/*
 * Signs a user into the wallet with phone number and PIN, and routes to sign-up, forgot-PIN,
 * airtime purchase or the main Login screen. onCreate injects api and client through DaggerUtil,
 * fills in the number saved from the last successful login, and wraps each network action in a
 * NetworkHelper.isOnline check. login sends an RSA URL payload through api.jsonReceiver. Success
 * saves the phone and balance and opens WalletMainActivity in a cleared task; failure shows a
 * reworded message and clears the PIN. onResume and onUserInteraction drive the Unity session
 * timer the same way the other wallet screens do, and a granted phone-state permission stores the
 * device ID.
 */
package com.quavano.ui.unitywallet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.payloads.LoginWalletPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.NetworkHelper;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginWallet extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult; it is the only code handled there.
     */
    private static final int PERM_REQ_CODE_RPS = 0;

    private static final int PERM_REQ_CODE_CAMERA = 1;

    public static final String RPS_PERM = Manifest.permission.READ_PHONE_STATE;

    PayloadGenerator generator;

    EditText numberField;
    EditText passwordField;
    TextView recentPin;
    ImageView lbl_airtime_popup;
    ImageView switchMobileIcon;
    /**
     * Filled by the Dagger inject call in onCreate; every use comes after that call.
     */
    @Inject
    Api api;


    ProgressDialog mProgressDialog;
    ImageView submitLoginWalletButton;
    ImageView submitSignUpButton;
    String changePinPhoneNumber;
    @Inject
    OkHttpClient client;

    MethodsStore theStore;
    String response = null;


    public Unity getApp() {
        return ((Unity) getApplication());
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        // When the app timer has run out, the flag is reset, the stored app token removed and
        // Login opened with the task cleared, which also removes this screen.
        if(getApp().isTimerFinished())
        {
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(LoginWallet.this, "apptoken");

            Intent loginIntent = new Intent(LoginWallet.this,Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wallet);

        // Injection has to run before any click handler can reach login, because api stays null
        // until then.
        DaggerUtil.getApiComponent("https://mobilegate.example/MobileGate/").inject(this);

        numberField = (EditText) findViewById(R.id.txt_wallet_phone_number);
        passwordField = (EditText) findViewById(R.id.user_wallet_password);

        // walletPhoneNumber is written only after a successful login, so the field is filled in
        // with the last number that signed in.
        String phone = Util.retriveStringData(this, "walletPhoneNumber");
        if (!phone.isEmpty()) {
            numberField.setText(phone);
        }

        submitLoginWalletButton = (ImageView) findViewById(R.id.submit_wallet_Login);
        submitLoginWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkHelper.isOnline(LoginWallet.this)) {
                    AlertedHelper.Alert("No Internet Connection Available", LoginWallet.this);
                } else {
                    login();
                }
            }
        });

        submitSignUpButton = (ImageView) findViewById(R.id.txtSignup);
        submitSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkHelper.isOnline(LoginWallet.this)) {
                    AlertedHelper.Alert("No Internet Connection Available", LoginWallet.this);
                } else {
                    // An empty status, or exactly "walletenabled", goes to DisclaimerWallet; any
                    // other stored status goes to CodeActivationWallet. For example,
                    // "walletpending" would open the code-activation screen.
                    String activatedStatus = Util.retriveStringData(LoginWallet.this, "walletactivatedStatus");

                    if (!TextUtils.isEmpty(activatedStatus) && !"walletenabled".equals(activatedStatus)) {
                        Intent intent = new Intent(LoginWallet.this, CodeActivationWallet.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginWallet.this, DisclaimerWallet.class);
                        startActivity(intent);
                    }
                }
            }
        });

        recentPin = (TextView) findViewById(R.id.txtRecentlyPin);
        recentPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkHelper.isOnline(LoginWallet.this)) {
                    AlertedHelper.Alert("No Internet Connection Available", LoginWallet.this);
                } else {
                    forgotPin();
                }
            }
        });

        lbl_airtime_popup = (ImageView) findViewById(R.id.txtAirtimeTopup);
        lbl_airtime_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The saved login number is read before the online check; airtime purchase is
                // offered only once a login has stored it.
                String phone = Util.retriveStringData(LoginWallet.this, "walletPhoneNumber");
                if (!NetworkHelper.isOnline(LoginWallet.this)) {
                    AlertedHelper.Alert("No Internet Connection Available", LoginWallet.this);
                } else {

                    if (!TextUtils.isEmpty(phone)) {
                        getAirtimePopup();

                    } else {
                        AlertedHelper.Alert("You don't have any accounts. Please log in or register.", LoginWallet.this);
                    }
                }
            }
        });

        switchMobileIcon = (ImageView) findViewById(R.id.txtSwitchMobile);
        switchMobileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without flags, so this screen stays in the back stack beneath Login.
                Intent intent = new Intent(LoginWallet.this, Login.class);
                startActivity(intent);
            }
        });


    }

    private void forgotPin() {

        // The inflated layout supplies the phone-number input; it is inflated with no parent
        // because AlertDialog provides the container.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_pin_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Recently Reset Pin");

        alertDialogBuilder.setView(dialogView);

        final EditText phoneInput = (EditText) dialogView.findViewById(R.id.et_input);


        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The input is checked before it is normalized: empty input, or fewer than 10
                // characters after trimming, is rejected, so "0801234" (7 characters) gets the
                // length alert. The builder's button closes the dialog after this handler returns
                // in every case, so after an alert the user reopens it from the link.
                changePinPhoneNumber = phoneInput.getText().toString().trim();

                if (changePinPhoneNumber.equals("")) {

                    AlertedHelper.Alert("Phone Number cannot be empty.", LoginWallet.this);
                } else if (changePinPhoneNumber.length() < 10) {
                    AlertedHelper.Alert("Phone Number cannot be less than 10 digits.", LoginWallet.this);
                } else {

                    dialog.dismiss();
                    Intent intent = new Intent(LoginWallet.this, LoginChangePinActivity.class);
                    // The number goes through Util.internationalizeNumber before it becomes the
                    // phoneNumber extra that LoginChangePinActivity reads. finish() removes this
                    // screen, which is why the PIN-change screen starts LoginWallet again when it
                    // is done.
                    intent.putExtra("phoneNumber", Util.internationalizeNumber(changePinPhoneNumber));
                    startActivity(intent);
                    finish();

                }

            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            // Other request codes match no case and are ignored.
            case PERM_REQ_CODE_RPS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Called only when exactly one result came back and it is a grant.
                    doPermissionGrantedStuffs();

                }
                return;
        }
    }



    private void getAirtimePopup() {
        Intent airtimeIntent = new Intent(LoginWallet.this, WalletBuyAirtimeExt.class);
        startActivity(airtimeIntent);
    }

    public void login() {
        hideKeyboard();

        // Only emptiness is checked for the PIN here.
        String pin = passwordField.getText().toString().trim();
        // The number is normalized before the empty check, so the check applies to the output of
        // Util.internationalizeNumber rather than to the raw text.
        final String phoneNum = Util.internationalizeNumber(numberField.getText().toString().trim());

        if (TextUtils.isEmpty(phoneNum)) {
            AlertedHelper.Alert("Phone Number is empty", this);
            return;

        }
        else if (TextUtils.isEmpty(pin)) {

            AlertedHelper.Alert("Pin is empty and cannot be less than 4 digits", this);
            return;
        }

        final String walletPhoneNumber = Util.internationalizeNumber(phoneNum);

        LoginWalletPayload payload = new LoginWalletPayload(walletPhoneNumber, pin);
        String finalPayload = payload.getUrlRsaPayload(this);

        // Kept in a field so the callback can dismiss this same dialog on success;
        // setCancelable(false) stops back press from dismissing it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Call<JsonResponse> call = api.jsonReceiver(walletPhoneNumber, finalPayload);

        final Callback<JsonResponse> c = new ApiCallback<JsonResponse>(this, mProgressDialog) {

            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // phoneNum, the normalized number, is saved and fills in the number field the next
                // time onCreate runs.
                Util.SaveStringData(LoginWallet.this, "walletPhoneNumber", phoneNum);
                try {
                    // The currency code is replaced by a space rather than removed, so
                    // "NGN1,200.00" becomes " 1,200.00". Any exception here, such as a null
                    // balance, is printed and skipped, so the login still goes on.
                    String balance = res.getBalance().replace("NGN", " ");
                    Util.SaveStringData(LoginWallet.this, "walletBalance", balance);

                } catch (Exception e) {


                    e.printStackTrace();
                }
                Intent intent = new Intent(LoginWallet.this, WalletMainActivity.class);
                // NEW_TASK with CLEAR_TASK leaves WalletMainActivity as the only activity in the
                // task, so back from it does not return to this login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            // The base failure handler is not called; lint's missing-super-call check is
            // suppressed for this override.
            @SuppressLint("MissingSuperCall")
            @Override
            protected void onTransactionFailure(JsonResponse res) {

                // Only the exact server phrase "Invalid login params" is reworded; other messages
                // are shown as received. The PIN field is cleared after each failure, while the
                // number is kept.
                String status = res.getStatusMessage().replace("Invalid login params", "Invalid Phone Number or Password");
                AlertedHelper.Alert(status, LoginWallet.this);
                passwordField.setText("");
            }

            @Override
            protected boolean shouldShowSuccessToast() {
                return false;
            }
        };


        call.enqueue(c);

    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, which is why this runs only from the granted branch
        // of onRequestPermissionsResult. The ID is saved under "phone imei", and setHasImei
        // records whether a non-empty ID was read.
        String imei = tm.getDeviceId();
        Util.SaveStringData(this, "phone imei", imei); // save for later
        Util.setHasImei(this, !TextUtils.isEmpty(imei));

    }


}
