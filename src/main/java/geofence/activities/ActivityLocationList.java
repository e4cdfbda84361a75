/*
 * Lists geofence offers. onCreate shows a blocking progress dialog and then takes one of two
 * paths. It loads cached JSON from geofence.json under the app's external files folder, or, when
 * launched with source "GeoUpdate" or with no cache present, downloads the JSON with OkHttp,
 * writes the cache and starts LocationClientService. The JSON is parsed with Gson into GeoData and
 * passed to a single LocationListAdapter, along with the last location saved in this activity's
 * preferences. Meanwhile a GoogleApiClient, connected in onStart and disconnected in onStop,
 * obtains permission, the last known location and two high-accuracy fixes, and each non-null fix
 * is saved and pushed into the same adapter. Every load error shows a toast and finishes the
 * activity.
 */
package geofence.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.retrofit.GeoData;
import com.quavano.ui.util.Util;

import geofence.Constants;
import geofence.adapters.LocationListAdapter;
import geofence.services.LocationClientService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The activity is its own Play services connection callback, failure listener and fused-location
 * listener, so all location events arrive here.
 */
public class ActivityLocationList extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String TAG = ActivityLocationList.class.getSimpleName();

    /**
     * Shown in onCreate and dismissed on each load outcome, before the list is shown or an error
     * is reported.
     */
    ProgressDialog pd;
    RecyclerView recyclerView;
    /**
     * Created lazily in createAndAttachAdapter and then reused, so location fixes and offer data
     * that arrive separately land in the same adapter.
     */
    LocationListAdapter adapter;

    //google api and location objects
    GoogleApiClient apiClient;
    LocationRequest locationReq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rec_location_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The client is only built here; onStart connects it, so onConnected and the location
        // callbacks run after the activity is started.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        pd = new ProgressDialog(this);
        pd.setMessage("Updating offers");
        // Not cancelable, so the user cannot dismiss it while offers load.
        pd.setCancelable(false);
        pd.show();

        // Calling equalsIgnoreCase on the literal tolerates a missing extra, which gives false.
        // For example, source "geoupdate" forces a download, while no source uses the cache when
        // it exists.
        retrieveGFDataAndUpdate("GeoUpdate".equalsIgnoreCase(getIntent().getStringExtra("source")));
    }


    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: the client connects on each start and is disconnected on stop only
        // if it is connected.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient.isConnected())
            apiClient.disconnect();
    }

    private void retrieveGFDataAndUpdate(final boolean shouldForceDownload) {

        boolean fileExists = geofenceFileExixts();

        // Cache path. readLine drops line breaks, so the lines are joined without them; this keeps
        // valid JSON valid, since raw newlines may only appear between tokens.
        if (!shouldForceDownload && fileExists) {
            StringBuilder s = new StringBuilder();
            try {
                File gfncJsonFile = getGeofenceFile();
                BufferedReader in = new BufferedReader(new FileReader(gfncJsonFile));
                String line;
                while ((line = in.readLine()) != null) s.append(line);
                in.close();
                if (pd.isShowing()) pd.dismiss();
                updateDisplay(s.toString());
                return;
            } catch (IOException e) {
                // A read failure ends here without trying the network; showError then finishes the
                // activity.
                e.printStackTrace();
                if (pd.isShowing()) pd.dismiss();
                showError("Could not retrieve offers.");
            }
        } else {
            // BODY level logs the full request and response bodies.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Request serverGeoReq = new Request.Builder()
                    .get()
                    .url(Util.gatewayUrl("https://www.offers.example/mobile/geoloc.json"))
                    .build();
            // enqueue runs the request asynchronously, and its callbacks run on an OkHttp
            // background thread. UI work is therefore posted with runOnUiThread, and showError
            // posts itself.
            client.newCall(serverGeoReq).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (pd.isShowing()) pd.dismiss();
                    showError("Network error. Could not retrieve offers");
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    if (pd.isShowing()) runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    });

                    // The unsuccessful response is closed because its body is never read.
                    if (!response.isSuccessful()) {
                        response.close();
                        showError("Could not retrieve offers.");
                    } else {
                        // readResponse returns null if reading fails; TextUtils.isEmpty treats
                        // null like "", so that case gets the bad-response error.
                        final String json = readResponse(response.body());
                        if (!TextUtils.isEmpty(json)) {
                            // The cache is written on the background thread before the display
                            // update, so the next non-forced launch reads this same JSON.
                            cretateGeofenceFile(json);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDisplay(json);
                                }
                            });
                            // The service starts only if the file exists after writing;
                            // cretateGeofenceFile deletes the file when a write fails.
                            if (geofenceFileExixts())
                                startService(new Intent(ActivityLocationList.this, LocationClientService.class));
                        } else showError("Server returned a bad response. Could not retrieve offers.");
                    }
                }

                private String readResponse(ResponseBody body) {
                    String res = null;
                    try {
                        res = body.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return res;
                }
            });
        }
    }

    private boolean geofenceFileExixts() {
        File gfncStorage = new File(getExternalFilesDir(null), Constants.GEOFENCE_FOLDER);
        String filename = Constants.GEOFENCE_FILE;
        return gfncStorage.exists() && new File(gfncStorage, filename).exists();
    }

    private File getGeofenceFile() {
        File gfncStorage = new File(getExternalFilesDir(null), Constants.GEOFENCE_FOLDER);
        String filename = Constants.GEOFENCE_FILE;
        return new File(gfncStorage, filename);
    }

    /**
     * Creates the folder if needed and then replaces the file. If createNewFile returns false
     * because a regular file already exists, that file is deleted and recreated before writing. On
     * IOException the partial file is deleted, so geofenceFileExixts reports false and the next
     * launch downloads again.
     */
    private void cretateGeofenceFile(String json) {
        File gfncStorage = new File(getExternalFilesDir(null), Constants.GEOFENCE_FOLDER);
        if (!gfncStorage.exists()) gfncStorage.mkdirs();
        File gfncFIle = new File(gfncStorage, Constants.GEOFENCE_FILE);
        try {
            if (!gfncFIle.createNewFile() && gfncFIle.isFile()) {
                gfncFIle.delete();
                gfncFIle.createNewFile();
            }
            BufferedWriter wr = new BufferedWriter(new FileWriter(gfncFIle));
            wr.write(json);
            wr.close();
        } catch (IOException e) {
            e.printStackTrace();
            gfncFIle.delete();
        }
    }

    /**
     * Callable from the network thread because the toast and finish are posted to the UI thread;
     * every error closes the list.
     */
    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityLocationList.this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread in both load paths. Coordinates are stored as strings, and the default
     * "0.0" gives a location of 0,0 until a fix has been saved; "51.5" parses to 51.5. The
     * provider name only labels this Location.
     */
    private void updateDisplay(String json) {

        GeoData data = new Gson().fromJson(json, GeoData.class);

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        double lon = Double.parseDouble(pref.getString("long", String.valueOf(0.0)));
        double lat = Double.parseDouble(pref.getString("lat", String.valueOf(0.0)));

        Location loc = new Location("SharedPrefLocationProvider");
        loc.setLongitude(lon);
        loc.setLatitude(lat);

        createAndAttachAdapter(loc, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches startResolutionForResult in onConnectionFailed; after a
        // successful resolution the client connects unless it is already connecting or connected.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 matches requestPermissions in getLastLocationAndTwoUpdates. Only a grant
        // of the single requested permission retries the location fetch.
        if (requestCode == 2) { // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocationAndTwoUpdates();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, use the `startResolutionForResult` method to
        // prompt the user to try to resolve it. Otherwise, display a dialog
        // describing the error and the need to update Google Play Services on this device.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, display an error dialog
            GoogleApiAvailability.getInstance()
                    .getErrorDialog(this, connectionResult.getErrorCode(), 0)
                    .show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        getLastLocationAndTwoUpdates();
    }

    private void getLastLocationAndTwoUpdates() {
        // Permission is requested only when both fine and coarse are denied; with coarse alone
        // granted the code goes on. The request asks for fine location only.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        } else {
            // getLastLocation may return null; onLocationChanged ignores null, so nothing is saved
            // or shown in that case.
            Location last = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            onLocationChanged(last);

            // setNumUpdates(2) stops delivery after two fixes; the interval is 1000 * 10L = 10,000
            // ms.
            locationReq = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(2)
                    .setInterval(1000 * 10L);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationReq, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension; onConnected then repeats the location fetch.
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // getPreferences is private to this activity, so only this activity's updateDisplay
            // reads these values. commit writes them synchronously, for example "51.5" for the
            // latitude.
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putString("lat", "" + location.getLatitude());
            editor.putString("long", "" + location.getLongitude());
            editor.commit();
            createAndAttachAdapter(location, null);
        }
    }

    /**
     * Both arguments may be null, and null skips that update, so location and data can arrive in
     * any order and each call keeps what the adapter already holds. The adapter is attached only
     * when the RecyclerView is not already showing it.
     */
    void createAndAttachAdapter(Location location, GeoData data) {
        if (adapter == null) adapter = new LocationListAdapter(this);
        if (!adapter.equals(recyclerView.getAdapter()))
            recyclerView.swapAdapter(adapter, false);
        if (location != null) adapter.setLocation(location);
        if (data != null) adapter.setData(data);
    }
}
