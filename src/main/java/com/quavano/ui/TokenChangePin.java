/*
 * An Android screen that submits a new PIN for a chosen saved account, together with a token taken
 * from the launching intent. onCreate builds a Retrofit client and wires the toolbar, account
 * spinner, PIN fields and submit button. onResume sends the user back to login when the app-level
 * inactivity timer has run out, then refills the spinner's list from stored strings. Send checks
 * the fields in a fixed order, builds a payload and posts it. A successful reply is shown in a
 * dialog and recorded as a local transaction, and the screen closes with RESULT_OK once the dialog
 * is dismissed.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.GsonBuilder;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseAdapterFactory;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.TokenChangePinPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TokenChangePin extends AppCompatActivity {
    Spinner userAccount;
    /**
     * The spinner adapter holds this same list, so onResume clears and refills it in place rather
     * than replacing it.
     */
    List<String> myAccounts= new ArrayList<>();
    EditText oldPinField, newPinField, confirmednewPinField;
    Button submitButton;
    PayloadGenerator generator;
    MethodsStore theStore;
    String scrambleOld, scrambleNew, response;
    ProgressDialog mProgressDialog;
    ArrayAdapter accountAdapter;
    String userAccountNumber;
    Api api;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press restarts the app-wide inactivity timer, so only an idle user is
        // logged out.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On expiry the stored apptoken is removed and Login starts in a cleared task. The method
        // still goes on to refill the account list below.
        if(getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // populate with the saved accounts
        myAccounts.clear();
        // The account count is stored as text and parsed here, and keys acc0 up to acc(size-1)
        // hold the labels. For example, accSize "2" loads acc0 and acc1.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++)
            myAccounts.add(Util.retriveStringData(this, "acc" + j));

        // Needed because the list was changed in place. onResume runs after onCreate, so the
        // adapter already exists.
        accountAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        // Retrofit
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing, so request and response bodies are not
        // written out.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(logger)
                .build();
        // Converter factories are tried in the order added, so the string converter is asked
        // before Gson for each type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().registerTypeAdapterFactory(
                                new JsonResponseAdapterFactory()
                        ).create()
                ))
                .build();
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

        userAccount = (Spinner)findViewById(R.id.account_to_use);

        // The adapter keeps a reference to myAccounts, which is empty until onResume fills it.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item);
        userAccount.setAdapter(accountAdapter);

        oldPinField = (EditText) findViewById(R.id.old_pin);
        newPinField = (EditText) findViewById(R.id.new_pin);
        confirmednewPinField = (EditText) findViewById(R.id.confirmed_new_pin);

        // With the old PIN field hidden, validateInputFields checks only the new and confirmation
        // fields.
        oldPinField.setVisibility(View.GONE);

        submitButton=(Button)findViewById(R.id.submit_change_pin);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });
    }

    public boolean validateInputFields(){
        // Returns false when either the new PIN or its confirmation is empty. The old PIN is not
        // checked.
        boolean verified = true;
        if(TextUtils.isEmpty(confirmednewPinField.getText()) || TextUtils.isEmpty(newPinField.getText()))
            verified = false;
        return verified;
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in order: fields filled, four-digit PIN, old and new differ, confirmation
     * matches, account selected. Only the first failure is shown, and nothing is sent unless all
     * pass.
     */
    public void Send(){
        hideKeyboard();
        String oldP = oldPinField.getText().toString().trim();
        String newP = newPinField.getText().toString().trim();
        String conP = confirmednewPinField.getText().toString().trim();

        if(!validateInputFields())
        {
            new AlertDialog.Builder(this).setMessage(getString(R.string.ensure_fields)).setPositiveButton("OK", null).show();
        }
        else if(!Util.isPinFourDigits(newP))
        {
            new AlertDialog.Builder(this).setMessage("PIN must be 4 digits").setPositiveButton("OK", null).show();
        }
        else if(Util.areStringsEqual(oldP, newP))
        {
            new AlertDialog.Builder(this).setMessage("Old PIN and new PIN cannot be the same").setPositiveButton("OK", null).show();
        }
        else if(!Util.areStringsEqual(conP, newP))
        {
            new AlertDialog.Builder(this).setMessage("Your new pin entries do not match").setPositiveButton("OK", null).show();
        }
        else {
            // The selection is null when no accounts were loaded into the spinner.
            if (userAccount.getSelectedItem() == null) {
                new AlertDialog.Builder(this).setMessage("Please select an account to use").setPositiveButton("OK", null).show();
                return;
            }
            String alias = userAccount.getSelectedItem().toString();
            // The account number follows the six-character prefix of the spinner label, as in
            // ChangePin.
            String acn = alias.substring(6);
            String phone = Util.retriveStringData(this, "phonenumber");
            // getStringExtra returns null when the launching intent carried no "token" extra, and
            // that null goes into the payload.
            TokenChangePinPayload payload = new TokenChangePinPayload(
                    acn, phone, alias, newP, getIntent().getStringExtra("token")
            );

            String finalPayload = payload.toUrlRsaPayload();

            // The dialog cannot be cancelled by the user. It is handed to the callback along with
            // the activity.
            ProgressDialog pd = new ProgressDialog(this); pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_loading)); pd.show();

            // Only the success hook is overridden here. Other outcomes are left to
            // JsonResponseCallback.
            api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
                @Override protected void onTransactionSuccess(JsonResponse res) {
                    showSuccess(res);

                    // perform database persistence
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    // The pattern gives day-month-year with a 12-hour clock and AM/PM marker, in
                    // the device's default locale.
                    String date = df.format(Calendar.getInstance().getTime());
                    DBHand hnd = new DBHand(TokenChangePin.this);
                    // The server's status message is stored as the detail of a "Change Pin"
                    // history entry.
                    hnd.addTransaction(new Transactions("Change Pin", date, res.getStatusMessage()));
                }
            });
        }
    }

    // display success messages + finish activity
    protected void showSuccess(JsonResponse res) {
        // The activity finishes only when OK is tapped. setResult(RESULT_OK) tells the caller the
        // change went through.
        new AlertDialog.Builder(this).setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK); finish();
                    }
                }).show();
    }

    /**
     * Fetches a URL off the main thread via Util.runUrl while a non-cancellable progress dialog is
     * shown. It stores the raw result in response, logs it as a "Change Pin" transaction and shows
     * it, then goes back when OK is tapped.
     */
    private class PinAsyncTask extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... e) {
            // Only the first argument is used as the URL.
            return Util.runUrl(e[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog=new ProgressDialog(TokenChangePin.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The raw reply is kept in the activity field before being stored and shown.
            response=s;
            super.onPostExecute(s);
            mProgressDialog.dismiss();


            // perform database persistence
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            DBHand hnd = new DBHand(TokenChangePin.this);
            hnd.addTransaction(new Transactions("Change Pin", date, response));

            new AlertDialog.Builder(TokenChangePin.this).setMessage(s).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Goes back rather than calling finish, so no result code is set here.
                    onBackPressed();
                }
            }).show();
        }
    }
}
