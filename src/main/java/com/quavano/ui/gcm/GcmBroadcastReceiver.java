package com.quavano.ui.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to {@link GcmIntentService} while holding a partial wake
 * lock; the service releases it with {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The message extras, message_type included, travel on to the service.
		Intent service = new Intent(context, GcmIntentService.class).putExtras(intent);
		startWakefulService(context, service);
		setResultCode(Activity.RESULT_OK);
	}
}
