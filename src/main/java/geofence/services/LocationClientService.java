/*
 * Registers a geofence with Google Play services for every location in the JSON file on external
 * storage, so that lingering near one delivers an event to GeofenceIntentService. onHandleIntent
 * runs on the IntentService worker thread, which permits the blocking connect and await: it checks
 * the file exists, parses it, connects, builds the geofences, adds them and disconnects. Each
 * geofence's request id is the location's index in the file, which GeofenceIntentService uses to
 * find the location again.
 */
package geofence.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.quavano.ui.retrofit.GeoData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

//Registers geofences for the locations stored on disk.
public class LocationClientService extends IntentService  implements ResultCallback<Status>{


    /**
     * Checked by getGeofencePendingIntent before it builds a new PendingIntent.
     */
    PendingIntent intent;
    public LocationClientService() {
        super("LocationService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        //checking if geofence locations exist on disk
        if(geofenceFileExixts()){
            //getting geofence locations from disk
            GeoData data=getGeofenceDiskData();
            // Null when the file could not be read or was empty, in which case nothing is
            // registered.
            if(data!=null){
                GoogleApiClient mLocationClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .build();

                // blockingConnect waits synchronously for Play services, which is acceptable only
                // off the main thread.
                ConnectionResult connectionResult = mLocationClient.blockingConnect();
                // On a failed connection nothing is registered, but disconnect below still runs.
                if(connectionResult.isSuccess()){

                    //geofence locations are added to the list for monitoring
                    ArrayList<Geofence> geoList=new ArrayList<>();
                    for(int i=0;i<data.geoloc.size();i++){
                        GeoData.Loc loc=data.geoloc.get(i);
                        geoList.add(new Geofence.Builder()
                                .setRequestId(String.valueOf(i))
                                .setCircularRegion(
                                        Double.parseDouble(loc.getLatitude()),
                                        Double.parseDouble(loc.getLongitude()),100f)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                                .setLoiteringDelay(1000*30) //30 seconds
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .build());
                    }

                    // Registration is skipped when there are no locations or fine location
                    // permission has not been granted, since adding geofences needs that
                    // permission.
                    if (!geoList.isEmpty()&&
                            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {

                        // await blocks until Play services answers, and the resulting status is
                        // handed to onResult.
                        onResult(LocationServices.GeofencingApi.addGeofences(
                                mLocationClient,

                                getGeofencingRequest(geoList),


                                getGeofencePendingIntent()
                        ).await());
                    }
                }
                // Runs after await has returned, so the add request has completed before the
                // client disconnects.
                mLocationClient.disconnect();
            }
        }
    }
    /**
     * Same reading as in GeofenceIntentService: lines joined without separators, parsed with Gson,
     * null on IOException.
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
    private GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geoList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_DWELL flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_DWELL notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geoList);

        // Return a GeofencingRequest.
        return builder.build();
    }
    /**
     * Targets GeofenceIntentService; request code 0 with FLAG_UPDATE_CURRENT yields the same
     * system PendingIntent on every call, so repeated registrations share one callback.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (intent != null) {
            return intent;
        }
        Intent intentService = new Intent(this, GeofenceIntentService.class);
        return PendingIntent.getService(this, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onResult(@NonNull Status status) {

    }
    //checks if the geofence file existing in the disk
    private boolean geofenceFileExixts(){
        // Looks in the same folder and file as getGeofenceFile; a missing folder returns false, so
        // onHandleIntent does nothing.
        File folder=new File(getExternalFilesDir(null),"GeoFolder");
        String filename="geofence.json";
        if(folder.exists()){
            File file=new File(folder,filename);
            return file.exists();
        }
        return false;
    }
    private File getGeofenceFile(){
        File storage=new File(getExternalFilesDir(null),"GeoFolder");
        String filename="geofence.json";
        File jsonFile=new File(storage,filename);
        return jsonFile;
    }
}
