package com.quavano.ui.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

	public static final String CATEGORY_INTERNAL = "com.fcmbmobile.category.CATEGORY_INTERNAL";
	public static final String ACTION_CHAT_UPDATE = "com.fcmbmobile.ui.ACTION_CHAT_UPDATE";
	public static final String TAG = "GCM";
	/**
	 * Fixed once when the class loads, so every notification from this process uses the same id
	 * and replaces the previous one.
	 */
	public static final long when = System.currentTimeMillis();
	Bitmap Images;
	String message;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// getExtras returns null when the intent carries no extras, so the isEmpty check would
		// throw on such an intent.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; message types not
			 * handled here are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString(), "");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(), "");
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				String title = extras.getString("title");
				String messageText = extras.getString("message");

                Unity app = (Unity) getApplicationContext();

                // A message is stored and shown only when both title and text are non-empty;
                // otherwise it is dropped silently.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(messageText)) {

					// The message is saved to the inbox before any broadcast, so it is kept
					// whether or not a screen is listening.
					app.insertGCMinboxData(getApplicationContext(), title, messageText);
					// A system notification is posted only when no local receiver took the
					// broadcast.
					if (!sendLocalBC(title, messageText))
						sendNotificationMsg(title, messageText);
				}

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotificationMsg(String title, String messageText) {
		Log.v("Entered1", title);
		Log.v("Entered2", messageText);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("name", title);
		intent.putExtra("title", messageText);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent contentIntent;
		// FLAG_CANCEL_CURRENT replaces the earlier pending intent so the new title and text reach
		// Login.
		contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setAutoCancel(true)
				.setContentTitle(title).setContentText(messageText)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_logo)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));

		mNotificationManager.notify((int) when, mBuilder.build());
	}

	/**
	 * Issues a local broadcast
	 *
	 */
	private boolean sendLocalBC(String title, String messageText) {
		// Receivers must match both the action and the internal category to get this broadcast.
		Intent intent = new Intent(ACTION_CHAT_UPDATE)
				.addCategory(CATEGORY_INTERNAL).putExtra("title", title)
				.putExtra("message", messageText);

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// Returns true only if at least one registered receiver matched.
		return manager.sendBroadcast(intent);
	}

	private void sendNotification(String title, String messageText) {
		Log.v("Entered11", title);
		Log.v("Entered12", messageText);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("name", title);
		intent.putExtra("title", messageText);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent contentIntent;
		// FLAG_CANCEL_CURRENT replaces any existing pending intent with the same target and request
		// code, so the current extras are delivered.
		contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setAutoCancel(true)
				.setContentTitle(title).setContentText(messageText)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_logo)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));

		mNotificationManager.notify((int) when, mBuilder.build());
	}
}
