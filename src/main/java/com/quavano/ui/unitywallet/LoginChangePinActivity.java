/*
 * Changes a wallet PIN for the phone number passed in by the forgot-PIN dialog of LoginWallet.
 * onCreate builds its own Retrofit Api client, reads the phoneNumber extra into mobileOut and
 * binds it as the spinner's entry, and onResume refills that entry. Send checks the three PIN
 * fields in a fixed order, builds an RSA URL payload and posts it through api.jsonReceiver behind
 * a non-cancelable progress dialog. On success, showSuccess reports the server message and returns
 * to LoginWallet, and the change is logged in the local transaction table.
 */
package com.quavano.ui.unitywallet;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletChangePinPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginChangePinActivity extends AppCompatActivity {

    String mobileOut;
    PayloadGenerator generator;
    ArrayAdapter accountAdapter;
    String scrambleOld, scrambleNew;
    /**
     * Backing list for accountAdapter; onResume clears it and adds mobileOut, so it holds one
     * entry whenever the screen is visible.
     */
    List<String> myAccounts = new ArrayList<String>();


    //this is the previous pin used
    EditText oldPinField;
    //confirm pin used
    EditText confirmednewPinField;
    //this is the new pin the user want to change to
    EditText newPinField;

    ProgressDialog mProgressDialog;
    Api api;

    MethodsStore theStore;
    String response;
    String userAccountNumber;

    Spinner userAccount;
    ImageView imageLogout;
    Button submitButton;
    public Unity getApp() {
        return ((Unity) getApplication());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        if(getApp().isTimerFinished())
        {
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(LoginChangePinActivity.this, "apptoken");

            Intent loginIntent = new Intent(LoginChangePinActivity.this,Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // onCreate has already set mobileOut and accountAdapter before onResume runs, so the
        // adapter exists here, and clearing first keeps the list at one entry across repeated
        // resumes.
        myAccounts.clear();
        myAccounts.add(mobileOut);
        accountAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_change_pin);

        // Logging is kept off so request and response data are not written to the device log.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Retrofit consults converter factories in the order they are added, so
        // StringConverterFactory gets the first chance at each type and Gson handles what it
        // declines.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://mobilegate.example/MobileGate/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // api is created here, before the submit button can reach Send, which uses it.
        api = retrofit.create(Api.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getStringExtra gives null when the caller did not set phoneNumber; this value is used as
        // both the account number and the phone in the payload.
        mobileOut = getIntent().getStringExtra("phoneNumber");

        userAccount = (Spinner) findViewById(R.id.account_to_use);
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts );
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        userAccount.setAdapter(accountAdapter);

        oldPinField = (EditText) findViewById(R.id.old_pin);
        confirmednewPinField = (EditText) findViewById(R.id.confirmed_new_pin);
        newPinField = (EditText) findViewById(R.id.new_pin);
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setVisibility(View.GONE);

        submitButton = (Button) findViewById(R.id.submit_change_pin);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });
    }

    /**
     * Returns false if any of the three fields is empty. The raw text is checked, so a field
     * holding only spaces passes here and its trimmed value then goes to the digit checks in Send.
     */
    public boolean validateInputFields(){
        boolean verified = true;
        if (TextUtils.isEmpty(oldPinField.getText()) || TextUtils.isEmpty(confirmednewPinField.getText()) || TextUtils.isEmpty(newPinField.getText())){
            verified = false;
        }

        return verified;
    }

    public void Send(){

        // The keyboard is hidden before any check runs, so it closes whether or not the input is
        // accepted.
        hideKeyboard();

        final String oldP = oldPinField.getText().toString().trim();
        final String newP = newPinField.getText().toString().trim();
        final String conP = confirmednewPinField.getText().toString().trim();

        // Checks run in order and stop at the first failure: emptiness, each PIN through
        // Util.isPinFourDigits, old equal to new, then confirmation different from new. For
        // example, old "1234", new "1234" and confirm "1234" pass every format check and stop at
        // the same-PIN alert.
        if (!validateInputFields()) {
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        }else if (!Util.isPinFourDigits(oldP)) {
            AlertedHelper.Alert("PIN must be 4 digits", this);

        }else if (!Util.isPinFourDigits(newP)) {

            AlertedHelper.Alert("PIN must be 4 digits", this);

        }else if (!Util.isPinFourDigits(conP)) {

            AlertedHelper.Alert("PIN must be 4 digits", this);

        }else if (Util.areStringsEqual(oldP, newP)) {

            AlertedHelper.Alert("Old PIN and new PIN cannot be the same", this);

        }else if (!Util.areStringsEqual(conP, newP)) {

            AlertedHelper.Alert("Your new pin entries do not match", this);

        }else {
            // Account number and phone are both the incoming mobileOut; the alias comes from
            // EtzModel.WalletAlias.
            String alias = EtzModel.WalletAlias;
            String acn = mobileOut;
            String phone = mobileOut;
            WalletChangePinPayload payload = new WalletChangePinPayload(acn, alias, phone, oldP, newP);
            String finalPayload = payload.toUrlRsaPayload();

            // Back press cannot dismiss this dialog; it is handed to JsonResponseCallback together
            // with this activity.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_loading));
            pd.show();

            // The phone number travels as the first argument of jsonReceiver beside the encrypted
            // payload. Only onTransactionSuccess is overridden, so every other outcome is left to
            // JsonResponseCallback.
            api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    // The success dialog is shown before the record is written, so the write below
                    // happens while that dialog is still open.
                    showSuccess(res);

                    //save transaction to db
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    String date = df.format(Calendar.getInstance().getTime());
                    DBHand hnd = new DBHand(LoginChangePinActivity.this);
                    hnd.addTransaction(new Transactions("Change Pin", date, res.getStatusMessage()));
                }
            });
        }
    }

    protected void showSuccess(JsonResponse res){

        new android.app.AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is set for any caller waiting on a result. LoginWallet is also
                        // started explicitly, because its forgot-PIN path calls finish() before
                        // opening this screen.
                        setResult(RESULT_OK);
                        Intent intentBack = new Intent(LoginChangePinActivity.this,LoginWallet.class);
                        startActivity(intentBack);
                        finish();
                    }
                })
                .show();
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to release, so nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
