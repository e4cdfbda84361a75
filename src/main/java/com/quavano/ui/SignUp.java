/*
 * Collects sign-up details from a form, checks them in a fixed order and, once the user confirms a
 * summary dialog, sends a SignupPayload through the injected Api. The payload carries an OTP built
 * from the pin, the phone number and the current time. A successful reply writes session and
 * account flags through saveData, logs a row with DBHand, and routes on the reply's otherinfo
 * code: to Login, to ActivationPage, or back to the form. SendMsgRcvr is a second path that
 * encrypts the fields one by one, wraps them in JSON via generateAccountSyncPayload and sends them
 * in a GET request with the OkHttpClient. Both paths share the phoneNumber, accountNumber,
 * password, Otp and mProgressDialog fields, and depend on onCreate having injected the clients and
 * bound the views.
 */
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
import android.widget.Spinner;

import com.velsalin.mobile.security.AccessEncoder;
import com.velsalin.mobile.security.Base64Encoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.misc.popBin;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.RootObjectMobile;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.payloads.SignupPayload;
import com.quavano.ui.retrofit.respnse.SignupResponse;
import com.quavano.ui.util.Encryptor;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SignUp extends AppCompatActivity {
    //	 Global Declaration of components
    Button submitButton;
    /**
     * Bound to the layout in onCreate; they stay null until then, so Send and SendMsgRcvr must not
     * run earlier.
     */
    EditText phoneField, accountField, createdPasswordField, confirmedPasswordField, emailField, confirmedPinField, createdPinField;
    Spinner networkSpinner;
    /**
     * Rewritten on every Send or SendMsgRcvr call, and read again later by the async callbacks and
     * by saveData. A second submit before a reply arrives therefore changes what saveData stores.
     */
    String phoneNumber, accountNumber, emailNewAddress;
    ProgressDialog mProgressDialog;
    String password, network;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Send stores the Base64 form of the OTP here and the dialog's OK handler reads it back later;
     * SendMsgRcvr stores the raw form.
     */
    String response, Otp;

    String[] networkSelectedValues;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Both clients are filled in by the injection call in onCreate and are null before it runs.
     */
    @Inject
    OkHttpClient client;
    @Inject
    Api api;

    private static final String TAG = SignUp.class.getName();

    /**
     * The cast throws ClassCastException unless the manifest declares Unity as the application
     * class.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Each touch restarts the application's idle tracking and clears the finished flag, so
        // onResume will not force a logout while the user is active.
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the idle timer expired while the screen was away, the stored apptoken is removed and
        // the user is sent to Login. The timer is restarted first so the expired flag does not
        // carry over to the new screen.
        if (getApp().isTimerFinished()) {

            getApp().touch();

            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(SignUp.this, Login.class);
            // NEW_TASK with CLEAR_TASK drops this screen and every other activity in the task, so
            // Back cannot return to the half-filled form.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_sign_up);

        // Must come before any use of api or client, because both are only set by this injection.
        DaggerUtil.getApiComponent("https://gateway.example/gate/").inject(this);

        phoneField = (EditText) findViewById(R.id.phone_number);
        accountField = (EditText) findViewById(R.id.account_number);
        createdPasswordField = (EditText) findViewById(R.id.created_password);
        confirmedPasswordField = (EditText) findViewById(R.id.confirmed_password);
        emailField = (EditText) findViewById(R.id.email_address);
        createdPinField = (EditText) findViewById(R.id.created_pin);
        confirmedPinField = (EditText) findViewById(R.id.confirmed_pin);
        submitButton = (Button) findViewById(R.id.submit_sign_up);

        // Every tap runs the full validation and submit flow in Send on the main thread.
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


    /**
     * Only a focused view supplies the window token needed to close the soft keyboard; with
     * nothing focused the method does nothing.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reads and trims every field, shows an alert for the first check that fails, and otherwise
     * prepares the OTP and asks for confirmation before any network call.
     */
    public void Send() {
        hideKeyboard();

        // The phone number is converted by internationalizeNumber before anything else uses it, so
        // the dialog, the preferences and the payload all see the converted form.
        phoneNumber = Util.internationalizeNumber(phoneField.getText().toString().trim());
        accountNumber = accountField.getText().toString().trim();
        String emailAddress = emailField.getText().toString().trim();
        final String pin = createdPinField.getText().toString().trim();
        password = createdPasswordField.getText().toString().trim();
        String pwConfirm = confirmedPasswordField.getText().toString().trim();
        //perform test
        if (!validateInputFields())
        {
            // validateInputFields only checks that phone and account are not empty; when it fails,
            // this alert is shown and nothing further runs.
            AlertHelper.Alert("Please fill-in these fields.\nPhone #: 10 digits minimum.\nAccount #: 10 digits.", this);
            return;
        }
        // Only the first failing check in this chain shows an alert, in this order: email, pin
        // length, pin match, password presence, complexity, password match. For example, a valid
        // email with pin "123" stops at the pin-length alert.
        if (!Util.isValidEmailAddress(emailAddress))
        {
            AlertHelper.Alert("Please enter a valid email address", this);
        }
        //check if pin is 4 digits
        else if (!Util.isPinFourDigits(pin)) {
            AlertHelper.Alert("Your pin must be 4 digits", this);
        }
        //check if pin entries match
        else if (!pin.equals(confirmedPinField.getText().toString().trim())) {
            AlertHelper.Alert("Your pin entries do not match", this);
        }
        //check if passwords have been entered
        else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(pwConfirm)) {
            AlertHelper.Alert("Password fields have to be filled.", this);
        } else if (!Util.isPasswordComplexEnough(password)) {
            AlertHelper.Alert(getString(R.string.passwordComplexity), this);
        } else if (!password.equals(pwConfirm)) {
            AlertHelper.Alert("Your password entries do not match", this);

        } else {
            // Phone and email are saved before the confirmation dialog, so they stay stored even
            // if the user presses Cancel.
            Util.SaveStringData(this, "phonenumber", phoneNumber);
            Util.SaveStringData(this, "emailaddress", emailAddress);

            final String alias = accountNumber;

            Encryptionist enc = new Encryptionist();

            // The sync key comes from the pin and phone number. getOTP2 combines it with the time
            // taken here, so the OTP reflects the moment of Send, not the moment OK is pressed.
            String retVal = enc.getUserSyncKey(pin, phoneNumber);

            Date now = new Date();

            Otp = new popBin().getOTP2(retVal, now);

            // The Otp field is overwritten with its Base64 form, which is the value the OK handler
            // later puts into the payload.
            Otp = Base64Encoder.encode(Otp);

            final String emailAddy = Base64Encoder.encode(emailAddress);

            // The dialog shows the email exactly as typed, while the payload carries the Base64
            // copy. Cancel only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(phoneNumber, accountNumber, emailField.getText().toString().trim()))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The payload is assembled only after OK is pressed. Its
                            // toUrlRsaPayload string is sent to api.signup together with the phone
                            // number.
                            SignupPayload payload = new SignupPayload(alias, accountNumber,
                                    phoneNumber, pin, password, emailAddy, Otp);

                            String finalPayload = payload.toUrlRsaPayload();

                            // The dialog is not cancelable, so the user cannot dismiss the wait;
                            // it is handed to ApiCallback along with the activity.
                            mProgressDialog = new ProgressDialog(SignUp.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            api.signup(phoneNumber, finalPayload).enqueue(new ApiCallback<SignupResponse>(SignUp.this, mProgressDialog) {
                                // The generic success toast is turned off because the outcome is
                                // shown in the dialogs below.
                                @Override
                                protected boolean shouldShowSuccessToast() {
                                    return false;
                                }

                                @Override
                                protected void onTransactionSuccess(SignupResponse res) {

                                   Util.SaveStringData(SignUp.this, "has updated account", "yes");

                                    // saveData runs for every successful reply whatever its
                                    // otherinfo code, so login flags and the account entry are
                                    // written even when the default branch keeps the user on the
                                    // form.
                                    saveData(res);

                                    // A switch on a String throws NullPointerException if
                                    // getOtherinfo returns null.
                                    switch (res.getOtherinfo()) {
                                        case "1":
                                            Util.SaveStringData(SignUp.this, "activatedStatus", "enabled");
                                            // Code "1" marks the account enabled. Tildes in the
                                            // status message become spaces, so "Done~Welcome"
                                            // shows as "Done Welcome". The dialog cannot be
                                            // cancelled, so Ok is the only way forward.
                                            new AlertDialog.Builder(SignUp.this)
                                                    .setTitle("Unity Mobile")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~", " "))
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Sends the user to Login with the task cleared and
                                                            // finishes this screen so it cannot be returned to.
                                                            Intent intent = new Intent(SignUp.this, Login.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                            SignUp.this.finish();
                                                        }
                                                    }).show();
                                            break;
                                        case "0":
                                            // Code "0" marks the account disabled and, after Ok,
                                            // replaces the task with ActivationPage.
                                            Util.SaveStringData(SignUp.this, "activatedStatus", "disabled");
                                            new AlertDialog.Builder(SignUp.this)
                                                    .setTitle("Unity Mobile")
                                                    .setCancelable(false)
                                                    .setMessage(res.getStatusMessage().replace("~", " "))
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(SignUp.this, ActivationPage.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                            SignUp.this.finish();
                                                        }
                                                    }).show();
                                            break;
                                        default:
                                            // Any other code only shows the message and leaves the
                                            // user on this form.
                                            new AlertDialog.Builder(SignUp.this)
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

    /**
     * Runs the same checks in a different order, with password checks before pin checks. Alerts
     * use plain dialogs and there is no confirmation step before the request is sent.
     */
    private void SendMsgRcvr() {

        phoneNumber = Util.internationalizeNumber(phoneField.getText().toString().trim());
        accountNumber = accountField.getText().toString().trim();
        String emailAddress = emailField.getText().toString().trim();
        String pin = createdPinField.getText().toString().trim();
        password = createdPasswordField.getText().toString().trim();
        String pwConfirm = confirmedPasswordField.getText().toString().trim();
        if (!validateInputFields())
            new AlertDialog.Builder(this).setMessage("Please fill-in these fields.\nPhone #: 10 digits minimum.\nAccount #: 10 digits.").setPositiveButton("OK", null).show();

        else if (!Util.isValidEmailAddress(emailAddress)) {
            new AlertDialog.Builder(this).setMessage("Please enter a valid email address").setPositiveButton("OK", null).show();
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(pwConfirm)) {
            new AlertDialog.Builder(this).setMessage("Password fields have to be filled.").setPositiveButton("OK", null).show();
        } else if (!password.equals(pwConfirm)) {
            new AlertDialog.Builder(this).setMessage("Your password entries do not match").setPositiveButton("OK", null).show();

        } else if (!Util.isPinFourDigits(pin)) {
            new AlertDialog.Builder(this).setMessage("Your pin must be 4 digits").setPositiveButton("OK", null).show();
        } else if (!pin.equals(confirmedPinField.getText().toString().trim())) {
            new AlertDialog.Builder(this).setMessage("Your pin entries do not match").setPositiveButton("OK", null).show();
        } else {

            Encryptionist enc = new Encryptionist();
            new MethodsStore();

            String retVal = enc.getUserSyncKey(pin, phoneNumber);

            Date dt = new Date();

            // Unlike Send, the OTP kept here stays in raw form, because it is encrypted on its own
            // below.
            Otp = new popBin().getOTP2(retVal, dt);

            // Must be saved before generateAccountSyncPayload runs, because that method reads the
            // phone number back from preferences.
            Util.SaveStringData(this, "phonenumber", phoneNumber);

            String phn = phoneNumber;
            // Every sensitive field is transformed using the phone number as the key argument. The
            // pin is scrambled with the phone number passed twice.
            String ScramblePin = Encryptionist.scramblePin(pin, phn, phn);
            String encryptKey = Encryptionist.encrytData(Otp, phn).trim();
            String encryptEmail = Encryptionist.encrytData(emailAddress, phn);
            String encryptAccNumber = Encryptionist.encrytData(accountNumber, phn);

            // The system date string from AccessEncoder becomes the access field of the message.
            String access = new AccessEncoder().getSystemDate();

            //OTP *APPID Key Account Number AccountPin Device ID  DATE:TIME EMAIL

            String payload = generateAccountSyncPayload(encryptKey, encryptAccNumber, ScramblePin, encryptEmail, access);

            // The JSON is RSA-encrypted and then URL-encoded because it travels as a query
            // parameter. The one-argument URLEncoder.encode uses the platform default charset.
            String encPayload = Encryptor.encryptRSA(payload.trim());
            String msg = URLEncoder.encode(encPayload);

            String Url = "https://gateway.example/gate/MessageReceiver?json=" + msg;

            mProgressDialog = new ProgressDialog(SignUp.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            Request req = new Request.Builder().url(Url)
                    .get().build();

            // OkHttp calls these callbacks off the main thread, so all dialog work is posted back
            // with runOnUiThread.
            client.newCall(req).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // dismiss the progress dialog and show the error
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be gone, for example after the activity was
                            // finished, so it is only dismissed when it exists and is showing.
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();

                            new AlertDialog.Builder(SignUp.this).setMessage("IOException: " + e.getLocalizedMessage()).setPositiveButton("OK", null).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();

                            String res;
                            try {
                                // The body can be read only once. If reading fails, the exception
                                // text is shown in place of the reply.
                                res = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                res = "IOException: " + e.getLocalizedMessage();
                            }

                            // The raw response text is shown unparsed, and nothing is saved from
                            // it.
                            new AlertDialog.Builder(SignUp.this).setMessage(res).setPositiveButton("OK", null).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a space-separated message starting with "?=ACCSYNCP*" followed by the app id. It then
     * places that message, the pin, the stored phone number and the device fields from EtzModel
     * and Unity into a RootObjectMobile and returns the Gson JSON. Field order in the message is
     * key, account, pin, the literal 000000, app id, access, email.
     */
    public String generateAccountSyncPayload(String encryptkey, String accountNumber,
                                             String encryptedPin, String encryptemail, String access) {
        String nPayload = "?=ACCSYNCP*" + EtzModel._appId + " " + encryptkey + " " + accountNumber + " " + encryptedPin + " 000000" + " " + EtzModel._appId + " " + access + " " + encryptemail;

        RootObjectMobile mst = new RootObjectMobile();

        /**set the command here**/
        mst.setCmd("ACCSYNCP");

        /**Set the Message Generated here**/
        mst.setMG(nPayload);

        /**Set the  pin here**/
        mst.setPin(encryptedPin);

        /**set Phone Number here**/
        mst.setPhone_no(Util.retriveStringData(this, "phonenumber"));

        /**Set Other Details here**/
        mst.setAcn_no(accountNumber);
        mst.setD_id(EtzModel.d_id);
        mst.setBver(EtzModel.bver);
        mst.setAppid(EtzModel._appId);
        mst.setImei(Unity.getInstance().getImei());
        mst.setOSV(EtzModel.OSV);
        Gson gson = new GsonBuilder().create();

        return gson.toJson(mst);
    }

    /**
     * Writes the signed-in flags to preferences, adds "UNITY-" plus the account number to the
     * stored account list when it is missing, and logs a transaction row.
     */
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
        // Accounts are kept as keys acc0 to acc(n-1), with n stored in accSize. The loop stops at
        // the first match. For example, with accSize "2", acc0 "UNITY-111" and acc1 "UNITY-222",
        // account 333 is written to acc2 and accSize becomes "3", while account 222 writes
        // nothing.
        boolean accountService = true;
        int accs = 0;
        String acctTag = Util.retriveStringData(SignUp.this, "accSize");
        // A missing or empty count means no accounts yet; a non-numeric value would make parseInt
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(acctTag))
            accs = Integer.parseInt(acctTag);
        String actId = "UNITY-" + accountNumber;
        while (m < accs) {
            String compFlag1 = Util.retriveStringData(SignUp.this, "acc" + m);
            if (actId.equals(compFlag1)) {
                accountService = false;
                break;
            }
            m++;
        }
        if (accountService) {
            Util.SaveStringData(SignUp.this, "acc" + accs, actId);
            Util.SaveStringData(SignUp.this, "accSize", String.valueOf(accs + 1));
        }
        /*End of saving ACCOUNT**/

        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
        // The pattern gives day-month-year followed by 12-hour time with an AM/PM marker.
        String date = df.format(Calendar.getInstance().getTime());
        DBHand hnd = new DBHand(this);
        // If the status message contains a tilde, only the text after the first one is logged, so
        // "Done~Welcome" logs "Welcome". The -1 limit keeps a trailing empty piece, so "Done~"
        // logs an empty string instead of throwing an index error.
        hnd.addTransaction(new Transactions("Sign Up", date, res.getStatusMessage().contains("~") ? res.getStatusMessage().split("~", -1)[1] : res.getStatusMessage()));

    }

    /**
     * Returns false only when the phone or account field is empty; it does not check length or
     * digits.
     */
    public boolean validateInputFields() {
        boolean verified;
        verified = true;
        if (TextUtils.isEmpty(phoneField.getText()) || TextUtils.isEmpty(accountField.getText()))
            verified = false;
        return verified;
    }
}
