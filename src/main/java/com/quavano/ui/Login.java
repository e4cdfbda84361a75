/*
 * Login screen that sends a phone number and encrypted password to a Retrofit gateway, and also
 * starts sign-up, password reset, QR payment, airtime top-up, wallet switching and an
 * account-opening link. onCreate builds one Retrofit instance, creates two API interfaces from it,
 * fills in the stored phone number and attaches a handler to each control, and most of these
 * handlers check connectivity first. A successful login writes a set of string flags through Util,
 * stores account aliases as "accSize" and "acc0", "acc1" and so on, then opens the change-password
 * or main screen in a fresh task. The other handlers read those keys: "accSize" gates airtime
 * top-up, "acc0" and "phonenumber" feed the QR flow, and a successful reset sets the "change
 * password" flag that redirects the next login. Text pushed through intent extras is shown in a
 * dialog.
 */
package com.quavano.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalin.masterpass.qreader.MasterPass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.NewApi;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.ForgotPaswordPayload;
import com.quavano.ui.retrofit.payloads.LoginPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.unitywallet.LoginWallet;
import com.quavano.ui.util.Encryption;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.NetworkHelper;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Login extends AppCompatActivity {
    EditText numberField;
    EditText passwordField;
    /**
     * Shared by both requests; each one replaces it with a new dialog and hands it to its
     * callback.
     */
    ProgressDialog mProgressDialog;
    Api api;
    TextView forgotPassword;
    PayloadGenerator generator;
    ImageView submitLoginButton;
    ImageView submitSignUpButton;
    ImageView masterPass;
    ImageView lbl_airtime_popup;
    ImageView switchWalletIcon;
    TextView accountOpen;
    MethodsStore theStore;
    String url="https://bank.example/";
    String response=null;
    NewApi newApi;
    /**
     * The two request codes let onRequestPermissionsResult tell the phone-state result apart from
     * the camera result.
     */
    private static final int PERM_REQ_CODE_RPS = 0;
    private static final int PERM_REQ_CODE_CAMERA = 1;
    /**
     * Filled in onCreate from the "name" and "title" intent extras.
     */
    String pushedMessage;
    String pushedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logger);
        OkHttpClient client = httpClient.build();
        // Every call times out after 180 seconds for connect, read and write. Retrofit asks
        // converter factories in the order they were added, so the string converter is tried
        // before Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.etranzact.net/MobileGate/"))
                .baseUrl(Util.gatewayUrl("https://www.etranzact.net/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        api = retrofit.create(Api.class);
        // Both interfaces share the base URL and client; login uses newApi and password reset uses
        // api.
        newApi=retrofit.create(NewApi.class);

        numberField = (EditText) findViewById(R.id.txt_phone_number);
        passwordField = (EditText) findViewById(R.id.user_password);
        // The number saved by the last successful login, already in international form, fills in
        // the phone field.
        String phone_check=Util.retriveStringData(this,"phonenumber");
        if(!phone_check.isEmpty()){
            numberField.setText(phone_check);
        }

        submitLoginButton = (ImageView) findViewById(R.id.submit_Login);
        submitLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before each network action, so offline taps only show an
                // alert.
                if (!NetworkHelper.isOnline(Login.this)) {
                    AlertHelper.Alert("No Internet Connection Available",
                            Login.this);
                } else {
                    login();
                }
            }
        });

        submitSignUpButton = (ImageView) findViewById(R.id.txtSignup);
        submitSignUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isOnline(Login.this)) {
                    AlertHelper.Alert("No Internet Connection Available",
                            Login.this);
                } else {
                    String activatedStat = Util.retriveStringData(Login.this, "activatedStatus");
                    // An empty or "enabled" activation status goes straight to the main activity,
                    // and any other value goes to the activation page.
                    if (TextUtils.isEmpty(activatedStat) || "enabled".equals(activatedStat)) {
                        Intent intent = new Intent(Login.this, UnityMainActivity.class);
                        Login.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Login.this, ActivationPage.class);
                        Login.this.startActivity(intent);
                    }
                }
            }

        });

        masterPass = (ImageView) findViewById(R.id.txtMasterPass);
        masterPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isOnline(Login.this)) {
                    AlertHelper.Alert("No Internet Connection Available",
                            Login.this);
                } else {
                    doMasterPass();
                }
            }

        });

        forgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isOnline(Login.this)) {
                    AlertHelper.Alert("No Internet Connection Available",
                            Login.this);
                } else {
                    forgotPassword();
                }
            }
        });
        accountOpen=(TextView) findViewById(R.id.accountopening);
        assert accountOpen!=null;
        accountOpen.setPaintFlags(accountOpen.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        accountOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with the url field lets the system open the account-opening page in
                // a browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        lbl_airtime_popup = (ImageView) findViewById(R.id.txtAirtimeTopup);
        lbl_airtime_popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String count = Util.retriveStringData(Login.this, "accSize");
                if (!NetworkHelper.isOnline(Login.this)) {
                    AlertHelper.Alert("No Internet Connection Available", Login.this);
                } else if (TextUtils.isEmpty(count) || Integer.parseInt(count) <= 0) {
                    AlertHelper.Alert("You don't have any accounts. Please log in or register.", Login.this);
                } else {
                    getAirtimePopup();
                }
            }
        });
        switchWalletIcon = (ImageView) findViewById(R.id.txtSwitchWallet);
        switchWalletIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                        // Switching to the wallet login is the one button without a connectivity
                        // check.
                        Intent intent = new Intent(Login.this, LoginWallet.class);
                Login.this.startActivity(intent);



            }
        });

        Intent intent =getIntent();
        pushedMessage=intent.getStringExtra("name");
        pushedTitle=intent.getStringExtra("title");
        try{
            // A missing extra is concatenated as "null" in the log, and the dialog shows only when
            // both extras are non-empty; the catch covers any exception from showPush.
            Log.v("Push",pushedMessage+pushedTitle);
            if(!TextUtils.isEmpty(pushedMessage) && !TextUtils.isEmpty(pushedTitle)){
                showPush(pushedMessage,pushedTitle );
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Resets the same application-wide timer that other screens check when they resume.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }


    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Only a single granted result with a matching request code acts; any other result is
        // ignored. A camera grant runs doMasterPass again.
        if (requestCode == PERM_REQ_CODE_RPS && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doPermissionGrantedStuffs();
        }
        if (requestCode == PERM_REQ_CODE_CAMERA && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doMasterPass();
        }
    }

    /**
     * Sets the "havePush" flag, then shows the message extra as the dialog title and the title
     * extra as its body.
     */
    private void showPush(String pushedMessage,String pushedTitle) {
        Util.SaveStringData(this,"havePush","push");
        new AlertDialog.Builder(this)
                .setTitle(pushedMessage)
                .setMessage(pushedTitle)
                .setPositiveButton("OK", null)
                .show();
    }

    public Unity getApp()
    {
        return (Unity) getApplication();
    }


    /**
     * Opens the airtime screen; the account-count check is done by the click handler that calls
     * this.
     */
    private void getAirtimePopup(){
        Intent airtimeIntent = new Intent (this, AirtimeTopupExt.class);
        startActivity(airtimeIntent);
    }

    /**
     * Method called to login
     */
    public void login() {
        // The keyboard is hidden first so alerts and the progress dialog are not covered. Both
        // fields are trimmed, and the phone number is checked before the password.
        hideKeyboard();
        final String password = passwordField.getText().toString().trim();
        final String phoneNum = numberField.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            AlertHelper.Alert("Phone Number is empty", this);
        } else if (TextUtils.isEmpty(password)) {
            AlertHelper.Alert("Password is empty", this);
        } else {
            // Only the encrypted password goes into the payload. The internationalized number is
            // sent as a call argument and is also the value stored on success.
            String encryptedPassword = Encryption.getEncryptedPassword(password);
            final String phoneNumber = Util.internationalizeNumber(phoneNum);
            LoginPayload payload = new LoginPayload(phoneNumber, encryptedPassword);

            // Gson turns the payload into the JSON string that is sent together with the number.
            Gson gson = new GsonBuilder().create();
            String dataJson = gson.toJson(payload);
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            // Not cancelable, so the user cannot dismiss it while the request is running; the
            // success path dismisses it explicitly.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            Call<JsonResponse> call = newApi.jsonReceiver(phoneNumber, dataJson);
            Callback<JsonResponse> c = new ApiCallback<JsonResponse>(this, mProgressDialog) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    Util.SaveStringData(Login.this, "has updated account", "yes");
                    Util.SaveStringData(Login.this, "phonenumber", phoneNumber);
                    Util.SaveStringData(Login.this, "passwordStatus", "enabled");
                    Util.SaveStringData(Login.this, "balanceStatus", "enabled");
                    String check = Util.retriveStringData(Login.this, "GCM_REG_CHECK");
                    // GCM_REG_CHECK is set to pending only when it is empty, so a value that
                    // already exists is kept.
                    if (TextUtils.isEmpty(check)) {
                        Util.SaveStringData(Login.this, "GCM_REG_CHECK", "GCM_PENDING");
                    }
                    Util.SaveStringData(Login.this, "existingUserUpdateStatus", "enabled");

                    // The status message is cut at "~" and then at the first newline, and the rest
                    // is split on "^". For "A~B^C\nD", cardList is "B^C" and the stored token is
                    // "C". A message without "~" or "^" throws ArrayIndexOutOfBoundsException,
                    // which the JSONException catch below does not handle.
                    String cardList = res.getStatusMessage().split("~")[1].split("\n")[0];
                    String[] header = cardList.split(Pattern.quote("^"));

                    Util.SaveStringData(Login.this, "apptoken", header[1]);
                    try {
                        // Only non-empty card_name values count. accSize is their count and acc0
                        // onward hold them in order, and a JSON parse error stores an accSize of
                        // 0.
                        JSONArray jsonarray = new JSONArray(cardList);

                        ArrayList<String> accListAlias = new ArrayList<>();

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                            String name = jsonobject.optString("card_name");
                            if (!TextUtils.isEmpty(name)) {
                                accListAlias.add(name);
                            }
                        }
                        Util.SaveStringData(Login.this, "accSize", String.valueOf(accListAlias.size()));
                        for (int i = 0; i < accListAlias.size(); i++) {
                            Util.SaveStringData(Login.this, "acc" + i, accListAlias.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.SaveStringData(Login.this, "accSize", String.valueOf(0));
                    }
                    // Only the "loggedOut" value changes to "loggedIn"; any other value is left as
                    // it is.
                    if (Util.retriveStringData(Login.this, "loginStatus").equals("loggedOut")) {
                        Util.SaveStringData(Login.this, "loginStatus", "loggedIn");
                    }

                    // The forgot-password success sets this flag to "yes", and nothing shown here
                    // sets it back.
                    boolean shouldChangePassword = Util.retriveStringData(Login.this, "change password").equals("yes");

                    Intent intent = new Intent(Login.this, shouldChangePassword ? ChangePasswordExt.class : UnityMain.class);

                    // NEW_TASK with CLEAR_TASK, followed by finish, keeps the login screen off the
                    // back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                @SuppressLint("MissingSuperCall")
                @Override
                protected void onTransactionFailure(JsonResponse res) {
                    // The server's phrase is replaced with a message for the user, and the
                    // password field is cleared so it must be typed again.
                    String status = res.getStatusMessage().replace("Invalid login params", "Invalid Phone Number or Password");
                    AlertHelper.Alert(status, Login.this);
                    passwordField.setText("");
                }

                @Override
                protected boolean shouldShowSuccessToast() {
                    return false;
                }
            };

            // Runs the call asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, so they can update the UI.
            call.enqueue(c);
        }
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * this displays the forgot password menu
     */
    private void forgotPassword() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_ask_phone);
        final EditText edtPhoneNumber = (EditText) dialog.findViewById(R.id.edtPhone);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView textViewLabel = (TextView) dialog.findViewById(R.id.txtLabel);
        textViewLabel.setText("Please Enter phone number");
        edtPhoneNumber.setHint("Phone Number");
        edtPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        // The length filter caps input at 11 characters and submit needs more than 10, so exactly
        // 11 digits are accepted.
        edtPhoneNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String enterPhoneNumber = edtPhoneNumber.getText().toString();
                if (enterPhoneNumber.length() > 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setMessage(getResources().getString(R.string.pwd_send_to_email))
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String phone_no = Util.internationalizeNumber(enterPhoneNumber);
                                    final ForgotPaswordPayload payload = new ForgotPaswordPayload(phone_no);
                                    // Unlike login, this request sends the payload's URL RSA form
                                    // instead of Gson JSON, and it goes through api.
                                    String finalPayload = payload.toUrlRsaPayload();
                                    mProgressDialog = new ProgressDialog(Login.this);
                                    mProgressDialog.setMessage(getString(R.string.progress_dialog_loading));
                                    mProgressDialog.show();
                                    api.jsonReceiver(phone_no, finalPayload).enqueue(new JsonResponseCallback(Login.this, mProgressDialog) {
                                        @Override
                                        protected void onTransactionSuccess(JsonResponse res) {
                                            // On success a local transaction is recorded with the
                                            // current time in the pattern "dd-MM-yyyy h:mm a", and
                                            // the server's message is shown.
                                            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                            String date = df.format(Calendar.getInstance().getTime());
                                            DBHand hnd = new DBHand(Login.this);
                                            hnd.addTransaction(new Transactions("Forgot Password", date, res.getStatusMessage()));
                                            AlertHelper.Alert(res.getStatusMessage(), Login.this);
                                            // This flag makes the next successful login open the
                                            // change-password screen.
                                            Util.SaveStringData(Login.this, "change password", "yes");
                                        }
                                    });
                                }
                            }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    // The phone dialog closes as soon as the confirmation appears, whichever
                    // button is then pressed.
                    dialog.dismiss();
                } else {
                    AlertHelper.Alert("Please enter valid Phone Number", Login.this);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending anything.
                dialog.cancel();
            }
        });
        dialog.show();
    }


    private void doMasterPass(){
        // Without camera permission this only requests it, and a granted result calls this method
        // again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            String phone = Util.retriveStringData(this, "phonenumber");
            String alias = Util.retriveStringData(this, "acc0");

            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(alias)) {
                // The account is the alias from index 6 onward, so "ABCDEF1234" gives "1234"; an
                // alias shorter than six characters throws StringIndexOutOfBoundsException.
                String account = alias.substring(6);
                // Starts the reader library's activity with the app id, alias, account and stored
                // phone number.
                startActivity(MasterPass.getIntent(this,EtzModel.appID, alias, account,phone));
            } else {
                AlertHelper.Alert("You don't have any accounts. Please log in or register.", this);
            }
        }
    }

    private void requestCameraPermission() {
        // The rationale dialog appears only when the system reports that it should be shown. Both
        // branches request with PERM_REQ_CODE_CAMERA, so the result is sent back to doMasterPass.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(this).setTitle("Permission Request")
                    .setMessage("This app needs permission to use your Camera to scan a Masterpass qr code.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Login.this, new String[]{android.Manifest.permission.CAMERA}, PERM_REQ_CODE_CAMERA);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERM_REQ_CODE_CAMERA);
        }
    }

    /**
     * Runs after the request-code-0 grant. It stores the device id and sets the has-IMEI flag to
     * true only when that id is non-empty.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final String imei = tm.getDeviceId();
        Util.SaveStringData(this, "phone imei", imei);
        Util.setHasImei(this, !TextUtils.isEmpty(imei));
    }
}
