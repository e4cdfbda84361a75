/*
 * Shows the message of one location, received as the "GEO_LOC" parcelable extra, and offers a
 * button that opens its coordinates in the Google Maps app. Each user interaction refreshes the
 * Unity application's idle timer. When that timer has finished, onResume logs the user out.
 */
package geofence.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.retrofit.GeoData;
import com.quavano.ui.util.Util;

import java.util.Locale;

public class ActivityLocationDetail extends Activity {

    TextView txtDesc;
    ImageView imgLocationPic, btn_showMap, btn_info, btn_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_location_detail);

        // The parcel may be absent; loc is then null, and the description and map button are
        // guarded against that.
        GeoData.Loc loc = getIntent().getParcelableExtra("GEO_LOC");
        getIntent().getStringExtra("source");
        // initView must follow setContentView, because its findViewById lookups only find views
        // once the layout is inflated.
        initView(loc);
    }

    /**
     * The cast assumes the manifest declares Unity as the application class; otherwise it throws
     * ClassCastException.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event calls touch() and clears the finished flag, so onResume sees
        // false until the timer finishes again.
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared and touch() called before leaving, so the next screen does not see a
        // stale expiry. Removing "apptoken" makes the user sign in again, and NEW_TASK with
        // CLEAR_TASK empties the back stack so Back cannot return here.
        if (getApp().isTimerFinished()) {

            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

    }


    private void initView(final GeoData.Loc loc) {

        txtDesc = (TextView) findViewById(R.id.txtDesc);
        imgLocationPic = (ImageView) findViewById(R.id.img_location_pic);
        btn_showMap = (ImageView) findViewById(R.id.btn_showMap);
        btn_info = (ImageView) findViewById(R.id.btn_info);
        btn_call = (ImageView) findViewById(R.id.btn_call);

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_showMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locale.US keeps the decimal point as '.', so the geo URI stays parseable in any
                // locale, e.g. "geo:51.5,-0.12". This listener does nothing when loc is null.
                if (loc == null)
                    return;
                Intent intent
                        = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(Locale.US, "geo:%s,%s", loc.getLatitude(), loc.getLongitude())));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Setting the class name makes this an explicit intent for the Maps activity
                // instead of letting the system choose a handler for the geo URI.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        if (loc != null)
            txtDesc.setText(loc.getMessage());

    }
}
