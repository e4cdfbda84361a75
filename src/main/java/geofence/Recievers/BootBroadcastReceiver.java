/*
 * Starts LocationClientService on any broadcast delivered here; the intent's action is not
 * checked, so every received broadcast starts the service.
 */
package geofence.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import geofence.services.LocationClientService;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LocationClientService.class));
    }
}
