/*
 * Wallet home screen that shows the wallet phone number and balance kept in shared preferences,
 * redrawing them on every resume, and sends each service tile to its own screen. The refresh icon
 * checks connectivity and asks for a four-digit PIN in an alert. refreshBalance then posts an
 * encrypted payload through the injected Api behind a progress dialog, saves the returned balance
 * and redraws it. onUserInteraction and onResume share the application's inactivity flag: a
 * finished timer removes the saved app token and restarts Login as a fresh task. The logout icon
 * goes through onBackPressed, whose confirm dialog is kept in the static dialog field.
 */
package com.quavano.ui.unitywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.WalletRefreshBalancePayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.NetworkHelper;
import com.quavano.ui.util.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/**
 * Wallet home: shows the balance saved at login, refreshes it with the PIN, and opens the wallet
 * services. Back and the logout icon both ask before logging out.
 */
public class WalletMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so the cancel button's listener can reach the dialog built in the same tap.
     */
    static CustomDialog dialog = null;

    /**
     * Filled by the Dagger injection in onCreate; refreshBalance uses it to send the request, so
     * no refresh can run before onCreate.
     */
    @Inject
    Api api;
    @Inject
    Gson gson;
    @Inject
    OkHttpClient client;

    TextView textBalance, textPhone, textCurrentDate;
    TextView txtSendMoney, txtAirtime, txtBills, txtSavedTxn, txtFundWallet, txtChangePin, txtFaq;
    /**
     * imageLogout does not log out by itself: onClick sends it to onBackPressed, so the icon and
     * Back show the same confirmation.
     */
    ImageView imageRefresh, imageLogout;

    /**
     * The cast throws ClassCastException if the Application object is of another class.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each interaction calls touch() and clears the finished flag, so onResume's logout branch
        // runs only when the flag was set after the last interaction.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before Login starts, so a later resume does not log out again at once;
        // the cleared task stops Back from returning here.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(WalletMainActivity.this, "apptoken");
            Intent loginIntent = new Intent(WalletMainActivity.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // A payment made from another screen may have changed the saved values.
        showBalance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);

        // Must run before any refresh because refreshBalance calls api; the base URL passed here
        // is where the Api requests go.
        DaggerUtil.getApiComponent("https://mobilegate.example/MobileGate/").inject(this);

        Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        // A null title keeps the app name out of the toolbar.
        getSupportActionBar().setTitle(null);

        textBalance = (TextView) findViewById(R.id.txtBalance);
        textPhone = (TextView) findViewById(R.id.txtWalletPhone);
        textCurrentDate = (TextView) findViewById(R.id.txtCurrentDate);
        imageRefresh = (ImageView) findViewById(R.id.imgRefresh);
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        txtSendMoney = (TextView) findViewById(R.id.txtSendMoney);
        txtAirtime = (TextView) findViewById(R.id.txtAirtimeTopup);
        txtBills = (TextView) findViewById(R.id.txtBillPayments);
        txtSavedTxn = (TextView) findViewById(R.id.txtSavedTxn);
        txtFundWallet = (TextView) findViewById(R.id.txtFundWallet);
        txtChangePin = (TextView) findViewById(R.id.txtChangePin);
        txtFaq = (TextView) findViewById(R.id.txtFaq);

        // All nine views share this activity as listener and onClick dispatches on the view id, so
        // a new tile needs both a listener here and a case there.
        imageRefresh.setOnClickListener(this);
        imageLogout.setOnClickListener(this);
        txtSendMoney.setOnClickListener(this);
        txtAirtime.setOnClickListener(this);
        txtBills.setOnClickListener(this);
        txtSavedTxn.setOnClickListener(this);
        txtFundWallet.setOnClickListener(this);
        txtChangePin.setOnClickListener(this);
        txtFaq.setOnClickListener(this);
    }

    /**
     * LoginWallet stores the balance with "NGN" turned into a space, so it is trimmed before the
     * naira sign is put in front.
     */
    private void showBalance() {
        String balance = Util.retriveStringData(WalletMainActivity.this, "walletBalance").trim();
        // An empty stored balance leaves the field blank instead of a lone naira sign; e.g. a
        // reply of NGN5,000.00 is saved as " 5,000.00", trimmed to 5,000.00 and shown as
        // ₦5,000.00.
        textBalance.setText(TextUtils.isEmpty(balance) ? "" : "\u20a6" + balance);
        // Shown in 234 form, e.g. a stored 08031234567 is displayed as 2348031234567.
        textPhone.setText(Util.internationalizeNumber(Util.retriveStringData(WalletMainActivity.this, "walletPhoneNumber")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRefresh:
                // Checked before the PIN prompt, so the user is not asked for a PIN that cannot be
                // sent.
                if (!NetworkHelper.isOnline(WalletMainActivity.this)) {
                    AlertedHelper.Alert("No Internet Connection Available", WalletMainActivity.this);
                } else {
                    askPin();
                }
                break;
            case R.id.txtSendMoney:
                startActivity(new Intent(WalletMainActivity.this, WalletSendMoneyActivity.class));
                break;
            case R.id.txtAirtimeTopup:
                startActivity(new Intent(WalletMainActivity.this, WalletBuyAirtimeActivity.class));
                break;
            case R.id.txtBillPayments:
                startActivity(new Intent(WalletMainActivity.this, PayWalletBillsActivity.class));
                break;
            case R.id.txtSavedTxn:
                startActivity(new Intent(WalletMainActivity.this, WalletSavedTransaction.class));
                break;
            case R.id.txtFundWallet:
                startActivity(new Intent(WalletMainActivity.this, FundWalletActivity.class));
                break;
            case R.id.txtChangePin:
                startActivity(new Intent(WalletMainActivity.this, ChangePinWalletActivity.class));
                break;
            case R.id.txtFaq:
                startActivity(new Intent(WalletMainActivity.this, UnityWalletFAQActivity.class));
                break;
            // Reuses the Back confirmation rather than logging out here.
            case R.id.imgNavIcon1:
                onBackPressed();
                break;
        }
    }

    private void askPin() {
        // Inflated with a null parent because the dialog's setView attaches it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_input_dialog, null);
        final EditText pinField = (EditText) dialogView.findViewById(R.id.user__pin);
        ((TextView) dialogView.findViewById(R.id.label)).setText("Enter your PIN to refresh your wallet balance");

        new AlertDialog.Builder(this)
                .setTitle("Please enter your pin")
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        // Trimmed, so "1234 " passes; "123" or "12a4" shows the error, and either
                        // way the positive button has already closed the PIN dialog.
                        String pin = pinField.getText().toString().trim();
                        Util.hideKeyboard(WalletMainActivity.this, pinField);
                        if (!Util.isPinFourDigits(pin)) {
                            AlertedHelper.Alert("PIN must be 4 digits", WalletMainActivity.this);
                        } else {
                            refreshBalance(pin);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Sends the wallet alias, the stored number in 234 form and the PIN; the reply is handled by a
     * JsonResponseCallback subclass that also receives the progress dialog.
     */
    private void refreshBalance(String pin) {
        // Account number and phone are the same stored wallet number.
        String phone = Util.internationalizeNumber(Util.retriveStringData(WalletMainActivity.this, "walletPhoneNumber"));
        WalletRefreshBalancePayload payload = new WalletRefreshBalancePayload(EtzModel.WalletAlias, phone, pin, phone);
        String finalPayload = payload.toUrlRsaPayload();

        // Not cancelable, so no second refresh can be started while one is in flight; nothing in
        // this class dismisses it, it is handed to JsonResponseCallback.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_loading));
        pd.show();

        // The number is also passed as the first argument of jsonReceiver, beside the encrypted
        // body.
        api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                // Saved in the same form as LoginWallet saves it. A reply without a balance
                // shows the gateway's message instead.
                if (res.getBalance() == null) {
                    AlertedHelper.Alert(res.getStatusMessage(), WalletMainActivity.this);
                    return;
                }
                Util.SaveStringData(WalletMainActivity.this, "walletBalance", res.getBalance().replace("NGN", " "));
                // showBalance rereads the preference just written, so the screen shows exactly
                // what was stored.
                showBalance();
                // Locale.ENGLISH keeps month and AM/PM text in English whatever the device locale;
                // hh is the 12-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, MMM dd, yyyy", Locale.ENGLISH);
                // Set only after a successful refresh, so until then the date line stays as the
                // layout left it.
                textCurrentDate.setText(" As at " + sdf.format(System.currentTimeMillis()));
            }
        });
    }

    /**
     * Replaces the default Back: instead of finishing, it builds OK and Cancel buttons and shows
     * them in a CustomDialog.
     */
    @Override
    public void onBackPressed() {
        Button butOK = new Button(WalletMainActivity.this);
        butOK.setText(getResources().getString(android.R.string.ok));
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK marks loginStatus as loggedOut, starts Login as a fresh task, closes the
                // dialog and finishes this screen.
                Util.SaveStringData(WalletMainActivity.this, "loginStatus", "loggedOut");
                Intent intent = new Intent(WalletMainActivity.this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                WalletMainActivity.this.startActivity(intent);
                // The listener reads the static field when tapped, so it acts on whichever dialog
                // was assigned last.
                dialog.cancel();
                // Cleared so the static field does not keep the closed dialog and its activity
                // alive.
                dialog = null;
                WalletMainActivity.this.finish();
            }
        });

        Button butCancel = new Button(WalletMainActivity.this);
        butCancel.setText(getResources().getString(android.R.string.cancel));
        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the field keeps it until the next Back replaces
                // it.
                dialog.cancel();
            }
        });
        // Assigned before show() so both listeners above find it when tapped.
        dialog = new CustomDialog(WalletMainActivity.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
        dialog.show();
    }
}
