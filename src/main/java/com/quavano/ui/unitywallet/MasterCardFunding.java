/*
 * Shows a card-funding payment page in a WebView. The page address is built from the amount and
 * card type in the launching Intent and from the stored wallet phone number. onCreate shows a
 * progress dialog that cannot be cancelled, and the WebView client dismisses it when a page
 * finishes loading. onUserInteraction and onResume share the application's session timer: each
 * touch resets it, and on resume an expired timer clears the stored token and sends the user to
 * the login screen.
 */
package com.quavano.ui.unitywallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

public class MasterCardFunding extends AppCompatActivity {
    private static final String TAG = "FundCardWeb";
    WebView webView;
    SharedPreferences prefs;
    private String MobileNo1;
    private ProgressDialog progressBar;
    private ProgressDialog pDialog;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch restarts the inactivity timer and clears the finished flag, so onResume only
        // logs out after the user has been idle.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session timed out: drop the token and send the user back to login
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(MasterCardFunding.this, "apptoken");
            Intent loginIntent = new Intent(MasterCardFunding.this, Login.class);
            // NEW_TASK together with CLEAR_TASK drops this activity and the rest of the back
            // stack, so Back cannot return to the funding page after logout.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_card_funding);

        webView = (WebView) findViewById(R.id.webViewFundCard);
        webView.getSettings().setJavaScriptEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        // The parent is null because the view becomes the dialog's content below, not a child of
        // this layout.
        View alertLayout = inflater.inflate(R.layout.custom_progress_dialog, null);
        ProgressBar pBar = (ProgressBar) alertLayout.findViewById(R.id.progressBar);
        pBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.MULTIPLY);
        pBar.setVisibility(View.VISIBLE);

        TextView ma = (TextView) alertLayout.findViewById(R.id.text);
        ma.setText("Loading...Please wait");

        pDialog = ProgressDialog.show(this, null, null, true, true);
        // This overrides the cancelable argument passed to show, so the dialog stays until
        // onPageFinished dismisses it.
        pDialog.setCancelable(false);
        pDialog.setContentView(alertLayout);
        pDialog.getWindow().setGravity(Gravity.CENTER);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link and redirect loads inside this WebView rather than in an external
                // browser; returning true marks the URL as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire once per redirect, so the guard dismisses the dialog
                // only while it is still showing.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(MasterCardFunding.this, "Page Load Error" + description, Toast.LENGTH_SHORT).show();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The phone number comes from stored wallet data, not from the Intent.
        String MobileNo1 = Util.retriveStringData(MasterCardFunding.this, "walletPhoneNumber");
        Intent intent = getIntent();
        String cardType = intent.getStringExtra("cardType");
        String amount = intent.getStringExtra("amount");
        Log.v("NewAmount", amount);
        String phoneNumber = MobileNo1;
        Log.v("NewAmount", phoneNumber);
        // With amount "500" and cardType "C", the query ends ...&curr=NGN&amount=500&cardtype=C,
        // and the currency is always NGN. The whole address passes through Util.gatewayUrl before
        // it loads.
        webView.loadUrl(Util.gatewayUrl("https://www.etranzact.net/WebConnectPlus/pmlcfXn/xc.jsp?phoneno=" + phoneNumber + "&curr=NGN&amount=" + amount + "&cardtype=" + cardType));
    }
}
