/*
 * Sends an SMS with the app id inserted after its first word, showing a progress dialog until the
 * platform reports the send result. sendSMS rewrites the payload, registers a one-shot receiver
 * for the sent broadcast, then hands the text to SmsManager. The receiver dismisses the shared
 * dialog and, only on success, opens a dialog whose OK button navigates up from the calling
 * activity.
 */
package com.quavano.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NavUtils;
import android.telephony.gsm.SmsManager;
import android.widget.Toast;

import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;

public class SendSmsHelper {

	private Context context;
	private Unity app;
	/**
	 * Shown when a send starts and dismissed by every branch of the sent-result receiver.
	 */
	ProgressDialog progressDialog;

	public SendSmsHelper(Context context) {
		this.context = context;
		app=(Unity) context.getApplicationContext();
		progressDialog=new ProgressDialog(context);
	}

	public void sendSMS(String phoneNumber, String message) {
		progressDialog.show();
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";	
		String payloadText=message.trim();
		// insert the app id after the first word of the payload
		int firstspace = payloadText.indexOf(" ");
		// The trimmed message must contain a space, because otherwise indexOf gives -1 and
		// substring throws. For example "BAL 123" becomes "BAL*" plus the app id plus " 123".
		String start =payloadText.substring(0, firstspace);
		String replacer =start.concat("*"+EtzModel._appId+" " );
		String strNew=replacer+payloadText.substring(firstspace+1, payloadText.length());
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,new Intent(DELIVERED), 0);

		//---when the SMS has been sent---
		context.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Unregistering first means each receiver handles only the first sent broadcast it
				// receives.
				context.unregisterReceiver(this);
				switch (getResultCode())
				{
				case  Activity.RESULT_OK:
					progressDialog.dismiss();
					Toast.makeText(context, "SMS sent", 
							Toast.LENGTH_SHORT).show();
					showSentDialog();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					progressDialog.dismiss();
					Toast.makeText(context, "Generic failure", 
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					progressDialog.dismiss();
					Toast.makeText(context, "No service", 
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					progressDialog.dismiss();
					Toast.makeText(context, "Null PDU", 
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					progressDialog.dismiss();
					Toast.makeText(context, "Radio off", 
							Toast.LENGTH_SHORT).show();
					break;
				default:
					progressDialog.dismiss();
					break;
				}
			}
		}, new IntentFilter(SENT));

		// The receiver is registered before sending so that it is in place when the sent broadcast
		// arrives; nothing listens for the delivery intent.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, strNew, sentPI, deliveredPI);
	}

	private void showSentDialog() {
		// Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Chain together various setter methods to set the dialog characteristics
		builder.setMessage("SMS SENT")
		.setTitle("Response")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The context given to the constructor must be an Activity, or this cast fails
				// when OK is tapped.
				NavUtils.navigateUpFromSameTask((Activity) context);
			}
		});

		// Show the AlertDialog
		builder.show();

	}
}
