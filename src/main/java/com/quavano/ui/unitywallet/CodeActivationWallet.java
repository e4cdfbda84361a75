/*
 * Activates the wallet with a code the user types, or asks the server to send a new code. onCreate
 * injects the Api through DaggerUtil and wires two actions, each run only when NetworkHelper
 * reports a connection. SendActivate posts the code and SendRequestActivationCode requests one.
 * Both use the phone number saved under walletPhoneNumber, show a non-cancelable progress dialog
 * and log a timestamped row to the local transaction table on success. A successful activation
 * also stores the walletenabled flag and leads to LoginWallet. The same inactivity-timer handling
 * as the other wallet screens runs in onUserInteraction and onResume.
 */
package com.quavano.ui.unitywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.WalletActivationPayload;
import com.quavano.ui.retrofit.payloads.WalletRequestCodePayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.NetworkHelper;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;

public class CodeActivationWallet extends AppCompatActivity {

    TextView submitSignUpButton;

    EditText activationCodeField;

    TextView requestActivationCode;

    Button submitActivateButton;

    ProgressDialog mProgressDialog;
    String response = null;

    MethodsStore theStore;
    PayloadGenerator generator;

    /**
     * CodeActivationWallet_MembersInjector assigns this field directly, so it must stay
     * non-private. It is null until the inject call in onCreate, which runs before any click
     * handler can use it.
     */
    @Inject Api api;

    public Unity getApp() {
        return (Unity) this.getApplication();
    }
    /**
     * Resets the application inactivity timer on every user interaction.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    /**
     * Once the timer has expired, removes the apptoken and restarts at Login in a cleared task.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if(getApp().isTimerFinished())
        {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent  loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_activation_wallet);

        // Fills the api field. The component is built for the same gateway base address that
        // ChangePinWalletActivity uses.
        DaggerUtil.getApiComponent("https://gateway.example/MobileGate/").inject(this);


        activationCodeField = (EditText)findViewById(R.id.edtCode);
        requestActivationCode = (TextView)findViewById(R.id.tvResend);
        // Underlines the resend text so it reads as a tappable link.
        requestActivationCode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        requestActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, the user gets an alert and no request is made. When online, a new
                // code is requested for the stored number.
                if(!NetworkHelper.isOnline(CodeActivationWallet.this))
                    AlertHelper.Alert("No Internet Connection Available", CodeActivationWallet.this);
                else
                   SendRequestActivationCode();
            }
        });


        submitActivateButton = (Button)findViewById(R.id.btnSender);
        submitActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!NetworkHelper.isOnline(CodeActivationWallet.this))
                    AlertHelper.Alert("No Internet Connection Available", CodeActivationWallet.this);
                else
                    SendActivate();
            }
        });
    }

    /**
     * The code is only trimmed, never checked, so an empty string is still sent. Unlike
     * ChangePinWalletActivity, the phone number is sent as stored, without internationalizeNumber.
     */
    public void SendActivate() {

        hideKeyboard();

        String actCode = activationCodeField.getText().toString().trim();
        String alias = EtzModel.WalletAlias;
        String phone = Util.retriveStringData(this, "walletPhoneNumber");

        // The phone fills two of the payload's constructor slots, next to the alias and the typed
        // code.
        WalletActivationPayload payload = new WalletActivationPayload(alias,phone,phone,actCode);
        // mProgressDialog is a shared field, and each request replaces it with a new dialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        api.jsonReceiver(phone, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {

                // The flag is saved before the dialog opens, so it persists even if the user never
                // taps OK.
                Util.SaveStringData(CodeActivationWallet.this,"walletactivatedStatus","walletenabled");

                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                String date = df.format(Calendar.getInstance().getTime());

                DBHand hnd = new DBHand(CodeActivationWallet.this);
                hnd.addTransaction(new Transactions("Activation",date,res.getStatusMessage()));

                // One fixed success phrase in the status message is replaced with a registration
                // confirmation; other messages show unchanged. The dialog is not cancelable, so OK
                // is the only way out. OK starts LoginWallet as the root of a new task, which
                // clears this screen.
                new AlertDialog.Builder(CodeActivationWallet.this)
                        .setMessage(res.getStatusMessage().replace("Trannsaction ok","You have successfully registered for Unity Wallet."))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(getApplicationContext(), LoginWallet.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }



    /**
     * Does not hide the keyboard or read any field. The payload holds only the alias and the
     * phone, which is used twice.
     */
    public void SendRequestActivationCode() {

        String alias = EtzModel.WalletAlias;
        String phone = Util.retriveStringData(this, "walletPhoneNumber");

        WalletRequestCodePayload payload = new WalletRequestCodePayload(alias,phone,phone);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        api.jsonReceiver(phone, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {

                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                String date = df.format(Calendar.getInstance().getTime());

                DBHand hnd = new DBHand(CodeActivationWallet.this);
                hnd.addTransaction(new Transactions("Request Activation",date,res.getStatusMessage()));

                // OK with a null listener only closes the dialog, so the user stays here to type
                // the code.
                new AlertDialog.Builder(CodeActivationWallet.this)
                        .setMessage(res.getStatusMessage())
                        .setPositiveButton("OK", null)
                        .show();
            }
        });

    }

    /**
     * Hides the keyboard through the focused view's window token and does nothing when no view has
     * focus.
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
