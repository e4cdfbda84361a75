/*
 * Activates the user's first stored account ("acc0") with a code, or asks the server to send that
 * code. Dagger fills api with a client for the gateway base URL during onCreate, and both requests
 * go through api.jsonReceiver with the phone number and an encrypted payload. A successful
 * activation stores "activatedStatus"="enabled", logs a transaction, and forces a return to Login.
 * The two AsyncTask classes offer a plain-URL alternative and share the mProgressDialog field
 * with the Retrofit path.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.ActivationPayload;
import com.quavano.ui.retrofit.payloads.RequestCodePayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.NetworkHelper;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;

public class ActivationPage extends AppCompatActivity {

    EditText activationCodeField;
    TextView requestActivationCode;
    Button submitActivateButton;
    TextView submitSignUpButton;
    /**
     * mProgressDialog is shared by every request on this screen. Each new request replaces it, and
     * each completion path dismisses whichever dialog is current.
     */
    MethodsStore theStore;
    ProgressDialog mProgressDialog;
    PayloadGenerator generator;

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
        if(getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");

            Intent loginIntent = new Intent(this,Login.class);
            loginIntent.setFlags( loginIntent.FLAG_ACTIVITY_NEW_TASK | loginIntent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_activation_page);

        // Must run before any button can be pressed, because SendActivate and
        // SendRequestActivationCode both dereference api.
        DaggerUtil.getApiComponent("https://gateway.example/MobileGate/").inject(ActivationPage.this);

        activationCodeField = (EditText)findViewById(R.id.activation_code);

        requestActivationCode = (TextView)findViewById(R.id.activation_code_label);
        requestActivationCode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        requestActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both network actions check connectivity first. Sign-up needs none, because it
                // only opens another screen.
                if (!NetworkHelper.isOnline(ActivationPage.this)){
                    AlertHelper.Alert("No Internet Connection Available", ActivationPage.this);
                }else {
                    SendRequestActivationCode();
                }
            }
        });

        submitActivateButton = (Button)findViewById(R.id.activate);
        submitActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isOnline(ActivationPage.this)){
                    AlertHelper.Alert("No Internet Connection Available", ActivationPage.this);
                }else {
                    SendActivate();
                }
            }
        });

        submitSignUpButton = (TextView)findViewById(R.id.signup);
        submitSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSignUp();
            }
        });


    }

    /**
     * Hides the keyboard for whichever view has focus; does nothing when no view is focused.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Inject
    Api api;

    /**
     * Set only in the AsyncTask onPostExecute methods.
     */
    String response = null;

    /**
     * The code is trimmed before use. The account number is the "acc0" alias minus its first six
     * characters, so an alias shorter than six throws before any request is sent.
     */
    public void SendActivate()
    {
        hideKeyboard();
        String actCode = activationCodeField.getText().toString().trim();
        String alias = Util.retriveStringData(this,"acc0");
        String phone = Util.retriveStringData(this,"phonenumber");
        ActivationPayload payload = new ActivationPayload(alias,alias.substring(6),phone,actCode);
        mProgressDialog = new ProgressDialog(ActivationPage.this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The progress dialog is handed to JsonResponseCallback. Only the success branch is
        // overridden here, so any other outcome is handled by JsonResponseCallback.
        api.jsonReceiver(phone,payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this,mProgressDialog) {

            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                // The flag is saved before the dialog appears, so activation stays recorded even
                // if the user never presses OK.
                Util.SaveStringData(ActivationPage.this,"activatedStatus","enabled");
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                String date = df.format(Calendar.getInstance().getTime());
                DBHand hnd = new DBHand(ActivationPage.this);
                hnd.addTransaction(new Transactions("Activation",date,res.getStatusMessage()));

                // The dialog cannot be cancelled, so OK is the only way out. OK starts Login with
                // NEW_TASK | CLEAR_TASK, which clears this screen from the task.
                new AlertDialog.Builder(ActivationPage.this)
                        .setMessage(res.getStatusMessage())
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(getApplicationContext(), Login.class);
                                intent.setFlags( intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }).show();
            }
        });
    }
    /**
     * Opens SignUp with the title "Account Activation" as an extra; no network check or request
     * happens here.
     */
    public void SendSignUp()
    {
        Intent intent = new Intent(this, SignUp.class);
        intent.putExtra("title", "Account Activation");
        startActivity(intent);
    }

    /**
     * Unlike SendActivate, the keyboard is not hidden first. The reply's status message is shown
     * in a dialog that can be dismissed, and the user stays on this screen.
     */
    public void SendRequestActivationCode()
    {

        String alias = Util.retriveStringData(this,"acc0");
        String phone = Util.retriveStringData(this,"phonenumber");
        RequestCodePayload payload = new RequestCodePayload(alias,alias.substring(6),phone);
        mProgressDialog = new ProgressDialog(ActivationPage.this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        api.jsonReceiver(phone,payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this,mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                String date = df.format(Calendar.getInstance().getTime());
                DBHand hnd = new DBHand(ActivationPage.this);
                hnd.addTransaction(new Transactions("Request Activation",date,res.getStatusMessage()));
                new AlertDialog.Builder(ActivationPage.this)
                        .setMessage(res.getStatusMessage())
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * Fetches params[0] with Util.runUrl on a background thread. The result is stored in response,
     * logged as "Request Activation", and shown as-is.
     */
    private class ResendActivationCodeAsyncTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            return Util.runUrl(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ActivationPage.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            response = s;
            super.onPostExecute(s);
            // Dismisses whichever dialog mProgressDialog holds at this point, which is the one
            // created in onPreExecute unless another request replaced it.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            DBHand hnd = new DBHand(ActivationPage.this);
            hnd.addTransaction(new Transactions("Request Activation",date,response));

            new AlertDialog.Builder(ActivationPage.this)
                    .setMessage(s)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * Fetches params[0] like the resend task. The reply text decides what happens when the user
     * presses OK.
     */
    private class ActivationAsyncTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            return Util.runUrl(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ActivationPage.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            response = s;
            super.onPostExecute(s);
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            new AlertDialog.Builder(ActivationPage.this)
                    .setMessage(s)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The check is case-insensitive: "Success", "congrats" or "RECEIVED"
                            // anywhere in the reply count as success. The reply is logged only in
                            // this branch.
                            if (response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {


                                Util.SaveStringData(ActivationPage.this, "activatedStatus", "enabled");


                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                String date = df.format(Calendar.getInstance().getTime());
                                DBHand hnd = new DBHand(ActivationPage.this);
                                hnd.addTransaction(new Transactions("Activation",date,response));

                                Intent intent = new Intent(getApplicationContext(), Login.class);
                                intent.setFlags( intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // Any other reply restarts this activity so the user can enter a
                                // new code.
                                recreate();
                            }
                        }
                    })
                    .show();
        }
    }
}
