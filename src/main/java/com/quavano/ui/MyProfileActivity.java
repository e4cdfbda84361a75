/*
 * Shows the customer's stored name and phone and opens the screens that change the password or
 * PIN. Each touch calls touch() on the Unity application object and clears its timer-finished
 * flag. When onResume finds that flag set, it deletes the stored app token and restarts at Login
 * in a fresh task. The token reset reads a token from a dialog, starts TokenChangePin for a result
 * under TOKEN_CHANGE_PIN, and onActivityResult confirms only a successful change.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.util.Util;

/**
 * The profile menu: shows the customer's name and phone and opens the password and PIN screens.
 * Resetting the PIN with a token asks for the token first and passes it to TokenChangePin.
 */
public class MyProfileActivity extends AppCompatActivity {
    /**
     * Request code for the token PIN reset; onActivityResult reacts only to results carrying this
     * code.
     */
    static final int TOKEN_CHANGE_PIN = 20;
    TextView txtProfileName, txtProfilePhone, txtChangePassword, txtChangePin, txtTokenChangePin;

    /**
     * The application object holds the idle state that every method below reads or resets; the
     * cast requires the app's Application class to be Unity.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch counts as activity, so the finished flag is cleared here as well as in
        // onResume's logout branch.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set flag means the application marked the timer as run out while this screen was away;
        // the token is removed before Login starts.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from Login cannot return to
            // this profile.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Name and phone are read again on every resume, so values saved while another screen was
        // on top appear without recreating the activity.
        txtProfileName.setText(Util.retriveStringData(this, "userName"));
        txtProfilePhone.setText(Util.retriveStringData(this, "phonenumber"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofileactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar showing only the back arrow, which routes through
        // onBackPressed below.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtProfileName = (TextView) findViewById(R.id.txtProfileName);
        txtProfilePhone = (TextView) findViewById(R.id.txtProfilePhone);

        txtChangePassword = (TextView) findViewById(R.id.txtChangePassword);
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfileActivity.this, ChangePassword.class));
            }
        });

        txtChangePin = (TextView) findViewById(R.id.txtChangePin);
        txtChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfileActivity.this, ChangePin.class));
                // ChangePin reopens this screen when it is done.
                finish();
            }
        });

        txtTokenChangePin = (TextView) findViewById(R.id.txtTokenChangePin);
        // The token reset does not start a screen directly; askToken collects the token first.
        txtTokenChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToken();
            }
        });
    }

    /**
     * Asks for the token the bank sent, then opens TokenChangePin with it.
     */
    private void askToken() {
        // Reuses a generic input layout: its label is rewritten and its field switched to plain
        // text for the token.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_input_dialog, null);
        final EditText e = (EditText) view.findViewById(R.id.user__pin);
        ((TextView) view.findViewById(R.id.label)).setText("Enter the token sent to you by the bank");
        e.setInputType(InputType.TYPE_CLASS_TEXT);
        e.setHint("Token");
        new AlertDialog.Builder(this)
                .setTitle("Reset PIN")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means a token of only spaces counts as empty and gives the
                        // alert instead of starting TokenChangePin.
                        String token = e.getText().toString().trim();
                        Util.hideKeyboard(MyProfileActivity.this, e);
                        if (TextUtils.isEmpty(token)) {
                            AlertHelper.Alert("Please enter the token", MyProfileActivity.this);
                        } else {
                            Intent intent = new Intent(MyProfileActivity.this, TokenChangePin.class);
                            intent.putExtra("token", token);
                            // Started for a result, unlike the other two screens, so the
                            // confirmation can be shown back here.
                            startActivityForResult(intent, TOKEN_CHANGE_PIN);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reset or any other result code shows nothing.
        if (requestCode == TOKEN_CHANGE_PIN && resultCode == RESULT_OK) {
            AlertHelper.Alert("Your PIN has been changed", this);
        }
    }

    /**
     * Opened alone after a password change, Back goes to the dashboard instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        // isTaskRoot is true when this is the only activity in its task; starting UnityMain first
        // leaves the dashboard behind after super.onBackPressed finishes this screen.
        if (isTaskRoot()) {
            startActivity(new Intent(this, UnityMain.class));
        }
        super.onBackPressed();
    }
}
