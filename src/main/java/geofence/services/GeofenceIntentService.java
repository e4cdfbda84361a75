/*
 * Handles geofence events from the system: for a dwell transition it maps each triggering geofence
 * back to a location in the JSON file on external storage and posts one notification per location.
 * The geofence request id is that location's index in the file, as registered by
 * LocationClientService, so both must read the same file. onHandleIntent runs on the IntentService
 * worker thread, where the blocking file read is allowed. Events reporting an error produce no
 * notifications.
 */
package geofence.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.quavano.ui.R;
import com.quavano.ui.retrofit.GeoData;

import geofence.activities.ActivityLocationDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//handles geofence events and posts a notification for each triggered location
public class GeofenceIntentService extends IntentService {

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (!event.hasError())
           this.sendNotification(this,getTriggeredLocations(event));
    }

    private void sendNotification(Context context, ArrayList<GeoData.Loc> triggeredLocations) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the notifications are built and posted;
        // "GFNC" is its tag.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "GFNC");
        wakeLock.acquire();
                //send multiple notifications at a time
                for (int i=0;i<triggeredLocations.size();i++) {

                    //intent to start detail activity when the notification is tapped on
                    Intent intent = new Intent(context, ActivityLocationDetail.class);
                    intent.putExtra("GEO_LOC", triggeredLocations.get(i));
                    intent.putExtra("source","Notification");
                    // Request code i keeps each notification's PendingIntent distinct; with one
                    // shared code, FLAG_UPDATE_CURRENT would give every notification the extras of
                    // the last location.
                    PendingIntent notificationIntent =PendingIntent.getActivity(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_launcher) //small icon for notification
                                    .setContentTitle(triggeredLocations.get(i).getPlace())
                                    .setContentText(triggeredLocations.get(i).getMessage())
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setAutoCancel(true)
                                    .setContentIntent(notificationIntent);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Ids restart at 0 for each event, so a later event replaces notifications
                    // still shown from an earlier one at the same positions.
                    notificationManager.notify(i, builder.build());
                }

        wakeLock.release();

    }


    /**
     * Only a DWELL transition yields locations; any other transition, or a file that could not be
     * read, returns an empty list and nothing is posted.
     */
    private ArrayList<GeoData.Loc> getTriggeredLocations(GeofencingEvent event) {
        GeoData data=getGeofenceDiskData();
        ArrayList<GeoData.Loc> alllocs=new ArrayList<>();
        int geofenceTransition = event.getGeofenceTransition();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            //getting geofences that were triggered
            List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
            //filling triggered locations
            for (int i=0;i<triggeringGeofences.size();i++) {
                // The file is read once before the loop; when it is null every triggering geofence
                // is skipped.
                if(data!=null){
                    // The request id is the location's index in the file, as set at registration.
                    // If the file changed since then, the index may point at a different entry;
                    // an index outside the list is skipped.
                    int index = Integer.parseInt(triggeringGeofences.get(i).getRequestId());
                    if (index >= 0 && index < data.geoloc.size())
                        alllocs.add(data.geoloc.get(index));
                }
            }
            return alllocs;
        }
        return alllocs;
    }

    /**
     * Joins the file's lines without separators and parses the result with Gson. An IOException,
     * such as a missing file, returns null; an empty file also parses to null.
     */
    private GeoData getGeofenceDiskData(){
        StringBuilder jsonstr=new StringBuilder();
        try {
            File file=getGeofenceFile();
            BufferedReader reader=new BufferedReader(new FileReader(file));
            String str=null;
            while((str=reader.readLine())!=null){
              jsonstr.append(str);
            }
            reader.close();
            Gson gson= new Gson();
            GeoData data=gson.fromJson(jsonstr.toString(),GeoData.class);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private File getGeofenceFile(){
        // Path is the app's external files directory plus GeoFolder/geofence.json, the same file
        // LocationClientService reads.
        File storage=new File(getExternalFilesDir(null),"GeoFolder");
        String filename="geofence.json";
        File jsonFile=new File(storage,filename);
        return jsonFile;
    }
}
