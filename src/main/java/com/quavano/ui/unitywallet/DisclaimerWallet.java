/*
 * Terms screen shown before wallet sign-up. The Next button opens SignUpWallet and finishes this
 * activity only when the accept checkbox is ticked; otherwise it shows an alert. It shares the
 * inactivity-timer handling of the other wallet screens, redirecting to Login from onResume once
 * the application's timer has expired.
 */
package com.quavano.ui.unitywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.util.Util;

public class DisclaimerWallet extends AppCompatActivity implements View.OnClickListener {

    private CheckBox chkBoxAccept;
    private Button btnNext;

    public Unity getApp() {
        return (Unity) this.getApplication();
    }

    /**
     * Keeps the application's inactivity timer fresh while the user reads or taps.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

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
        setContentView(R.layout.activity_disclaimer_wallet);

        chkBoxAccept = (CheckBox) findViewById(R.id.chkBoxAccept);
        btnNext = (Button) findViewById(R.id.btnNext);
        assert btnNext != null;
        btnNext.setOnClickListener(this);
    }

    /**
     * The activity is its own click listener and only btnNext is registered, so the switch on the
     * view id has a single case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // finish() takes the disclaimer off the back stack, so going back from sign-up
                // does not return here.
                if(chkBoxAccept.isChecked()) {
                    Intent intent = new Intent(this, SignUpWallet.class);
                    startActivity(intent);
                    finish();
                }else{
                    AlertedHelper.Alert("Please Ensure you accept the terms and conditions",this);
                }
                break;
        }
    }
}
