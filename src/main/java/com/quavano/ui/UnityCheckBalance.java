/*
 * Lets the user pick one of their stored accounts, enter a four-digit PIN and request a balance
 * through the gateway. onCreate builds the Retrofit client and wires the views, and onResume
 * reloads the account list from stored string data each time the screen comes forward. Send
 * validates the input, builds a CheckBalancePayload, serialises it with toUrlRsaPayload and posts
 * it with the phone number through Api.jsonReceiver. On success the status message is shown in a
 * dialog and saved to the local transaction history through DBHand, and OK returns to UnityMain.
 * The screen shares the same inactivity logout as the other screens.
 */
package com.quavano.ui;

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

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.CheckBalancePayload;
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

public class UnityCheckBalance extends AppCompatActivity {

    Api api;
    ImageView imageNav;
    PayloadGenerator generator;
    ProgressDialog mProgressDialog;
    Spinner userAccount;
    String scrambleNew, scrambleOld, userAccountNumber, response;
    EditText pinField;
    /**
     * This is the backing list of accountAdapter. It is cleared and refilled in place, so the
     * adapter always holds the same list object.
     */
    List<String> myAccounts = new ArrayList<String>();
    MethodsStore theStore;
    Button submitButton;
    ArrayAdapter accountAdapter;

    public Unity getApp(){
        return (Unity)getApplication();
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // This is the same inactivity logout as the other screens; the account reload below still
        // runs afterwards.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(UnityCheckBalance.this, "apptoken");
            Intent loginIntent = new Intent(UnityCheckBalance.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
        // Clearing first stops repeated resumes from adding duplicate accounts.
        myAccounts.clear();
        // accSize must hold a decimal integer or parseInt throws. With accSize "3", the keys acc0,
        // acc1 and acc2 are read in that order.
        int size = Integer.parseInt(Util.retriveStringData(UnityCheckBalance.this, "accSize"));
        for(int j = 0; j < size; j++){
            myAccounts.add(Util.retriveStringData(UnityCheckBalance.this, "acc"+j));
        }
        // onResume runs after onCreate, so accountAdapter already exists here; the notify makes
        // the spinner show the refilled list.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_check_balance);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing, neither headers nor bodies.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();
        // StringConverterFactory is added before Gson, and Retrofit asks converter factories in
        // the order they were added, so it gets first claim on each type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://payments.example/gateway/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);
        Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userAccount = (Spinner)findViewById(R.id.account_to_use);
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        // spinner_center_item draws the closed spinner, and spinner_center_item_new draws each
        // drop-down row.
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        userAccount.setAdapter(accountAdapter);


        pinField = (EditText) findViewById(R.id.pin);
        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentNav = new Intent(UnityCheckBalance.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });
        submitButton = (Button)findViewById(R.id.submit_check_balance);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });
    }

    /**
     * Only checks that the PIN box is not empty. The text is not trimmed here, so a PIN of spaces
     * passes this check and is then judged by isPinFourDigits on the trimmed value.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * The checks run in order: empty PIN, four-digit PIN, then selected account. The first one
     * that fails shows an alert and stops before any network call.
     */
    public void Send() {
        hideKeyboard();
        String pin = pinField.getText().toString().trim();
        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (!Util.isPinFourDigits(pin)) {
            AlertHelper.Alert("PIN must be 4 digits", this);
        } else {
            // getSelectedItem is null when the spinner has no items, for example when accSize was
            // 0.
            if (userAccount.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", UnityCheckBalance.this);
                return;
            }
            String alias = userAccount.getSelectedItem().toString();
            // The account number is the alias without its first six characters, so an alias of
            // "ABCDEF0123" gives "0123". An alias must therefore have at least six characters, or
            // substring throws.
            String acn = alias.substring(6);
            String phone = Util.retriveStringData(UnityCheckBalance.this, "phonenumber");
            CheckBalancePayload payload = new CheckBalancePayload(acn, alias, phone, pin);
            String finalPayload = payload.toUrlRsaPayload();
            // This dialog cannot be cancelled and blocks further taps while the request runs; it
            // is handed to JsonResponseCallback together with this activity.
            final ProgressDialog pd = new ProgressDialog(UnityCheckBalance.this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_loading));
            pd.show();
            // enqueue runs the call asynchronously, and Retrofit on Android delivers callbacks on
            // the main thread, which lets the success hook show a dialog.
            api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(UnityCheckBalance.this, pd) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    showSuccess(res);
                    // The timestamp pattern is day-month-year plus a 12-hour clock with an AM/PM
                    // marker, taken from the device's current time.
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    String date = df.format(Calendar.getInstance().getTime());
                    DBHand hnd = new DBHand(UnityCheckBalance.this);
                    // The history row stores the fixed label, the timestamp and the server's
                    // status message.
                    hnd.addTransaction(new Transactions("Check Balance", date, res.getStatusMessage()));
                }
            });
        }
    }

    /**
     * OK starts UnityMain and finishes this screen, so Back from UnityMain does not return to the
     * balance form.
     */
    protected void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentBack = new Intent(UnityCheckBalance.this, UnityMain.class);
                        startActivity(intentBack);
                        finish();
                    }
                })
                .show();
    }

    public void hideKeyboard() {
        // Uses the focused view's window token. When no view has focus there is no token to pass,
        // and the keyboard is left alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
