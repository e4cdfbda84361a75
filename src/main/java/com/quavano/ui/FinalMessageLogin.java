/*
 * Offers the same message-sending flow as FinalMessageActivity, built from its own layout,
 * activity_final_message_login. The receiver comes from intent extras, the sender's phone and name
 * from stored strings read in onResume, and SendMessageTask posts the JSON payload in the
 * background, then shows whether the reply reported success. Interaction and resume drive the
 * application's session timer, redirecting to Login once it has finished.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.util.Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalMessageLogin extends ActionBarActivity {
    TextView userName;
    ImageView sendMessage;
    EditText messageToSend;
    String receiverName, receiverMobile, myPhone, finalResponse, myName;
    ProgressDialog mProgressDialog;

    public Unity getApp() {
        return (Unity) FinalMessageLogin.this.getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the timer flag is set, it is cleared, the stored apptoken removed, and Login
        // started in a fresh task that discards this screen.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Reloaded on each resume, before the user can reach the send button, so SendMessage never
        // reads these before they are assigned.
        myPhone = Util.retriveStringData(this, "phonenumber");
        myName = Util.retriveStringData(this, "userName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_message_login);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        receiverName = intent.getStringExtra("receiverName");
        // Either extra may be null if the caller did not supply it.
        receiverMobile = intent.getStringExtra("receiverMobile");
        userName = (TextView) findViewById(R.id.user_name);
        userName.setText(receiverName);
        
        messageToSend = (EditText) findViewById(R.id.message_to_send);
        sendMessage = (ImageView) findViewById(R.id.submit_button);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only spaces trims to empty and triggers the alert rather than a
                // request.
                if(!TextUtils.isEmpty(messageToSend.getText().toString().trim()))
                {
                    SendMessage();
                }
                else
                {
                    new AlertDialog.Builder(FinalMessageLogin.this).setMessage("Message cannot be empty").setPositiveButton("OK", null).show();
                }
            }
        });
    }

    /**
     * Concatenates the payload fields by hand; msg alone is escaped with JSONObject.quote, which
     * adds its own quotes, and the receiver number passes through Util.internationalizeNumber.
     */
    public void SendMessage()
    {
        // The typed message is quoted and escaped so it cannot break the JSON payload.
        String url = "{\"senderName\" : \""+myName+"\",\"did\" : \""+ EtzModel.d_id+"\",\"senderNumber\" : \""+myPhone+"\",\"phone\" : \""+Util.internationalizeNumber(receiverMobile)+"\",\"msg\" : "+JSONObject.quote(messageToSend.getText().toString().trim())+",\"msgType\" : \"1\",\"appid\" : \""+ EtzModel.appID+"\"}";
        // Percent-encoding the JSON keeps its braces, quotes and spaces from breaking the query
        // string; a space becomes +.
        new SendMessageTask().execute("https://www.etranzact.net/Push/send?json=" + URLEncoder.encode(url));
    }

    private class SendMessageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread, so Util.runUrl's network call never blocks the main
            // thread; its reply reaches onPostExecute.
            String result = Util.runUrl(params[0]);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(FinalMessageLogin.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            // Not cancellable, so the user waits until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            finalResponse = result;
            // Empty by default, so a parse failure or missing success key ends in "Message not
            // sent".
            String success = "";
            try {
                JSONObject object = new JSONObject(finalResponse);
                success = object.getString("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the exact string "1" means delivered; anything else reports failure.
            if(success.equals("1")){
                success = "Message delivered";
            }else {
                success = "Message not sent";
            }
            mProgressDialog.dismiss();
            new AlertDialog.Builder(FinalMessageLogin.this).setMessage(success).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing the result leaves this screen through onBackPressed.
                    onBackPressed();
                }
            }).show();

        }
    }
}
