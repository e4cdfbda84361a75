package com.quavano.ui.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and the broadcast used to pass push messages to the UI.
 */
public class CommonUtilities {

    // give your server registration url here
	public static final String SERVER_URL = "http://push.example/Push/reg?json=";

    // Google project id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Unity GCM";

    public static final String DISPLAY_MESSAGE_ACTION =
            "com.quavano.ui.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
