/*
 * Shows one conversation read from the local inbox table and sends new messages through an
 * injected Push client. The intent extras choose the thread. A name containing SUPPORT switches to
 * support mode, where sends go to sendSupport and the list gathers every inbox row whose title
 * contains SUPPORT; otherwise sends go to sendMsg and the list shows rows titled with the name, a
 * space and the number. After a confirmed send the message is stored with flag 1 and the adapter
 * is reloaded from the database. A local broadcast receiver, live between onStart and onStop,
 * triggers the same reload when a chat update is announced. onResume also enforces the app's idle
 * timeout by sending the user to Login.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Inbox;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.helper.ChatAdapter;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.EnableButtonOnConditionWatcher;
import com.quavano.ui.retrofit.GcmMessage;
import com.quavano.ui.retrofit.Push;
import com.quavano.ui.retrofit.respnse.Res;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReplyToMessageFinalActivity extends AppCompatActivity {

    String mobNo, name, replyMsg;
    ListView replyList;
    EditText sendMsg;

    Unity app;
    Button send;
    String myName, myPhone, finalResponse;
    TextView title;
    ImageView img;
    ChatAdapter adapter;
    /**
     * Filled by the injector during onCreate; both send paths call it.
     */
    @Inject
    Push pushApi;
    /**
     * True when the name extra contains SUPPORT; picks the send path, the inbox query style and
     * the header look.
     */
    private boolean isSupport;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * on user interaction with app
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_message_list);

        // Kept for SendMessageTask, which records a delivered reply through the application
        // object.
        app = (Unity) getApplicationContext();

        // Injection happens before the send listener is attached, so pushApi is set by the time
        // either send path can run.
        DaggerUtil.getApiComponent("https://www.pushgateway.example/Push/").inject(this);

        // set actionbar
        Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(
                R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                ReplyToMessageFinalActivity.this.onBackPressed();

            }
        });

        // Order matters: getIntentData sets name and isSupport, which initWidgets uses for the
        // header and the adapter setup below uses to choose its rows.
        getIntentData();
        initWidgets();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSupport) {
                    verifyAndSendToSupport();
                } else {
                    verifyAndSend();
                }
            }
        });

        //get list of details for listview
        adapter = new ChatAdapter(this, getMsgDetails(isSupport ? "SUPPORT" : name + " " + mobNo));
        // The rows loaded just above use the same key that refresh uses. For example, name Ada
        // with number 0801 loads the rows titled exactly Ada 0801.
        replyList.setAdapter(adapter);
    }// end of onCreate

    @Override
    protected void onResume() {
        super.onResume();

        // Same idle-timeout rule as the other screens: clear the flag, remove the stored token,
        // and open Login on a cleared task.
        if (getApp().isTimerFinished()) {

            getApp().touch();
            getApp().setTimerFinished(false);
            // call the login
            Util.removeStringData(ReplyToMessageFinalActivity.this, "apptoken");
            Intent loginIntent = new Intent(ReplyToMessageFinalActivity.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);

        }

        // Sender details are reread on each resume, after the timeout check.
        myPhone = Util.retriveStringData(ReplyToMessageFinalActivity.this,
                "phonenumber");
        myName = Util.retriveStringData(ReplyToMessageFinalActivity.this,
                "userName");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register the receiver for incoming message
        IntentFilter filter = new IntentFilter("com.fcmbmobile.ui.ACTION_CHAT_UPDATE");
        filter.addCategory("com.fcmbmobile.category.CATEGORY_INTERNAL");
        // Registered in onStart and removed in onStop, so the pair stays balanced and reloads
        // happen only while the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(incoming, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // disable the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(incoming);
    }

    // get data from db for messages
    private List<String[]> getMsgDetails(String name) {

        DBHand dbHand = new DBHand(this);

        // Support mode uses LIKE with the pattern %key%, so the key SUPPORT matches titles such as
        // SUPPORT or SUPPORT Desk; otherwise the title must equal the key exactly. Rows come back
        // with the lowest id first, each as an array of id, message, date and flag.
        List<String[]> res = dbHand.select("inbox",
                new String[]{"_id",
                        "message",
                        "message_date",
                        "flag"},
                isSupport ? "message_title LIKE ?" : "message_title = ?",
                new String[]{isSupport ? "%" + name + "%" : name}, null, null, "_id ASC");

        return res;
    }


    private void verifyAndSendToSupport() {
        // The input is cleared at once, before the request settles.
        final String msg = sendMsg.getText().toString().trim();
        sendMsg.setText("");
        JsonObject obj = new JsonObject();
        // The support payload has three keys: the app id, the sender's stored phone as subscriber,
        // and the trimmed text.
        obj.addProperty("appId", EtzModel.appID);
        obj.addProperty("subscriber", Util.retriveStringData(this, "phonenumber"));
        obj.addProperty("message", msg);

        String json = obj.toString();

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Sending message...");
        pd.setCancelable(false);
        pd.show();
        pushApi.sendSupport(json).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pd.dismiss();
                String s = response.body();
                // A successful status and a non-null body are both needed before parsing;
                // otherwise the same toast appears as for a nonzero retn.
                if (response.isSuccessful() && s != null) {
                    Res res = new Gson().fromJson(s, Res.class);
                    // Only retn 0 counts as sent; the message is then stored with the current time
                    // formatted as day-month-year and 12-hour clock time.
                    if (res.retn == 0) {
                        DBHand db = new DBHand(ReplyToMessageFinalActivity.this);
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                        String date = df.format(Calendar.getInstance().getTime());
                        db.refreshInbox();
                        // Stored under name, which contains SUPPORT, so the LIKE reload just below
                        // returns it with the other support rows.
                        db.addInbox(new Inbox(name, msg, date, 1));
                        db.close();
                        // refresh the list
                        if (adapter != null) {
                            adapter.data = getMsgDetails("SUPPORT");
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(ReplyToMessageFinalActivity.this, "Could not reach support.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ReplyToMessageFinalActivity.this, "Could not reach support.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures land here, and the toast shows the throwable's
                // message in brackets.
                pd.dismiss();
                t.printStackTrace();
                Toast.makeText(ReplyToMessageFinalActivity.this, "Could not send message: Check your internet connection\n[" +
                        t.getMessage() + "]", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void verifyAndSend() {
        final String msg = sendMsg.getText().toString().trim();
        sendMsg.setText("");
        // GcmMessage is built from this context, the text and the recipient number. Its JSON is
        // written with HTML escaping off, so characters such as < and & go out as typed instead of
        // as unicode escapes.
        GcmMessage message = new GcmMessage(this, msg, mobNo);

        String json = new GsonBuilder().disableHtmlEscaping().create()
                .toJson(message, GcmMessage.class);
        pushApi.sendMsg(json).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A send counts only when the status is successful and the body lacks
                // NotRegistered. Every other response shows the not-registered toast, HTTP errors
                // included.
                if (response.isSuccessful() && !response.body().contains("NotRegistered")) {
                    DBHand db = new DBHand(ReplyToMessageFinalActivity.this);
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    String date = df.format(Calendar.getInstance().getTime());
                    db.refreshInbox();
                    // Name, a space and the number form the exact key that getMsgDetails and
                    // refresh look up, so the new row appears on reload.
                    db.addInbox(new Inbox(name + " " + mobNo, msg, date,
                            1));
                    db.close();
                    if (adapter != null) {
                        adapter.data = getMsgDetails(name + " " + mobNo);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(ReplyToMessageFinalActivity.this, "Could not send message. The user is not registered", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ReplyToMessageFinalActivity.this, "Could not send message: Check your internet.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initWidgets() {

        title = (TextView) findViewById(R.id.lblLcc);
        img = (ImageView) findViewById(R.id.imgLcc);
        replyList = (ListView) findViewById(R.id.reply_list);
        sendMsg = (EditText) findViewById(R.id.et_msg);
        send = (Button) findViewById(R.id.btnSend);
        // The watcher is tied to the send button and this condition, which holds only while the
        // field has text.
        sendMsg.addTextChangedListener(new EnableButtonOnConditionWatcher(send) {
            @Override
            protected boolean enableButonWhen() {
                return !TextUtils.isEmpty(sendMsg.getText());
            }
        });

        title.setText(name);
        // Support threads get a tinted image background and the support icon in the header.
        if (isSupport) {
            img.setBackgroundColor(Color.parseColor("#9000debc"));
            img.setImageResource(R.drawable.support_icon);
        }
    }

    private void getIntentData() {

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        mobNo = intent.getStringExtra("num");
        // The name extra is required, because a null name makes contains throw. The match is
        // case-sensitive, so a name written as support lowercase stays a normal thread.
        isSupport = name.contains("SUPPORT");
    }

    /**
     * Handles a new message arrives
     */
    BroadcastReceiver incoming = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the data passed
            String action = intent.getAction();

            // Acts only on the chat-update action and ignores any other action.
            if ("com.fcmbmobile.ui.ACTION_CHAT_UPDATE".equals(action)) {
                // call for refresh
                refresh();
            }
        }
    };

    private void refresh() {
        // The adapter is null until onCreate builds it; a reload swaps in a fresh list from the
        // database and redraws.
        if (adapter != null) {
            adapter.data = getMsgDetails(isSupport ? "SUPPORT" : name + " " + mobNo);
            adapter.notifyDataSetChanged();
        }
    }

    // check if the field constraints have been met
    private boolean checkFieldConstraints() {

        // Tests the replyMsg field, not the text box; an alert is shown and false returned when it
        // is null or empty.
        if (TextUtils.isEmpty(replyMsg)) {
            AlertHelper.Alert("Please enter message", this);
            return false;
        }
        return true;
    }// end of check field constraints

    /**
     * Fetches a URL in the background behind its own progress dialog, then reports the success
     * field of the JSON reply in an alert whose OK button leaves the screen.
     */
    private class SendMessageTask extends AsyncTask<String, String, String> {

        ProgressDialog mProgressDialog;

        @Override
        protected String doInBackground(String... arg0) {
            return Util.runUrl(arg0[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(
                    ReplyToMessageFinalActivity.this);
            mProgressDialog.setMessage(getResources().getString(
                    R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            String nameResult;

            finalResponse = s;

            JSONObject jObj;
            try {
                // A reply that is not JSON or has no success key is caught and read as not sent.
                jObj = new JSONObject(finalResponse);

                nameResult = jObj.getString("success");

            } catch (JSONException e) {
                nameResult = "";
                e.printStackTrace();
            }

            // Only a success value of 1 counts; in that case the reply is also recorded through
            // the application object under name together with replyMsg.
            if (nameResult.equals("1")) {
                nameResult = "Message delivered";

                // Add this to the sender inbox
                app.insertGCMinboxData(getApplicationContext(), name, replyMsg);

            } else {
                nameResult = "Message not sent";
            }

            mProgressDialog.dismiss();
            new AlertDialog.Builder(ReplyToMessageFinalActivity.this)
                    .setMessage(nameResult)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Either outcome closes the screen through the normal back
                                    // path.
                                    ReplyToMessageFinalActivity.this
                                            .onBackPressed();

                                }
                            }).show();

        }

    }
}
