/*
 * Shows the static about screen and applies the app-wide idle timeout. Every user interaction
 * refreshes the shared timer on the Unity application object. On resume, if that timer has
 * expired, the stored "apptoken" is removed and the user is sent back to Login.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

public class AboutActivity extends AppCompatActivity {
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
        // The expired flag is cleared before navigating, so a later resume does not fire the
        // logout a second time.
        if(getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");

            Intent loginIntent = new Intent(this,Login.class);
            loginIntent.setFlags( loginIntent.FLAG_ACTIVITY_NEW_TASK | loginIntent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

    }
}
