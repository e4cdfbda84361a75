/*
 * Runs a second change-password screen that follows the same flow as ChangePassword but uses its
 * own layout and has no navigation icon. onCreate builds the Retrofit client and sets the submit
 * button to call Send. Send validates the fields in order, builds the payload from the stored
 * first account alias and phone number, and posts it with a non-cancelable progress dialog. On
 * success the OK button records a local transaction, then reads and resets the "change password"
 * flag. A "yes" flag restarts the task at UnityMain; otherwise the screen goes back. The idle
 * timeout is tracked on the Unity application, cleared by interaction and checked in onResume.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.ChangePasswordPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePasswordExt extends AppCompatActivity {
    private static final String TAG = ChangePassword.class.getName();
    /**
     * Assigned in onCreate and read by validateInputFields and Send, so both depend on onCreate
     * having run.
     */
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmednewPasswordField;
    Button submitButton;
    ImageView imageNav;

    /**
     * Casts getApplication() to Unity. A different application class would make this throw
     * ClassCastException.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Created in onCreate from the Retrofit instance and used by Send to post the payload.
     */
    Api api;

    /**
     * Each interaction calls touch() on the application and clears its finished flag, which keeps
     * onResume from redirecting to Login.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished timer resets the shared timer state, removes "apptoken" and replaces the
        // whole task with Login.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            // With CLEAR_TASK this screen is finished along with the rest of the task, so back
            // cannot return here.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_ext);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Only request and response lines are logged at BASIC level.
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logger).build();
        // Converter factories are tried in the order added: the string converter first, then Gson.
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
        oldPasswordField = (EditText) findViewById(R.id.old_password);
        newPasswordField = (EditText) findViewById(R.id.new_password);
        confirmednewPasswordField = (EditText) findViewById(R.id.confirmed_new_password);
        submitButton = (Button) findViewById(R.id.submit_change_password);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Send();
            }
        });
    }

    /**
     * The raw text is tested for emptiness only. Whitespace-only input passes and is trimmed to
     * empty before the complexity check.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(oldPasswordField.getText()) ||
                TextUtils.isEmpty(newPasswordField.getText()) ||
                TextUtils.isEmpty(confirmednewPasswordField.getText())) {
            verified = false;
        }

        return verified;
    }

    /**
     * Hides the soft keyboard using the currently focused view. If no view is focused, the
     * keyboard is left alone.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run from first to last: fields filled, complexity, old differs from new, confirmation
     * matches. The first failure shows its alert and nothing is sent.
     */
    public void Send() {
        hideKeyboard();
        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else {

            // Complexity is judged on the trimmed new password, so leading or trailing spaces
            // neither help nor hurt.
            if (!Util.isPasswordComplexEnough(newPasswordField.getText().toString().trim())){
                AlertHelper.Alert(getString(R.string.passwordComplexity), this);
            }
            else if (Util.areStringsEqual(oldPasswordField.getText().toString().trim(), newPasswordField.getText().toString().trim())) {
                AlertHelper.Alert("Old password and new password cannot be the same", this);
            }

            else if (!Util.areStringsEqual(newPasswordField.getText().toString().trim(), confirmednewPasswordField.getText().toString().trim()) ) {
                AlertHelper.Alert("Your new password entries do not match", this);
            }
            else {
                // Both values come from stored string data. The alias is always "acc0", the first
                // stored account.
                String alias = Util.retriveStringData(this, "acc0");
                String phone = Util.retriveStringData(this, "phonenumber");
                // The checks above compared the same trimmed text that is sent here.
                String oldP = oldPasswordField.getText().toString().trim();
                String newP = newPasswordField.getText().toString().trim();
                String conP = confirmednewPasswordField.getText().toString().trim();
                // The first argument is the alias without its first six characters. A
                // twelve-character alias gives six. An alias shorter than six characters throws
                // StringIndexOutOfBoundsException here.
                ChangePasswordPayload payload = new ChangePasswordPayload(
                        alias.substring(6), phone, alias, oldP, newP
                );

                String finalPayload = payload.toUrlRsaPayload();

                // The non-cancelable dialog is passed to the callback along with this activity.
                ProgressDialog pd = new ProgressDialog(this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.progress_dialog_loading));
                pd.show();

                // The call runs asynchronously. onTransactionSuccess is invoked only for responses
                // the callback treats as successful.
                api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
                    @Override
                    protected void onTransactionSuccess(JsonResponse res) {
                        // The literal phrase "Trannsaction ok" is swapped for a success sentence.
                        // Other status messages pass through unchanged.
                        AlertDialog alert = new AlertDialog.Builder(ChangePasswordExt.this)
                                .setMessage(res.getStatusMessage().replace("Trannsaction ok","Your password has been changed successfully"))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Recording and navigation wait for the OK tap. The date
                                        // uses day-month-year and a 12-hour clock with AM/PM.
                                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                        String date = df.format(Calendar.getInstance().getTime());
                                        DBHand hnd = new DBHand(ChangePasswordExt.this);
                                        // The unmodified status message is what goes into the
                                        // local transaction table.
                                        hnd.addTransaction(new Transactions("Change Password", date, res.getStatusMessage()));
                                        // Resetting the flag to "no" before acting on it means a
                                        // "yes" triggers the restart at UnityMain once only.
                                        boolean shouldChangePassword = Util.retriveStringData(ChangePasswordExt.this, "change password").equals("yes");
                                        Util.SaveStringData(ChangePasswordExt.this, "change password", "no");
                                        if (shouldChangePassword) {
                                            Intent intent = new Intent(ChangePasswordExt.this, UnityMain.class);
                                            // UnityMain becomes the only activity in the task.
                                            // This screen is then finished explicitly.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            onBackPressed();
                                        }
                                    }
                                }).show();
                    }
                });

            }
        }
    }

    protected void showSuccess(JsonResponse res) {


    }

}
