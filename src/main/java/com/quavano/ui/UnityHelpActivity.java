/*
 * Help screen that routes the user to two FAQ screens and takes part in the inactivity timeout
 * kept on the Unity application object. Every touch resets that timer through touch() and clears
 * its finished flag. When the screen returns to the foreground with the flag already set, the
 * stored "apptoken" is removed and the user is sent to Login on a fresh task.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

/**
 * The help menu: opens the FAQ list (Faqtivity) and the Unity FAQ page (UnityFAQActivity).
 */
public class UnityHelpActivity extends AppCompatActivity {
    TextView txtFaqs, txtUnityFaq;

    /**
     * The cast throws ClassCastException unless the app's application class is Unity.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from Login cannot
            // return to this screen or to any other screen of the old task.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unityhelpactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow delegates to onBackPressed, so it behaves exactly like the
                // system Back key.
                onBackPressed();
            }
        });

        txtFaqs = (TextView) findViewById(R.id.txtFaqs);
        txtFaqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnityHelpActivity.this, Faqtivity.class));
            }
        });

        txtUnityFaq = (TextView) findViewById(R.id.txtUnityFaq);
        txtUnityFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnityHelpActivity.this, UnityFAQActivity.class));
            }
        });
    }
}
