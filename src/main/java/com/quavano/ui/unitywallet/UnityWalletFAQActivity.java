/*
 * Shows twelve FAQ questions, each of which expands or collapses its answer when tapped, plus a
 * logout icon. onCreate sets up the toolbar and binds all twenty-four question and answer views
 * and the icon. setListeners then registers the activity as the single click listener for the
 * twelve questions and the icon. onClick dispatches on the view id: a question toggles its paired
 * answer, and the icon opens a confirmation dialog whose OK marks the user logged out and returns
 * to Login. The session timer is reset on any user event and checked in onResume, in the same way
 * as SignUpWallet.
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
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.util.Util;

/**
 * Shows the wallet FAQ; tapping a question toggles its answer.
 */
public class UnityWalletFAQActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so one dialog reference is shared by every instance of this activity. It is replaced
     * each time the icon is tapped and set back to null by OK.
     */
    static CustomDialog dialog = null;
    /**
     * Paired by number: txtFaqqN is the tappable question and txtFaqaN is the answer it shows or
     * hides.
     */
    TextView txtFaqq1, txtFaqa1, txtFaqq2, txtFaqa2, txtFaqq3, txtFaqa3, txtFaqq4, txtFaqa4, txtFaqq5, txtFaqa5, txtFaqq6, txtFaqa6, txtFaqq7, txtFaqa7
            ,txtFaqq8, txtFaqa8,txtFaqq9, txtFaqa9,txtFaqq10, txtFaqa10,txtFaqq11, txtFaqa11,txtFaqq12, txtFaqa12;
    ImageView imageLogout;
    /**
     * Casts the Application to Unity, which holds the session timer flag used below.
     */
    public Unity getApp() {
        return ((Unity) this.getApplication());
    }

    // User Interaction to Stop Timer
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every key, touch or trackball event clears the finished flag, so onResume only sends the
        // user to Login after a period with no interaction.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    // Check whether the session timer has run out and send the user back to login if so
    @Override
    protected void onResume() {
        super.onResume();
        // After a timeout this resets the flag, removes apptoken and starts Login with CLEAR_TASK,
        // which also removes this screen. Unlike the logout icon, it leaves loginStatus unchanged.
        if(getApp().isTimerFinished()== true){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_wallet_faqactivity);

        /**
         * Setup the toolbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        // The toolbar becomes the support action bar. Its title is cleared to null, and its back
        // arrow calls onBackPressed, which by default finishes this screen.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        // Every view has to be bound before setListeners runs, because that method calls
        // setOnClickListener on each question field and on the icon, and an unbound field would be
        // null.
        txtFaqq1 = (TextView) findViewById(R.id.txtFaqq1);
        txtFaqa1 = (TextView) findViewById(R.id.txtFaqa1);
        txtFaqq2 = (TextView) findViewById(R.id.txtFaqq2);
        txtFaqa2 = (TextView) findViewById(R.id.txtFaqa2);
        txtFaqq3 = (TextView) findViewById(R.id.txtFaqq3);
        txtFaqa3 = (TextView) findViewById(R.id.txtFaqa3);
        txtFaqq4 = (TextView) findViewById(R.id.txtFaqq4);
        txtFaqa4 = (TextView) findViewById(R.id.txtFaqa4);
        txtFaqq5 = (TextView) findViewById(R.id.txtFaqq5);
        txtFaqa5 = (TextView) findViewById(R.id.txtFaqa5);
        txtFaqq6 = (TextView) findViewById(R.id.txtFaqq6);
        txtFaqa6 = (TextView) findViewById(R.id.txtFaqa6);
        txtFaqq7 = (TextView) findViewById(R.id.txtFaqq7);
        txtFaqa7 = (TextView) findViewById(R.id.txtFaqa7);
        txtFaqq8 = (TextView) findViewById(R.id.txtFaqq8);
        txtFaqa8 = (TextView) findViewById(R.id.txtFaqa8);
        txtFaqq9 = (TextView) findViewById(R.id.txtFaqq9);
        txtFaqa9 = (TextView) findViewById(R.id.txtFaqa9);
        txtFaqq10 = (TextView) findViewById(R.id.txtFaqq10);
        txtFaqa10 = (TextView) findViewById(R.id.txtFaqa10);
        txtFaqq11 = (TextView) findViewById(R.id.txtFaqq11);
        txtFaqa11 = (TextView) findViewById(R.id.txtFaqa11);
        txtFaqq12 = (TextView) findViewById(R.id.txtFaqq12);
        txtFaqa12 = (TextView) findViewById(R.id.txtFaqa12);

        // imgNavIcon1 is the logout trigger handled in onClick.
        imageLogout=(ImageView) findViewById(R.id.imgNavIcon1);
        setListeners();

    }
    /**
     * Only the questions and the icon get listeners, so tapping an answer does nothing here. One
     * handler, this activity, serves all thirteen views.
     */
    private void setListeners() {
        txtFaqq1.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq2.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq3.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq4.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq5.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq6.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq7.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq8.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq9.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq10.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq11.setOnClickListener(UnityWalletFAQActivity.this);
        txtFaqq12.setOnClickListener(UnityWalletFAQActivity.this);

        imageLogout.setOnClickListener(UnityWalletFAQActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each question case uses the same toggle: an answer that is GONE becomes VISIBLE, and any
        // other state, including INVISIBLE, becomes GONE, so two taps return it to hidden. A view
        // whose id matches no case has no effect.
        switch (v.getId()) {
            case R.id.txtFaqq1:
                if(txtFaqa1.getVisibility()==View.GONE){
                    txtFaqa1.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa1.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq2:
                if(txtFaqa2.getVisibility()==View.GONE){
                    txtFaqa2.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa2.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq3:
                if(txtFaqa3.getVisibility()==View.GONE){
                    txtFaqa3.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa3.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq4:
                if(txtFaqa4.getVisibility()==View.GONE){
                    txtFaqa4.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa4.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq5:
                if(txtFaqa5.getVisibility()==View.GONE){
                    txtFaqa5.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa5.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq6:
                if(txtFaqa6.getVisibility()==View.GONE){
                    txtFaqa6.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa6.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq7:
                if(txtFaqa7.getVisibility()==View.GONE){
                    txtFaqa7.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa7.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq8:
                if(txtFaqa8.getVisibility()==View.GONE){
                    txtFaqa8.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa8.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq9:
                if(txtFaqa9.getVisibility()==View.GONE){
                    txtFaqa9.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa9.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq10:
                if(txtFaqa10.getVisibility()==View.GONE){
                    txtFaqa10.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa10.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq11:
                if(txtFaqa11.getVisibility()==View.GONE){
                    txtFaqa11.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa11.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq12:
                if(txtFaqa12.getVisibility()==View.GONE){
                    txtFaqa12.setVisibility(View.VISIBLE);
                }else {
                    txtFaqa12.setVisibility(View.GONE);
                }
                break;

            case R.id.imgNavIcon1:
                // Both dialog buttons are built here in code and passed into CustomDialog, so
                // their own click handlers decide what happens.
                Button butOK = new Button(this);
                butOK.setText(getResources().getString(android.R.string.ok));
                /**
                 * set listeners
                 */
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging out records loginStatus as loggedOut and starts Login in a fresh
                        // task that clears this one. It then cancels and nulls the static dialog
                        // before finishing.
                        Util.SaveStringData(UnityWalletFAQActivity.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(UnityWalletFAQActivity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        if (dialog != null) {
                            dialog.cancel();
                            dialog = null;
                        }
                        finish();
                    }
                });
                Button butCancel = new Button(this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                /**
                 * set listeners
                 */
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the static field at click time and only closes the dialog, so the
                        // user stays on this screen.
                        dialog.cancel();
                    }
                });

                // Passes the title, the app_logout_msg text, both buttons and a null last
                // argument. Storing it in the static field before show lets both button handlers
                // reach it.
                dialog = new CustomDialog(UnityWalletFAQActivity.this, "Unity Wallet",
                        getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
                break;

        }
    }
}
