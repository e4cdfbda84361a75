/*
 * Hands account opening off to an external page and applies the shared idle timeout. On create,
 * the screen sets its layout and immediately fires an ACTION_VIEW intent for a fixed web address.
 * Whichever app handles web links, usually a browser, opens on top of this activity. The resume
 * check logs the user out to Login once the app-level timer has expired.
 */
package com.quavano.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

public class AccountOpening extends AppCompatActivity {

    private static final String TAG = "AccountOpening";
    SharedPreferences prefs;

    private String MobileNo1;
    private ProgressDialog progressBar;
    private  ProgressDialog pDialog;
    WebView webView;
    String url = "https://account-opening.example/";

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
        // Same timeout path as the other screens: reset the timer, remove "apptoken", and clear
        // the task into Login.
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
        setContentView(R.layout.activity_account_opening);


        // The page opens in another app rather than in webView. This activity stays underneath, so
        // returning from that app resumes it and runs the timeout check.
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
