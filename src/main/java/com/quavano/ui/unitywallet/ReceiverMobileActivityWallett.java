/*
 * Checks a typed receiver number, asks the gateway for the wallet holder's name and, on a
 * "First~Last" reply, reopens WalletTransfer with the names and the queried number, then closes.
 * The API is injected in onCreate, before the submit button can call verify. The reply then leads
 * either to that hand-off or to an alert. Each touch resets the app's idle timer, and a resume
 * after the timer has run out clears the stored token and restarts at Login.
 */
package com.quavano.ui.unitywallet;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.WalletNameQueryPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit2.Call;

/**
 * Receiver picker for WalletTransfer: looks up the wallet holder of the typed number and reopens
 * WalletTransfer with firstName, lastName and phoneNumber, the extras its patch() reads.
 */
public class ReceiverMobileActivityWallett extends AppCompatActivity {

    /**
     * Filled by the inject call in onCreate and null before it.
     */
    @Inject
    Api api;
    @Inject
    Gson gson;
    @Inject
    OkHttpClient client;

    EditText phoneField;
    Button submitButton;

    /**
     * Assumes the application class is Unity.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch restarts the idle timer and clears the expired flag.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an idle timeout, drops the stored token and starts Login in a new task that
        // replaces the current one, this screen included.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(ReceiverMobileActivityWallett.this, "apptoken");
            Intent loginIntent = new Intent(ReceiverMobileActivityWallett.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_mobile_wallet);

        // Injection must come before verify can run, because the submit listener uses api.
        DaggerUtil.getApiComponent("https://gateway.example/MobileGate/").inject(this);

        final Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        // A null title leaves only the toolbar's back arrow.
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ReceiverMobileActivityWallett.this.onBackPressed();
            }
        });

        phoneField = (EditText) findViewById(R.id.receiver_phone_number);
        submitButton = (Button) findViewById(R.id.submit_receiver);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    private void verify() {
        Util.hideKeyboard(this, phoneField);
        String typed = phoneField.getText().toString().trim();
        // Accepts 11 to 14 digits after trimming: "08012345678" passes, while a leading "+" fails
        // isDigitsOnly.
        if (TextUtils.isEmpty(typed) || typed.length() < 11 || typed.length() > 14 || !TextUtils.isDigitsOnly(typed)) {
            AlertedHelper.Alert("Please enter a valid receiver's mobile number", ReceiverMobileActivityWallett.this);
            return;
        }
        // The queried number fills acn_no, phone_no and ben_num, as the bank picker's wallet
        // lookup does.
        final String phone = Util.internationalizeNumber(typed);
        WalletNameQueryPayload payload = new WalletNameQueryPayload(phone, phone, EtzModel.WalletAlias);
        String finalPayload = payload.toUrlRsaPayload();

        // The dialog cannot be cancelled, so the user cannot resubmit while the lookup runs; it is
        // handed to the callback.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_loading));
        pd.show();

        api.jsonReceiver(phone, finalPayload).enqueue(new JsonResponseCallback(this, pd) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                // The reply is "First~Last"; anything else is shown as it came.
                String[] names = res.getStatusMessage().split("\n")[0].split("~");
                // Only the first line is split: "Ada~Obi\nRef" gives Ada and Obi, and "A~B~C"
                // passes with A and B while the rest is dropped.
                if (names.length < 2) {
                    AlertedHelper.Alert(res.getStatusMessage(), ReceiverMobileActivityWallett.this);
                    return;
                }
                Intent intent = new Intent(ReceiverMobileActivityWallett.this, WalletTransfer.class);
                // The empty WalletTransfer that opened this screen is replaced, not stacked on.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("firstName", names[0].trim());
                intent.putExtra("lastName", names[1].trim());
                intent.putExtra("phoneNumber", phone);
                startActivity(intent);
                // Finishing keeps this picker off the back stack behind the reopened transfer
                // screen.
                finish();
            }

            @SuppressLint("MissingSuperCall")
            @Override
            protected void onTransactionFailure(Call<JsonResponse> call, JsonResponse res) {
                // A failure shows the gateway's message and leaves the screen open for another
                // try.
                AlertedHelper.Alert(res.getStatusMessage(), ReceiverMobileActivityWallett.this);
            }
        });
    }
}
