/*
 * Screen for writing one reply to a contact whose display name and number arrive in the launching
 * intent. A tap on the submit image builds a JSON payload from the stored sender details, the
 * typed text and two values from EtzModel. It percent-encodes that payload into a query string and
 * hands it to SendMessageTask, which fetches the URL off the main thread behind a blocking
 * progress dialog. The task then reads the success field of the reply and shows delivered or not
 * sent in an alert whose OK button leaves the screen. onResume rereads the sender fields each time
 * and, once the app's idle timer has expired, drops the stored token and restarts at Login.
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

public class ReplyMessageActivity extends ActionBarActivity {

	/**
	 * phoneNumber is the recipient, taken from the mobNo extra; myPhone and myName are the
	 * sender's stored values, reread on every resume so a tap sends the current ones.
	 */
	String phoneNumber, myPhone, myName;
	TextView userName;
	EditText messageToSend;
	String finalResponse;
	ProgressDialog mProgressDialog;
	/**
	 * Becomes true in onDestroy and is the first thing onPostExecute checks.
	 */
	boolean destroyed;
	ImageView sendMessage;

	public Unity getApp() {
		return (Unity) getApplication();
	}

	/**
	 * on user interaction with app
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch restarts the app-wide idle clock and clears the expired flag that onResume
		// tests.
		getApp().touch();
		getApp().setTimerFinished(false);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is reset before leaving so the next resume does not route to Login again, and
		// the two task flags empty the back stack so Back cannot return here.
		if (getApp().isTimerFinished()) {

			getApp().touch();
			getApp().setTimerFinished(false);
			// call the login
			Util.removeStringData(ReplyMessageActivity.this, "apptoken");
			Intent loginIntent = new Intent(ReplyMessageActivity.this, Login.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);

		}

		// Read after the timeout check, so the values stay current even after coming back from
		// another screen.
		myPhone = Util.retriveStringData(ReplyMessageActivity.this,
				"phonenumber");
		myName = Util.retriveStringData(ReplyMessageActivity.this, "userName");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_message);

		// set actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

		ReplyMessageActivity.this.setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.back_arrow));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ReplyMessageActivity.this.onBackPressed();

			}
		});

		userName = (TextView) findViewById(R.id.user_name);
		messageToSend = (EditText) findViewById(R.id.message_to_send);

		Intent intent = getIntent();
		userName.setText(intent.getStringExtra("userName"));
		// If the extra is absent this is null, and the payload then carries the text null for
		// phone, because String.valueOf turns a null into that word.
		phoneNumber = intent.getStringExtra("mobNo");

		sendMessage = (ImageView) findViewById(R.id.submit_button);
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputData = "";

				// JSONObject.quote escapes and wraps each value, so a quote mark inside a name
				// cannot end the string early. The finished object is percent-encoded to sit as
				// the json query parameter, and msgType is always the string 1.
				inputData = URLEncoder.encode("{" + "\"senderName\" : "
						+ JSONObject.quote(String.valueOf(myName)) + "," + "\"did\" : "
						+ JSONObject.quote(String.valueOf(EtzModel.d_id)) + ","
						+ "\"senderNumber\" : " + JSONObject.quote(String.valueOf(myPhone)) + ","
						+ "\"phone\" : " + JSONObject.quote(String.valueOf(phoneNumber)) + ","
						+ "\"msg\" : "
						+ JSONObject.quote(messageToSend.getText().toString().trim()) + ","
						+ "\"msgType\" : \"1\"" + "," + "\"appid\" : "
						+ JSONObject.quote(String.valueOf(EtzModel.appID)) + "}");

				String url = "https://www.pushgateway.example/Push/" + "send?json=";

				String newUrl = url + inputData;

				// A new task per tap, because an AsyncTask instance can be executed only once.
				new SendMessageTask().execute(newUrl);
			}
		});


	}// end of oncreate

	@Override
	protected void onDestroy() {
		// A send still running when this screen goes (e.g. on rotation) completes, but its
		// result no longer touches this screen's windows.
		destroyed = true;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private class SendMessageTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// Runs off the main thread and returns whatever Util.runUrl gives for the full request
			// URL; onPostExecute parses it.
			return Util.runUrl(arg0[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in the field so onDestroy can dismiss it if the screen goes first; not
			// cancelable, so the user waits for the outcome.
			mProgressDialog = new ProgressDialog(ReplyMessageActivity.this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.progress_dialog_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (destroyed) {
				return;
			}

			String nameResult;

			finalResponse = s;

			JSONObject jObj;
			try {
				// A reply that is not a JSON object or has no success key lands in the catch and
				// counts as not sent. For example, {"success":"1"} gives delivered and
				// {"success":"0"} gives not sent.
				jObj = new JSONObject(finalResponse);

				nameResult = jObj.getString("success");

			} catch (JSONException e) {
				nameResult = "";
				e.printStackTrace();
			}

			if (nameResult.equals("1")) {
				nameResult = "Message delivered";

			} else {
				nameResult = "Message not sent";
			}

			mProgressDialog.dismiss();
			new AlertDialog.Builder(ReplyMessageActivity.this)
					.setMessage(nameResult)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Either outcome closes this screen through the normal back
									// path.
									ReplyMessageActivity.this.onBackPressed();

								}
							}).show();

		}

	}

}
