/*
 * Collects an amount to fund the wallet by card and hands it to MasterCardFunding as intent
 * extras. onCreate wires up the toolbar back arrow, the amount field with its NumberTextWatcher,
 * the submit button and a logout icon. submit checks the field, and send strips the commas and
 * starts the next screen. onResume and onUserInteraction share session state held by the Unity
 * application object: each touch clears the finished flag, and a timer found finished on resume
 * removes the stored app token and restarts Login in a cleared task.
 */
package com.quavano.ui.unitywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.util.Util;

public class FundWithCard extends AppCompatActivity {
    EditText amountField;
    ImageView imageLogout;
    Button submitButton;
    /**
     * Static, so the logout dialog reference outlives this instance; it is replaced on each
     * logout-icon click and set to null only on the OK path.
     */
    static CustomDialog dialog = null;
    private String newamount;
    /**
     * Passed unchanged as the cardType extra in send.
     */
    private String MASTERCARD_CARD_TYPE = "2";

    public Unity getApp() {
        return ((Unity) getApplication());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch on this screen calls touch() and clears the finished flag, so onResume only
        // acts on a timer that ran out with no interaction since.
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

            // The token is removed before Login starts. FLAG_ACTIVITY_NEW_TASK with
            // FLAG_ACTIVITY_CLEAR_TASK drops every activity already in the task, this one
            // included.
            Util.removeStringData(FundWithCard.this, "apptoken");

            Intent loginIntent = new Intent(FundWithCard.this,Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_with_card);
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

        amountField = (EditText) findViewById(R.id.amount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));

        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button butOK = new Button(FundWithCard.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //go to login page
                        Util.SaveStringData(FundWithCard.this,"loginStatus","loggedOut");

                        Intent intent = new Intent(FundWithCard.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The dialog is dismissed and the static reference cleared before Login
                        // starts and this activity finishes.
                        dialog.dismiss();
                        dialog = null;
                        startActivity(intent);
                        finish();

                    }
                });
                Button butCancel = new Button(FundWithCard.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));

                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog; the static field still refers to it until
                        // the next logout click replaces it.
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(FundWithCard.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
            }
        });
    }


    private void submit() {

        // validate
        if (TextUtils.isEmpty(amountField.getText().toString().replace(",", "").trim())) {
            // A field that is empty once the grouping commas are removed is rejected here.
            AlertedHelper.Alert("Please Enter a valid amount!", this);

        }else {
            // The trimmed text keeps its commas in newamount. For input "1,500" the check above
            // sees "1500" and passes, and send later turns "1,500" into "1500"; input ",," is
            // empty once the commas are removed and is rejected instead.
            newamount = amountField.getText().toString().trim();
            send(newamount);
        }
    }

    private void send(String amount) {
        // This local hides the field of the same name; only the comma-free copy goes into the
        // intent.
        String newamount = amount.replace(",", "");
        Intent intent = new Intent(FundWithCard.this,MasterCardFunding.class);
        intent.putExtra("cardType", MASTERCARD_CARD_TYPE);
        intent.putExtra("amount", newamount);
        startActivity(intent);
    }

}
