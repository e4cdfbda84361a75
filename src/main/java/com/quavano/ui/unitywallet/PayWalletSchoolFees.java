/*
 * Shows the school fees layout with an options menu. Like the other wallet screens, it restarts
 * the app's inactivity timer on every touch, and on resume it sends an idle user back to Login
 * after removing the stored "apptoken".
 */
package com.quavano.ui.unitywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

public class PayWalletSchoolFees extends ActionBarActivity {

    /**
     * The cast requires the application object to be a Unity instance.
     */
    public Unity getApp() {
        return ((Unity) getApplication());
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
        // Only idle time since the last interaction triggers this; Login starts on a cleared task,
        // which drops this screen as well.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_school_fees);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pay_school_fees, menu);
        return true;
    }

    /**
     * The settings item is consumed by returning true with no other action; every other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
