/*
 * Menu of ways to fund the wallet, with the activity acting as click listener for all four image
 * views. The card option opens FundWithCard and finishes this screen. The bank option shows or
 * hides the bank description text, the mobile option shows a coming-soon alert, and the logout
 * icon builds a confirmation dialog kept in a static field. As on the other wallet screens, user
 * interaction resets the app's inactivity timer and onResume redirects to Login in a cleared task
 * once it has expired.
 */
package com.quavano.ui.unitywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.util.Util;

public class FundWalletActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared across instances and outlives this one. The OK handler sets it to
     * null after dismissing, while Cancel leaves the reference in place.
     */
    static CustomDialog dialog = null;
    ImageView imageLogout;

    TextView txtBankDesc;
    ImageView txtBank,txtMasterCard,txtMobile;

    public Unity getApp() {
        return (Unity) this.getApplication();
    }

    /**
     * Refreshes the application's inactivity timer on each interaction.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    /**
     * After an expired timer, removes the apptoken and restarts at Login in a cleared task.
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
        setContentView(R.layout.activity_fund_wallet);

        Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);

        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView)
            {
                FundWalletActivity.this.onBackPressed();
            }
        });

        txtMasterCard = (ImageView) findViewById(R.id.txtCard);
        txtBank = (ImageView) findViewById(R.id.txtBank);
        txtMobile = (ImageView) findViewById(R.id.txtMobile);
        txtBankDesc = (TextView) findViewById(R.id.txtBankDesc);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);

        setListeners();
    }

    /**
     * Registers this activity for all four views; onClick tells them apart by id.
     */
    private void setListeners() {
        txtMasterCard.setOnClickListener(this);
        txtBank.setOnClickListener(this);
        txtMobile.setOnClickListener(this);
        imageLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txtCard:
                Intent intCard = new Intent(this, FundWithCard.class);
                startActivity(intCard);
                finish();
                break;
            case R.id.txtBank:
                // A GONE description becomes VISIBLE, and any other state, VISIBLE or INVISIBLE,
                // becomes GONE.
                if(txtBankDesc.getVisibility() == View.GONE) {
                    txtBankDesc.setVisibility(View.VISIBLE);
                } else {
                    txtBankDesc.setVisibility(View.GONE);
                }
                break;
            case R.id.txtMobile:
                AlertedHelper.Alert(getString(R.string.coming_soon_feature),this);
                break;
            case R.id.imgNavIcon1:

                // OK stores loginStatus as loggedOut, dismisses the static dialog and sets it to
                // null, then starts Login as a fresh task and finishes this screen.
                Button butOK = new Button(this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Util.SaveStringData(FundWalletActivity.this, "loginStatus", "loggedOut");
                        dialog.dismiss();
                        dialog = null;

                        Intent intent = new Intent(FundWalletActivity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                Button butCancel = new Button(this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.cancel();
                    }
                });

                // Assigned before show() so the button handlers above, which read the static field
                // only when clicked, reach this dialog.
                dialog = new CustomDialog(this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
                break;
            default:
                break;
        }

    }
}
