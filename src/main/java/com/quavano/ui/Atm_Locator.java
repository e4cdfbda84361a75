/*
 * Builds the ATM list by copying the bank's locations, finding the freshest position the device
 * knows, and sorting by straight-line distance from it before handing the list to LocationAdapter.
 * With no position the list keeps its source order and a toast tells the user. onResume applies
 * the same inactivity check as the other screens and returns to Login when the timer has finished.
 */
package com.quavano.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quavano.ui.adapter.LocationAdapter;
import com.quavano.ui.app.Unity;
import com.quavano.ui.model.BankLocation;
import com.quavano.ui.util.AtmLocator;
import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the bank's ATMs, nearest first from the device's last known location. UnityMain opens it
 * once fine location is granted.
 */
public class Atm_Locator extends AppCompatActivity {
    ListView atmList;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Each touch resets the shared inactivity timer.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_locator);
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

        // The sort works on this new ArrayList, not on the list getBankLocations returned.
        List<BankLocation> locations = new ArrayList<>(AtmLocator.getBankLocations(this));
        final Location here = lastKnownLocation();
        if (here != null) {
            // Both distances are recomputed on every comparison. Equal distances compare as 0 and
            // keep their source order, because Collections.sort is stable.
            Collections.sort(locations, new Comparator<BankLocation>() {
                @Override
                public int compare(BankLocation a, BankLocation b) {
                    return Float.compare(distanceTo(here, a), distanceTo(here, b));
                }
            });
        } else {
            Toast.makeText(this, "Could not get your location", Toast.LENGTH_LONG).show();
        }

        atmList = (ListView) findViewById(R.id.listview_atm);
        atmList.setAdapter(new LocationAdapter(this, locations));
    }

    /**
     * The most recent fix any enabled provider has, or null.
     */
    private Location lastKnownLocation() {
        // Among the enabled providers, the fix with the largest getTime() wins; a fix at time 1000
        // loses to one at 2000.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    private static float distanceTo(Location here, BankLocation atm) {
        // distanceBetween writes the distance in metres into results[0]; a one-element array asks
        // for no bearings.
        float[] results = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                atm.getLatitude(), atm.getLongitude(), results);
        return results[0];
    }
}
