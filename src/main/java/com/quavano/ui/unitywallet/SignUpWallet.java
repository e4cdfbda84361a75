/*
 * Collects a new wallet user's name, phone, PIN, email, address, city and state, checks them in a
 * fixed order, and sends a signup request through the injected Api. Send reads every field and
 * stops at the first failed check with an alert. If all checks pass, it stores the converted
 * phone, derives the Base64 Otp from the PIN and phone, and shows a summary built by
 * composeConfirmationMessage. Only the OK button of that summary builds the payload, shows a
 * blocking progress dialog and enqueues api.signup. The server's otherinfo value then chooses the
 * wallet login screen, the code activation screen or a plain message, while any user event resets
 * the session timer and onResume returns to Login once that timer has finished.
 */
package com.quavano.ui.unitywallet;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;

import com.velsalin.mobile.security.Base64Encoder;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.misc.popBin;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.payloads.SignupWalletPayload;
import com.quavano.ui.retrofit.respnse.SignupResponse;
import com.quavano.ui.util.Util;

import java.util.Date;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/**
 * This activity handles the process of signing up unity wallet
 */
public class SignUpWallet extends AppCompatActivity {
    EditText firstName;
    EditText lastName;
    EditText phoneField;
    EditText accountField;
    EditText createdPinField;
    EditText confirmedPinField;
    EditText createdPasswordField;
    EditText confirmedPasswordField;
    EditText emailField;
    EditText addressField;
    TextView stateField;
    EditText cityField;
    Button submitButton;
    /**
     * Set in Send from the converted phone field and read again by the OK handler and the network
     * callback, which run later; this is why it is a field rather than a local.
     */
    String phoneNumber;
    String password;
    String emailAdd;
    String response;
    /**
     * A new dialog is created on each OK press. It cannot be cancelled and is handed to
     * ApiCallback together with this activity.
     */
    ProgressDialog mProgressDialog;
    String network;
    String[] networkSelectedValues;

    /**
     * Filled by the Dagger component in onCreate; this must happen before Send's OK handler calls
     * signup.
     */
    @Inject
    Api api;
    @Inject
    OkHttpClient client;
    /**
     * Otp is recomputed each time Send passes validation, and the OK handler reads the latest
     * value.
     */
    String Otp, accountNumber;

    /**
     * Casts the Application to Unity, which holds the session timer state this screen reads and
     * resets.
     */
    public Unity getApp() {
        return ((Unity) this.getApplication());
    }

    // User Interaction to Stop Timer
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs for every key, touch or trackball event, so any user activity keeps clearing the
        // finished flag that onResume checks.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    // Check whether the session timer has run out and send the user back to login if so
    @Override
    protected void onResume() {
        super.onResume();
        // Acts only once the timer has finished. It resets the timer and flag, drops the stored
        // apptoken, then starts Login with NEW_TASK and CLEAR_TASK, which removes this screen and
        // the rest of the task from the back stack.
        if(getApp().isTimerFinished()== true){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_wallet);
        // Injection happens before the submit listener is attached, so api is already set by the
        // time any tap can reach Send.
        DaggerUtil.getApiComponent("https://www.paygate.example/MobileGate/").inject(SignUpWallet.this);

        firstName = (EditText) findViewById(R.id.edtFirstName);
        lastName = (EditText) findViewById(R.id.edtLastName);
        phoneField = (EditText) findViewById(R.id.edtMobileNo);
        createdPinField = (EditText) findViewById(R.id.edtCreatePin);
        confirmedPinField = (EditText) findViewById(R.id.edtConfirmPin);
        emailField = (EditText) findViewById(R.id.edtEmailAddress);
        addressField = (EditText) findViewById(R.id.edtAddress);
        cityField = (EditText) findViewById(R.id.edtCity);
        stateField = (TextView) findViewById(R.id.edtState);
        stateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are thirty-seven entries, and the tapped index picks the text copied into
                // stateField, so the order here is the order the user sees.
                final CharSequence[] items = {"Abia", "Adamawa", "Akwa-Ibom", "Anambra", "Bauchi", "Bayelsa", "Benue", "Borno",
                        "Cross-River", "Delta", "Ebonyi", "Edo", "Enugu", "Ekiti", "FCT", "Gombe", "Imo", "Jigawa", "Kaduna", "Kano", "Katsina", "Kebbi", "Kogi", "Kwara",
                        "Lagos", "Nasarawa", "Niger", "Ogun", "Ondo", "Osun", "Oyo", "Plateau", "Rivers", "Sokoto", "Taraba", "Yobe", "Zamfara"};

                AlertDialog.Builder builder = new AlertDialog.Builder(SignUpWallet.this);
                builder.setTitle("Select Your State");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the row position in items, so tapping the first row writes Abia;
                        // an item list closes its dialog after a pick, so no explicit dismiss is
                        // needed.
                        stateField.setText(items[item]);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        submitButton = (Button) findViewById(R.id.btnSender);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // Each tap reruns Send from scratch on the current field values.
              Send();
            }
        });

    }

    /**
     * Composes a confirmation message to be presented to user before concluding transaction
     *
     * @param fName       First name
     * @param lName       Last name
     * @param emailAddress    Email address
     * @param phoneNumber     Phone Number
     * @param city        City
     * @param state       State
     * @return confirmation message
     */
    public String composeConfirmationMessage(String fName, String lName, String phoneNumber,
                                             String emailAddress, String city, String state) {

        // Lines are joined by \n with no trailing newline, so with fName X the first line is
        // "First Name - X" and with state Lagos the last is "State - Lagos". The parameters take
        // phone before email, unlike the javadoc order.
        StringBuilder sb = new StringBuilder();

        sb.append("First Name - ").append(fName);
        sb.append("\nLast Name - ").append(lName);
        sb.append("\nUser's Phone Number - ").append(phoneNumber);
        sb.append("\nEmail To Use - ").append(emailAddress);
        sb.append("\nCity - ").append(city);
        sb.append("\nState - ").append(state);


        return sb.toString();
    }



    /**
     * Hides the keyboard
     */
    public void hideKeyboard() {
        // With no focused view there is no window token, so the call is skipped; HIDE_NOT_ALWAYS
        // hides the keyboard unless it was shown with SHOW_FORCED.
        View view = this.getCurrentFocus();
        if (view != null) {
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs on the UI thread. All later work happens in dialog and network callbacks, which capture
     * the final locals declared below.
     */
    public void Send(){

        hideKeyboard();

        // Every value is trimmed before the checks below, so " A " counts as length 1 and fails
        // the two-character name rule. The checks stop at the first failure: names need 2
        // characters, the converted phone 10, the PIN must pass Util.isPinFourDigits and match its
        // confirmation, the email must pass Util.isValidEmailAddress, the address needs 3, city 2
        // and state 1.
        final String fName = firstName.getText().toString().trim();
        final String lName = lastName.getText().toString().trim();
        // Only the phone is passed through Util.internationalizeNumber. The length check applies
        // to the converted value, not to the raw input.
        phoneNumber = Util.internationalizeNumber(phoneField.getText().toString().trim());
        final String pin = createdPinField.getText().toString().trim();
        final String cPin = confirmedPinField.getText().toString().trim();
        final String emailAddress = emailField.getText().toString().trim();
        final String address = addressField.getText().toString().trim();
        final String city = cityField.getText().toString().trim();
        final String state = stateField.getText().toString().trim();

        /**
         * Performs some validations checks before sending request to server
         */
        if(fName.length() < 2)
            AlertedHelper.Alert("Please enter your first name",SignUpWallet.this);

        else if(lName.length() < 2)
            AlertedHelper.Alert("Please enter your last name",SignUpWallet.this);

        else if (phoneNumber.length() < 10)
            AlertedHelper.Alert("Kindly fill in the required number of phone values correctly", SignUpWallet.this);

        else if(!Util.isPinFourDigits(pin))
            AlertedHelper.Alert("Your pin must be 4 digits", SignUpWallet.this);

        else if(!pin.equals(cPin))
            AlertedHelper.Alert("Your pin entries do not match",SignUpWallet.this);

        else if(!Util.isValidEmailAddress(emailAddress))
            AlertedHelper.Alert("Please enter a valid email address",SignUpWallet.this);

        else if(address.length() < 3)
            AlertedHelper.Alert("Please enter a valid address",SignUpWallet.this);

        else if(city.length() < 2)
            AlertedHelper.Alert("Please enter a valid city",SignUpWallet.this);

        else if(state.length() < 1)
            AlertedHelper.Alert("Please select a valid state",SignUpWallet.this);

        else{
            // Stored as soon as validation passes and before the user confirms, so pressing Cancel
            // on the summary still leaves walletPhoneNumber updated.
            Util.SaveStringData(SignUpWallet.this, "walletPhoneNumber", phoneNumber);
                // The phone number doubles as the account number in the payload, and this local
                // hides the accountNumber field of the same name.
                final String accountNumber = phoneNumber;
                final String alias = EtzModel.WalletAlias;
                // This is the same trimmed emailAddress that was validated and shown
                // in the summary, so it is what goes into the payload.
                emailAdd = emailAddress;
                // The Otp is built in three steps. Encryptionist.getUserSyncKey takes the PIN and
                // phone, popBin.getOTP2 takes that result with the current Date, and the output is
                // Base64-encoded. The Date is captured when Send passes validation, not when OK is
                // pressed.
                Encryptionist enc = new Encryptionist();
                String retVal = enc.getUserSyncKey(pin, phoneNumber);
                popBin bin2 = new popBin();
                Date twoTest = new Date();
                Otp = bin2.getOTP2(retVal, twoTest);
                Otp = Base64Encoder.encode(Otp);
            // Cancel has a null listener, so it only dismisses the summary; the saved phone and
            // the computed Otp stay as they are.
            new android.app.AlertDialog.Builder(SignUpWallet.this).setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(fName, lName, phoneNumber,
                            emailAddress, city, state))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /**
                             * Get the user values and pass this to the API
                             */
                            SignupWalletPayload payload = new SignupWalletPayload(alias, accountNumber, phoneNumber, pin, "", emailAdd, Otp);
                            // The payload takes alias, account number, phone, PIN, an empty
                            // string, email and Otp in that order. toUrlRsaPayload turns them into
                            // the single string sent alongside the phone number.
                            final String finalPayload = payload.toUrlRsaPayload();
                            mProgressDialog = new ProgressDialog(SignUpWallet.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            // Because it cannot be cancelled, Back cannot dismiss it while the
                            // request is in flight.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            // enqueue runs the call asynchronously through Retrofit, and
                            // ApiCallback decides when onTransactionSuccess below is called.
                            api.signup(phoneNumber,finalPayload).enqueue(new ApiCallback<SignupResponse>(SignUpWallet.this, mProgressDialog) {

                                @Override
                                protected void onTransactionSuccess(final SignupResponse res) {
                                    // A "1" marks the wallet enabled and leads to LoginWallet, a
                                    // "0" marks it disabled and leads to CodeActivationWallet, and
                                    // any other value only shows the message and keeps this form
                                    // open. In each case a "~" in the status message is shown as a
                                    // space, so "Wallet~created" reads "Wallet created".
                                    switch (res.getOtherinfo()) {

                                        case "1":
                                            // The status is saved as soon as the reply arrives,
                                            // before the user taps Ok.
                                            Util.SaveStringData(SignUpWallet.this, "walletactivatedStatus","walletenabled");
                                            new AlertDialog.Builder(SignUpWallet.this)
                                                    .setTitle("Unity Wallet")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~"," "))
                                                    .setPositiveButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent intent = new Intent(SignUpWallet.this,
                                                                            LoginWallet.class);
                                                                    // CLEAR_TASK drops this form and everything beneath
                                                                    // it, so Back from the next screen cannot return
                                                                    // here; finish() closes this activity as well.
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            }).show();
                                            break;
                                        case "0":
                                            Util.SaveStringData(SignUpWallet.this, "walletactivatedStatus","walletdisabled");
                                            new AlertDialog.Builder(SignUpWallet.this)
                                                    .setTitle("Unity Wallet")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~"," "))
                                                    .setPositiveButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent intent = new Intent(SignUpWallet.this,
                                                                            CodeActivationWallet.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            }).show();
                                            break;
                                        default:
                                            // Replies that are neither "0" nor "1" get a
                                            // cancelable dialog with no listener, so dismissing it
                                            // leaves the user on the filled-in form.
                                            new AlertDialog.Builder(SignUpWallet.this)
                                                    .setMessage(res.getStatusMessage().replace("~"," "))
                                                    .setPositiveButton("Ok", null).show();

                                    }
                                }

                                @Override
                                protected boolean shouldShowSuccessToast() {
                                    // Returning false tells ApiCallback not to show its success
                                    // toast, so the dialogs in onTransactionSuccess carry the
                                    // outcome.
                                    return false;
                                }
                            });
                        }
                    }).show();
        }
    }

    /*
    * Check to be sure that they entered input in all the fields
    *
    * */
    public boolean validateInputFields() {
        // Returns false when either the phone field or accountField is empty, and true otherwise.
        // TextUtils.isEmpty counts null or zero-length text as empty, so text made only of spaces
        // counts as filled.
        boolean verified = true;
        // Phone number is compulsory for every User of this Application
        if (TextUtils.isEmpty(phoneField.getText()) || TextUtils.isEmpty(accountField.getText())){
            verified = false;
        }
        return verified;
    }
}
