// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
// location, not served by any registry). Not the real library: it reads and listens to the GPS
// and network providers of android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {

    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The newest last known fix of the GPS and network providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client.getContext());
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            } catch (RuntimeException e) { // no such provider, or no permission
            }
        }
        return best;
    }

    /** Forwards fixes to the listener until the request's number of updates is reached. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                                        final LocationListener listener) {
        final LocationManager lm = manager(client.getContext());
        listen(lm, request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? PROVIDERS
                : new String[]{LocationManager.NETWORK_PROVIDER}, request.getInterval(), new Forwarder() {
            int count;

            @Override
            public void onLocationChanged(Location location) {
                if (count >= request.getNumUpdates())
                    return;
                if (++count >= request.getNumUpdates())
                    lm.removeUpdates(this);
                listener.onLocationChanged(location);
            }
        });
        return new PendingResult<>(new Status());
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Registers on each of the given providers that the device has, on the main thread. */
    static void listen(LocationManager lm, String[] providers, long interval, android.location.LocationListener l) {
        for (String p : providers) {
            try {
                if (lm.getAllProviders().contains(p))
                    lm.requestLocationUpdates(p, interval, 0f, l, Looper.getMainLooper());
            } catch (SecurityException e) {
            }
        }
    }

    abstract static class Forwarder implements android.location.LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
