/*
 * Menu screen that routes the user to a send-money option. Bank transfer and wallet transfer open
 * their own activities, the ATM card option only shows a coming-soon alert, and the logout icon
 * opens a confirmation dialog. Each user interaction resets the idle timer on the shared Unity
 * application. On resume after that timer has finished, the screen clears the stored apptoken and
 * restarts at Login in a fresh task.
 */
package com.quavano.ui.unitywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.util.Util;

public class WalletSendMoneyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this activity shares one reference. The logout OK handler
     * cancels it and sets it to null, while the Cancel handler calls cancel on it directly and
     * relies on it being assigned when the dialog is built.
     */
    static CustomDialog dialog = null;

    ImageView txtBankTransfer;
    ImageView txtAtmCardex;
    ImageView txtWalletTransfer;
    ImageView imageLogout;
    public Unity getApp(){
        return (Unity) getApplication();
    }
    /**
     * Each touch or key event refreshes the idle timer and clears its finished flag, so onResume
     * logs out only after an idle spell long enough for the timer to finish.
     */
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }
    @Override
    protected  void onResume(){
        super.onResume();
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            // Dropping apptoken and starting Login with NEW_TASK and CLEAR_TASK empties the back
            // stack, so Back cannot return here after a timeout.
            Util.removeStringData(WalletSendMoneyActivity.this, "apptoken");
            Intent loginIntent = new Intent(WalletSendMoneyActivity.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_send_money);
        txtBankTransfer = (ImageView) findViewById(R.id.txtBankTransfer);
        txtAtmCardex = (ImageView) findViewById(R.id.txtAtmCardex);
        txtWalletTransfer = (ImageView) findViewById(R.id.txtWalletTransfer);
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        // setListeners dereferences the four view fields, so it has to run after they are looked
        // up above.
        setListeners();


        final Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);

        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                WalletSendMoneyActivity.this.onBackPressed();
            }
        });
    }
    private void setListeners(){
        txtBankTransfer.setOnClickListener(this);
        txtAtmCardex.setOnClickListener(this);
        txtWalletTransfer.setOnClickListener(this);
        imageLogout.setOnClickListener(this);
    }

    /**
     * Single handler for the four views registered in setListeners; the view id picks the action,
     * and an unlisted id does nothing.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.txtBankTransfer:
                Intent intenttBank = new Intent(WalletSendMoneyActivity.this, WalletBankTransfer.class);
                startActivity(intenttBank);
                break;
            case R.id.txtAtmCardex:
                AlertedHelper.Alert(getString(R.string.coming_soon_feature), WalletSendMoneyActivity.this);
                break;
            case R.id.txtWalletTransfer:
                Intent intenttWallet = new Intent(WalletSendMoneyActivity.this, WalletTransfer.class);
                startActivity(intenttWallet);
                break;
            // OK and Cancel buttons are built in code and handed to CustomDialog. OK marks
            // loginStatus as loggedOut, opens Login as a new cleared task and finishes this
            // screen; Cancel only closes the dialog.
            case R.id.imgNavIcon1:
                //show dialog here
                Button butOK = new Button(WalletSendMoneyActivity.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.SaveStringData(WalletSendMoneyActivity.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(WalletSendMoneyActivity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        WalletSendMoneyActivity.this.startActivity(intent);
                        // Setting the field to null drops the shared static reference to this
                        // activity's dialog once it is closed.
                        if (dialog != null) {
                            dialog.cancel();
                            dialog = null;
                        }
                        WalletSendMoneyActivity.this.finish();
                    }
                });

                Button butCancel = new Button(WalletSendMoneyActivity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(WalletSendMoneyActivity.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
                break;
        }
    }
}
