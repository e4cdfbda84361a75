/*
 * Activation screen with two options: account-number activation opens the disclaimer screen, and
 * debit-card activation shows a coming-soon alert whose button closes this screen. Like the main
 * screen, touches restart the shared inactivity timer, and resuming after a timeout removes the
 * stored token and returns to Login.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.util.Util;

public class UnityMainActivity extends AppCompatActivity implements View.OnClickListener {
    TextView accountNumber, debitCard;

    public Unity getApp() {
        return ((Unity) getApplication());
    }


    /**
     * Every user interaction restarts the session timer, so the check in onResume logs out only
     * after real inactivity.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();

        getApp().setTimerFinished(false);
    }

    /**
     * Login starts as a new task with the back stack cleared, so an expired session cannot
     * navigate back here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //check if the session timer has finished
        if (getApp().isTimerFinished()) {
            //forcefully logout the user
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(UnityMainActivity.this, "apptoken");
            Intent loginIntent = new Intent(UnityMainActivity.this, Login.class);
            // set the new task and clear flags
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_main);

        accountNumber = (TextView) findViewById(R.id.accountNumberActivation);
        assert accountNumber != null;
        accountNumber.setOnClickListener(this);

        debitCard = (TextView) findViewById(R.id.edtDebitCard);
        assert debitCard != null;
        debitCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views share this one listener, and the view id decides the action; clicks from any
        // other id do nothing.
        switch (v.getId()) {
            case R.id.accountNumberActivation:
                Intent intent = new Intent(this, UnityDisclaimerActivity.class);
                startActivity(intent);
                break;
            case R.id.edtDebitCard:
                String message = getString(R.string.coming_soon_feature);
                // The alert's button callback finishes this Activity, so acknowledging the
                // coming-soon notice also leaves the screen.
                AlertHelper.Alert(message, this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                break;
        }
    }
}
