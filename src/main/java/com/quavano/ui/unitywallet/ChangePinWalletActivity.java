/*
 * Lets a signed-in wallet user change a four-digit PIN. onCreate builds a Retrofit Api client and
 * wires the toolbar, logout icon, account spinner and submit button. Send checks the three PIN
 * fields in a fixed order, then posts a payload built from the stored wallet phone number. On
 * success the server's status message appears in a dialog whose OK opens WalletMainActivity, and a
 * timestamped "Change Pin" row is written to the local transaction database. Every user touch
 * resets the application's inactivity timer through getApp(), and onResume sends the user to Login
 * in a cleared task once that timer has finished.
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
import com.quavano.ui.helper.CustomDialog;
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

public class ChangePinWalletActivity extends AppCompatActivity {

    ProgressDialog mProgressDialog;
    String response;

    ImageView imageLogout;
    Spinner  userAccount;
    Button submitButton;
    /**
     * Static, and cleared when the activity is destroyed; the cancel button uses whichever dialog
     * was built last.
     */
    static CustomDialog dialog = null;

    MethodsStore theStore;
    PayloadGenerator generator;

    String scrambleNew,scrambleOld,userAccountNumber;

    EditText oldPinField,  confirmednewPinField, newPinField;


    ArrayAdapter accountAdapter;
    /**
     * Backing list for the spinner adapter. onResume clears it and adds the stored wallet number,
     * so after each resume it holds exactly one entry.
     */
    List<String> myAccounts = new ArrayList<>();

    Api api;

    /**
     * Casts the Application object to Unity, which holds the inactivity timer used by the
     * lifecycle methods below. A different application class would make this cast throw
     * ClassCastException.
     */
    public Unity getApp() {
        return (Unity) this.getApplication();
    }


    /**
     * Android calls this on any key, touch or trackball event. Touching the timer and clearing the
     * finished flag here keeps an active user from being sent back to Login.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // If the timer ran out while the screen was away, the timer is reset, the stored apptoken
        // is removed and Login starts as the root of a new task. NEW_TASK with CLEAR_TASK removes
        // this activity from the back stack.
        if(getApp().isTimerFinished())
        {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent  loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // This runs on every resume, including right after a redirect to Login. Clearing first
        // stops the same number from being added again. The number is read from preferences under
        // walletPhoneNumber and passed through Util.internationalizeNumber.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(ChangePinWalletActivity.this, "walletPhoneNumber")));
        // accountAdapter is created in onCreate, which runs before onResume, so it is never null here.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The field is static, so it outlives this instance. Dismissing the dialog and setting the
        // field to null here stops the dialog's window from staying attached to a destroyed
        // activity and drops the reference to it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin_wallet);

        // NONE level keeps request and response bodies, including the encoded PIN payload, out of the log.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logger).build();


        // Converter factories are tried in the order they are added, so StringConverterFactory
        // gets the first chance at each type and Gson handles the rest. The base URL goes through
        // Util.gatewayUrl before use.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        Toolbar tool = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(tool);
        // Remove title text
        getSupportActionBar().setTitle(null);
        // The navigation icon only forwards to onBackPressed, so it behaves the same as the system
        // back key.
        tool.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        tool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePinWalletActivity.this.onBackPressed();
            }
        });

        userAccount = (Spinner)findViewById(R.id.account_to_use);
        // The adapter wraps the same myAccounts list object, so notifyDataSetChanged in onResume
        // shows whatever that list then holds.
        accountAdapter = new ArrayAdapter<>(this,R.layout.spinner_center_item,myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        userAccount.setAdapter(accountAdapter);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the logout confirmation from plain Button views handed to CustomDialog.
                // OK marks loginStatus as loggedOut, restarts at Login in a cleared task and
                // finishes this screen. Cancel closes the dialog.
                Button butOK = new Button(ChangePinWalletActivity.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Util.SaveStringData(ChangePinWalletActivity.this, "loginStatus","loggedOut");

                        Intent intent = new Intent(ChangePinWalletActivity.this,Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }});

                Button butCancel = new Button(ChangePinWalletActivity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Reads the static field when clicked. The field holds this dialog because
                        // it is assigned just below, before show().
                        dialog.cancel();
                    }
                });

                dialog = new CustomDialog(ChangePinWalletActivity.this,"Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel,null);
                dialog.show();
            }
        });

        oldPinField = (EditText)findViewById(R.id.old_pin);

        confirmednewPinField = (EditText)findViewById(R.id.confirmed_new_pin);

        newPinField = (EditText)findViewById(R.id.new_pin);

        submitButton = (Button)findViewById(R.id.submit_change_pin);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Send();
            }
        });
    }

    /**
     * Only checks that none of the three fields is empty, using the untrimmed text. A field that
     * contains only spaces passes here; Send trims the text before its later checks.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(oldPinField.getText()) || TextUtils.isEmpty(confirmednewPinField.getText()) || TextUtils.isEmpty(newPinField.getText()) )
        {
            verified = false;
        }

        return verified;
    }



    /**
     * Checks run in a fixed order and only the first failure is reported: empty fields, then four
     * digits for the old, new and confirm PINs, then old differing from new, then confirm matching
     * new. Example: old 1234, new 5678, confirm 5679 passes the digit and sameness checks and
     * stops at the mismatch alert. A request is sent only when every check passes.
     */
    public void Send() {

        // Hides the soft keyboard before any alert or progress dialog appears.
        hideKeyboard();

        String oldP = oldPinField.getText().toString().trim();
        String newP = newPinField.getText().toString().trim();
        String conP = confirmednewPinField.getText().toString().trim();


        if(!validateInputFields())
        {
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields),ChangePinWalletActivity.this);

        }
        else if (!Util.isPinFourDigits(oldP))
        {
            AlertedHelper.Alert("PIN must be 4 digits", ChangePinWalletActivity.this);

        }
        else if (!Util.isPinFourDigits(newP))
        {
            AlertedHelper.Alert("PIN must be 4 digits", ChangePinWalletActivity.this);

        }
        else if (!Util.isPinFourDigits(conP))
        {
            AlertedHelper.Alert("PIN must be 4 digits", ChangePinWalletActivity.this);

        }
        else if (Util.areStringsEqual(oldP,newP))
        {
            AlertedHelper.Alert("Old PIN and new PIN cannot be the same", ChangePinWalletActivity.this);

        }
        else if (!Util.areStringsEqual(conP,newP))
        {
            AlertedHelper.Alert("Your new pin entries do not match",ChangePinWalletActivity.this);


        }
        else {

            // The account number and the phone are both the internationalized stored wallet
            // number. The alias comes from the static EtzModel.WalletAlias.
            String alias = EtzModel.WalletAlias;
            String acn   = Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber"));
            String phone = Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber"));

            WalletChangePinPayload payload = new WalletChangePinPayload(acn,alias,phone,oldP,newP);
            // The payload object turns itself into the string sent to jsonReceiver, and the phone
            // is also passed to the call as a separate argument.
            String finalPayload = payload.toUrlRsaPayload();

            // The dialog is not cancelable, so the user cannot dismiss it while the request is
            // pending. It is handed to JsonResponseCallback together with this activity.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_loading));
            pd.show();

            // enqueue runs the call asynchronously. Only the success case is overridden here;
            // other outcomes are left to JsonResponseCallback.
            api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
                @Override
                protected void onTransactionSuccess(JsonResponse res) {


                   ChangePinWalletActivity.this.showSuccess(res);

                    // The date is day-month-year with a 12-hour clock and an AM/PM marker, in the
                    // device's default locale and time zone.
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    String date = df.format(Calendar.getInstance().getTime());

                    // Logs the outcome locally under the label Change Pin with the server's status
                    // message. The dialog shown above does not block, so this runs straight after
                    // it.
                    DBHand hnd = new DBHand(ChangePinWalletActivity.this);
                    hnd.addTransaction(new Transactions("Change Pin",date,res.getStatusMessage()));

                }
            });


        }
    }

    /**
     * Shows the server message with a single OK button. Pressing OK sets RESULT_OK for a caller
     * waiting on a result, opens WalletMainActivity and finishes this screen. The dialog is
     * cancelable by default, so back closes it without leaving this screen.
     */
    protected void showSuccess(JsonResponse res) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ChangePinWalletActivity.this);
        builder1.setMessage(res.getStatusMessage());
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK);
                        Intent intentBack = new Intent(ChangePinWalletActivity.this,WalletMainActivity.class);
                        startActivity(intentBack);
                        finish();
                    }
                });
        builder1.show();
    }


    /**
     * Uses the focused view's window token; when nothing has focus, the keyboard is left as it is.
     * HIDE_NOT_ALWAYS does not hide a keyboard that was force-shown.
     */
    public void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
