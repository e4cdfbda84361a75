/*
 * Builds the banking menu screen. Two header rows expand or collapse their sub-menus, one icon
 * opens the bank-transfer screen, one opens the navigation screen, and four service icons only
 * show a coming-soon alert. It also takes part in the app-wide inactivity logout: each user
 * interaction is reported to the Unity application object, and on resume a finished timer sends
 * the user to Login with the stored token removed. All views are looked up and wired once in
 * onCreate, and the listeners read the view fields only when clicked.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.util.Util;

public class UnityBanking extends AppCompatActivity {


    /**
     * These view references are filled by findViewById in onCreate and stay null until then.
     */
    ImageView imageNav;
    ImageView txtBanktransfer;
    ImageView txtAtmCardex;
    ImageView txtChequebookReq;
    ImageView txtReqbankDraft;
    ImageView txtStopChequeReq;
    /**
     * llTransfers and llServices are the tappable headers; the two Sub layouts are the panels
     * those headers show and hide.
     */
    LinearLayout llTransfers;
    LinearLayout llServices;
    LinearLayout llSubTransferCategory;
    LinearLayout llSubServicesCategory;

    /**
     * Casts the Application to Unity, which holds the shared timer state; the cast only succeeds
     * when Unity is the app's application class.
     */
    public Unity getApp(){
        return (Unity)getApplication();
    }

    @Override
    public void onUserInteraction(){
        // Any touch or key event calls touch() on the app and clears the finished flag, so the
        // next onResume does not log the user out.
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // When the timer has finished, the flag is reset before leaving, so the next screen's
        // onResume does not start a second logout; the stored apptoken is deleted first.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(UnityBanking.this, "apptoken");
            Intent loginIntent = new Intent(UnityBanking.this, Login.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from Login cannot
            // reach this screen or any earlier one.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_banking);

        llTransfers = (LinearLayout)findViewById(R.id.llTransfers);
        llTransfers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // llSubTransferCategory is assigned further down in onCreate; this works because
                // the listener only runs on a click, after onCreate has finished. Only GONE
                // becomes VISIBLE, while VISIBLE or INVISIBLE both become GONE.
                if(llSubTransferCategory.getVisibility() == View.GONE){
                llSubTransferCategory.setVisibility(View.VISIBLE);
                }
                else
                {
                    llSubTransferCategory.setVisibility(View.GONE);
                }
            }
        });
        Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        // A null title leaves the toolbar showing only the back arrow, whose click goes to
        // onBackPressed.
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
                onBackPressed();
            }
        });
        llServices = (LinearLayout)findViewById(R.id.llServices);
        llServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(llSubServicesCategory.getVisibility() == View.GONE){
                    llSubServicesCategory.setVisibility(View.VISIBLE);
                }
                else
                {
                    llSubServicesCategory.setVisibility(View.GONE);
                }
            }
        });
        llSubTransferCategory = (LinearLayout)findViewById(R.id.llSubTransferCategory);
        llSubServicesCategory = (LinearLayout)findViewById(R.id.llSubServicesCategory);
        txtBanktransfer = (ImageView)findViewById(R.id.txtBankTransfer);
        txtBanktransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnityBanking.this, TransferToBankAccounts.class);
                startActivity(intent);
                // finish() drops this menu from the back stack, so Back from the transfer screen
                // skips it.
                finish();
            }
        });
        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentNav = new Intent(UnityBanking.this, NavigationActivity.class);
                // There is no finish() here, so Back from the navigation screen returns to this
                // menu.
                startActivity(intentNav);
            }
        });
        txtAtmCardex = (ImageView)findViewById(R.id.txtAtmCardex);
        txtAtmCardex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ATM card, cheque book, bank draft and stop-cheque icons all show this same
                // alert and do not navigate.
                AlertHelper.Alert(getString(R.string.coming_soon_feature), UnityBanking.this);
            }
        });
        txtChequebookReq = (ImageView)findViewById(R.id.txtChequebookReq);
        txtChequebookReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.Alert(getString(R.string.coming_soon_feature), UnityBanking.this);
            }
        });
        txtReqbankDraft = (ImageView)findViewById(R.id.txtReqbankDraft);
        txtReqbankDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.Alert(getString(R.string.coming_soon_feature), UnityBanking.this);
            }
        });
        txtStopChequeReq = (ImageView)findViewById(R.id.txtStopChequeReq);
        txtStopChequeReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.Alert(getString(R.string.coming_soon_feature), UnityBanking.this);
            }
        });
    }
}
