/*
 * Runs the change-PIN screen for one of the user's stored accounts. onCreate builds the Retrofit
 * client, sets up the toolbar, binds the account spinner to the myAccounts list, and sets the
 * submit button to call Send. onResume refills that list from stored "accSize" and "acc0", "acc1",
 * … entries and notifies the adapter, after first checking the idle timer shared on the Unity
 * application. Send trims the three PIN fields, checks them in order, builds a payload from the
 * selected account and the stored phone number, and posts it. On success it shows a dialog that
 * leads to the profile screen and records the change locally. PinAsyncTask offers a separate
 * URL-based path through the shared mProgressDialog and response fields.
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
import android.widget.ImageView;
import android.widget.Spinner;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.ChangePinPayload;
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

public class ChangePin extends AppCompatActivity {
    /**
     * This list is the adapter's backing data, so refilling it in onResume and calling
     * notifyDataSetChanged is what updates the spinner.
     */
    List<String> myAccounts = new ArrayList<String>();
    EditText oldPinField;
    EditText newPinField;
    EditText confirmednewPinField;
    Spinner userAccount;
    ArrayAdapter accountAdapter;
    ImageView imageNav;
    Button submitButton;

    /**
     * Casts the Application to Unity, which throws ClassCastException if the app uses another
     * application class.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    PayloadGenerator generator;
    /**
     * response is written by PinAsyncTask.onPostExecute.
     */
    String userAccountNumber, response;
    String scrambleNew;
    String scrambleOld;
    MethodsStore theStore;
    /**
     * Created in PinAsyncTask.onPreExecute and dismissed in its onPostExecute, so it is only valid
     * between those two callbacks.
     */
    ProgressDialog mProgressDialog;
    Api api;

    /**
     * Every interaction calls touch() on the application and clears its finished flag, so onResume
     * does not treat the session as expired.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An expired timer resets the timer state, removes "apptoken" and restarts the task at
        // Login. The account refresh below still runs afterwards in this call.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);

        }
        // The list is cleared first so repeated resumes do not duplicate entries. With "accSize"
        // equal to 3, the keys "acc0", "acc1" and "acc2" are read in that order. A stored size
        // that is not a number makes parseInt throw NumberFormatException.
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }
        // The adapter is created in onCreate, which always runs before the first onResume, so it
        // exists by the time this line runs.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logger).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Util.gatewayUrl("https://www.paygate.example/MobileGate/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);

        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        userAccount = (Spinner) findViewById(R.id.account_to_use);
        // The adapter wraps myAccounts itself, which is still empty at this point, rather than a
        // copy. The spinner fills in once onResume adds the stored accounts and notifies the
        // adapter.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        userAccount.setAdapter(accountAdapter);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The navigation screen is started on top, and this screen stays underneath in the
                // back stack.
                Intent intentNav = new Intent(ChangePin.this, NavigationActivity.class);
                startActivity(intentNav);

            }
        });
        oldPinField = (EditText) findViewById(R.id.old_pin);
        confirmednewPinField = (EditText) findViewById(R.id.confirmed_new_pin);
        newPinField = (EditText) findViewById(R.id.new_pin);
        submitButton = (Button) findViewById(R.id.submit_change_pin);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Send();
            }
        });
    }

    /**
     * Tests only whether the raw fields are empty. Whitespace-only text passes and becomes an
     * empty string once Send trims it, where the four-digit check then applies.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(oldPinField.getText()) ||
                TextUtils.isEmpty(confirmednewPinField.getText()) ||
                TextUtils.isEmpty(newPinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * Uses the focused view's window token to hide the keyboard. It does nothing when no view has
     * focus.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * All three values are trimmed once up front, and every later check uses those trimmed values.
     * The order is: fields filled, each PIN four digits (old, new, confirmation), old differs from
     * new, confirmation matches new. The first failure shows its alert and stops.
     */
    public void Send() {
        hideKeyboard();

        String oldP = oldPinField.getText().toString().trim();
        String newP = newPinField.getText().toString().trim();
        String conP = confirmednewPinField.getText().toString().trim();
        if (
                !validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (!Util.isPinFourDigits(oldP)) {
            AlertHelper.Alert("PIN must be 4 digits", this);
        } else if (!Util.isPinFourDigits(newP)) {
            AlertHelper.Alert("PIN must be 4 digits", this);
        } else if (!Util.isPinFourDigits(conP)) {
            AlertHelper.Alert("PIN must be 4 digits", this);
        } else if (Util.areStringsEqual(oldP, newP)) {
            AlertHelper.Alert("Old PIN and new PIN cannot be the same", this);
        } else if (!Util.areStringsEqual(conP, newP)) {
            AlertHelper.Alert("Your new pin entries do not match", this);
        } else {

            // The selection is null when the spinner has no items, for example when "accSize" is
            // 0.
            if (userAccount.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", ChangePin.this);
                return;
            }
            // The alias is the spinner's displayed text for the chosen account. Calling
            // substring(6) on it throws StringIndexOutOfBoundsException if it is shorter than six
            // characters.
            String alias = userAccount.getSelectedItem().toString();
            // the account number follows a six-character prefix in the alias
            String acn = alias.substring(6);
            String phone = Util.retriveStringData(this, "phonenumber");
            // The argument order differs from ChangePasswordPayload: account number, alias, phone,
            // then old and new PIN.
            ChangePinPayload payload = new ChangePinPayload(
                    acn, alias, phone, oldP, newP
            );

            String finalPayload = payload.toUrlRsaPayload();

            // The user cannot dismiss this dialog. It is given to the callback together with the
            // activity.
            ProgressDialog pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_loading));
            pd.show();

            // The request runs asynchronously. onTransactionSuccess fires only for responses the
            // callback accepts as successful.
            api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {
                    // The dialog is shown first, but the transaction is written right away,
                    // without waiting for the OK tap as the password screens do.
                    ChangePin.this.showSuccess(res);
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    String date = df.format(Calendar.getInstance().getTime());
                    DBHand hnd = new DBHand(ChangePin.this);
                    hnd.addTransaction(new Transactions("Change Pin" ,date, res.getStatusMessage()));

                }
            });

        }
    }

    protected void showSuccess(JsonResponse res) {


        // The status message is shown exactly as received, with no phrase replacement.
        AlertDialog alert = new AlertDialog.Builder(ChangePin.this)
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The profile screen is started without task-clearing flags, so it opens
                        // on top of the existing stack, and this screen then finishes.
                        Intent intentBack = new Intent(ChangePin.this, MyProfileActivity.class);
                        startActivity(intentBack);
                        ChangePin.this.finish();
                    }
                }).show();
    }

    /**
     * AsyncTask calls onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute back on the UI thread with doInBackground's result.
     */
    private class PinAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument passed to execute is used. Calling execute with no arguments
            // throws ArrayIndexOutOfBoundsException.
            return Util.runUrl(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity field so that onPostExecute can dismiss the
            // same instance.
            mProgressDialog = new ProgressDialog(ChangePin.this);
            mProgressDialog.setMessage(ChangePin.this.getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The result is saved in the activity's response field before the dialog is dismissed
            // and the transaction is recorded.
            response = s;
            super.onPostExecute(s);
            mProgressDialog.dismiss();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            DBHand hnd = new DBHand(ChangePin.this);
            // The full response text is stored as the transaction message and is also shown
            // unchanged in the alert.
            hnd.addTransaction(new Transactions("Change Pin" ,date, response));
            AlertDialog alert = new AlertDialog.Builder(ChangePin.this)
                    .setMessage(s)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBackPressed();
                        }
                    }).show();
        }

    }
}
