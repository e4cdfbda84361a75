package com.quavano.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velsalin.mobile.security.Base64Encoder;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.misc.popBin;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.payloads.SignupPayload;
import com.quavano.ui.retrofit.respnse.SignupResponse;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/**
 * The sign-up of an existing customer: the SignUp form and ACCSYNCP flow, with the phone and first
 * account already stored on this device filled in.
 */
public class SignUpExisting extends AppCompatActivity {
    Button submitButton;
    EditText phoneField, accountField, createdPasswordField, confirmedPasswordField, emailField, confirmedPinField, createdPinField;
    String phoneNumber, accountNumber;
    ProgressDialog mProgressDialog;
    String password;
    String Otp;
    @Inject
    OkHttpClient client;
    @Inject
    Api api;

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
            Util.removeStringData(this, "apptoken");
            Intent intentt = new Intent(SignUpExisting.this, Login.class);
            intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signupexisting);

        DaggerUtil.getApiComponent("https://gateway.example/gate/").inject(this);

        phoneField = (EditText) findViewById(R.id.phone_number);
        accountField = (EditText) findViewById(R.id.account_number);
        createdPasswordField = (EditText) findViewById(R.id.created_password);
        confirmedPasswordField = (EditText) findViewById(R.id.confirmed_password);
        emailField = (EditText) findViewById(R.id.email_address);
        createdPinField = (EditText) findViewById(R.id.created_pin);
        confirmedPinField = (EditText) findViewById(R.id.confirmed_pin);
        submitButton = (Button) findViewById(R.id.submit_sign_up);

        phoneField.setText(Util.retriveStringData(this, "phonenumber"));
        String acc = Util.retriveStringData(this, "acc0");
        if (acc.length() > 6) {
            accountField.setText(acc.substring(6));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Send();
            }
        });

    }

    public String composeConfirmationMessage(String phoneNumber, String accountNumber, String email) {

        return "User's Phone Number - " + phoneNumber + "\n" + "User's Account Number -  "
                + accountNumber + "\n" + "Email To Use - " + email;
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void Send() {
        hideKeyboard();

        phoneNumber = Util.internationalizeNumber(phoneField.getText().toString().trim());
        accountNumber = accountField.getText().toString().trim();
        String emailAddress = emailField.getText().toString().trim();
        final String pin = createdPinField.getText().toString().trim();
        password = createdPasswordField.getText().toString().trim();
        String pwConfirm = confirmedPasswordField.getText().toString().trim();
        if (!validateInputFields())
        {
            AlertHelper.Alert("Please fill-in these fields.\nPhone #: 10 digits minimum.\nAccount #: 10 digits.", this);
            return;
        }
        if (!Util.isValidEmailAddress(emailAddress))
        {
            AlertHelper.Alert("Please enter a valid email address", this);
        }
        else if (!Util.isPinFourDigits(pin)) {
            AlertHelper.Alert("Your pin must be 4 digits", this);
        }
        else if (!pin.equals(confirmedPinField.getText().toString().trim())) {
            AlertHelper.Alert("Your pin entries do not match", this);
        }
        else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(pwConfirm)) {
            AlertHelper.Alert("Password fields have to be filled.", this);
        } else if (!Util.isPasswordComplexEnough(password)) {
            AlertHelper.Alert(getString(R.string.passwordComplexity), this);
        } else if (!password.equals(pwConfirm)) {
            AlertHelper.Alert("Your password entries do not match", this);

        } else {
            Util.SaveStringData(this, "phonenumber", phoneNumber);
            Util.SaveStringData(this, "emailaddress", emailAddress);

            final String alias = accountNumber;

            Encryptionist enc = new Encryptionist();

            String retVal = enc.getUserSyncKey(pin, phoneNumber);

            Date now = new Date();

            Otp = new popBin().getOTP2(retVal, now);

            Otp = Base64Encoder.encode(Otp);

            final String emailAddy = Base64Encoder.encode(emailAddress);

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(phoneNumber, accountNumber, emailField.getText().toString().trim()))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SignupPayload payload = new SignupPayload(alias, accountNumber,
                                    phoneNumber, pin, password, emailAddy, Otp);

                            String finalPayload = payload.toUrlRsaPayload();

                            mProgressDialog = new ProgressDialog(SignUpExisting.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            api.signup(phoneNumber, finalPayload).enqueue(new ApiCallback<SignupResponse>(SignUpExisting.this, mProgressDialog) {
                                @Override
                                protected boolean shouldShowSuccessToast() {
                                    return false;
                                }

                                @Override
                                protected void onTransactionSuccess(SignupResponse res) {

                                   Util.SaveStringData(SignUpExisting.this, "has updated account", "yes");

                                    saveData(res);

                                    switch (res.getOtherinfo()) {
                                        case "1":
                                            Util.SaveStringData(SignUpExisting.this, "activatedStatus", "enabled");
                                            new AlertDialog.Builder(SignUpExisting.this)
                                                    .setTitle("Unity Mobile")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~", " "))
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(SignUpExisting.this, Login.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                            SignUpExisting.this.finish();
                                                        }
                                                    }).show();
                                            break;
                                        case "0":
                                            Util.SaveStringData(SignUpExisting.this, "activatedStatus", "disabled");
                                            new AlertDialog.Builder(SignUpExisting.this)
                                                    .setTitle("Unity Mobile")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~", " "))
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(SignUpExisting.this, ActivationPage.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                            SignUpExisting.this.finish();
                                                        }
                                                    }).show();
                                            break;
                                        default:
                                            new AlertDialog.Builder(SignUpExisting.this)
                                                    .setTitle("Unity Mobile")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~", " "))
                                                    .setPositiveButton("Ok", null).show();
                                            break;
                                    }
                                }
                            });
                        }
                    }).show();

        }
    }

    private void saveData(SignupResponse res) {
        Util.SaveStringData(this, "phonenumber", phoneNumber);
        Util.SaveStringData(this, "otp", "ODIwMjcyOTIzMDg1ODAyMA");
        Util.SaveStringData(this, "passwordStatus", "enabled");

        Util.SaveStringData(this, "balanceStatus", "enabled");

        Util.SaveStringData(this, "loginStatus", "loggedIn");

        Util.SaveStringData(this, "GCM_REG_CHECK", "GCM_PENDING");

        /* Saving update status tags.*/
        Util.SaveStringData(this, "existingUserUpdateStatus", "enabled");

        /*Saving ACOUNT**/
        int m = 0;
        boolean accountService = true;
        int accs = 0;
        String acctTag = Util.retriveStringData(SignUpExisting.this, "accSize");
        if (!TextUtils.isEmpty(acctTag))
            accs = Integer.parseInt(acctTag);
        String actId = "UNITY-" + accountNumber;
        while (m < accs) {
            String compFlag1 = Util.retriveStringData(SignUpExisting.this, "acc" + m);
            if (actId.equals(compFlag1)) {
                accountService = false;
                break;
            }
            m++;
        }
        if (accountService) {
            Util.SaveStringData(SignUpExisting.this, "acc" + accs, actId);
            Util.SaveStringData(SignUpExisting.this, "accSize", String.valueOf(accs + 1));
        }
        /*End of saving ACCOUNT**/

        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
        String date = df.format(Calendar.getInstance().getTime());
        DBHand hnd = new DBHand(this);
        hnd.addTransaction(new Transactions("Sign Up", date, res.getStatusMessage().contains("~") ? res.getStatusMessage().split("~")[1] : res.getStatusMessage()));

    }

    public boolean validateInputFields() {
        boolean verified;
        verified = true;
        if (TextUtils.isEmpty(phoneField.getText()) || TextUtils.isEmpty(accountField.getText()))
            verified = false;
        return verified;
    }
}
