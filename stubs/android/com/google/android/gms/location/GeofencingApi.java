// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services location, not
// served by any registry). Not the real library: it watches the GPS and network providers of
// android.location.LocationManager and, when the device has stayed inside a geofence
// (Location.distanceBetween <= radius) for its loitering delay, sends the geofence's PendingIntent
// with the extras that GeofencingEvent.fromIntent reads. Only the dwell transition is reported;
// geofences entered on the same fix share one event.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library, geofences live only in this process's static state. An expired geofence is
 * removed only when the next location fix arrives, not when its time runs out.
 */
public class GeofencingApi {

    private static final long FIX_INTERVAL_MS = 10 * 1000L;

    /** Watched geofences by request id; touched on the main thread only. */
    private static final Map<String, Watch> watches = new LinkedHashMap<>();
    private static Context context;
    private static LocationManager listeningOn;

    private static final FusedLocationProviderApi.Forwarder fixes = new FusedLocationProviderApi.Forwarder() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    /** A geofence with the same request id as one already watched replaces it. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, final GeofencingRequest request,
                                              final PendingIntent pendingIntent) {
        final Context app = client.getContext().getApplicationContext();
        final Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context != app) { // a new process (or test run)
                    watches.clear();
                    context = app;
                }
                for (Geofence g : request.getGeofences())
                    watches.put(g.getRequestId(), new Watch((CircularGeofence) g, pendingIntent));
                LocationManager lm = FusedLocationProviderApi.manager(app);
                if (listeningOn != lm) {
                    listeningOn = lm;
                    FusedLocationProviderApi.listen(lm, FusedLocationProviderApi.PROVIDERS, FIX_INTERVAL_MS, fixes);
                }
                if (last != null)
                    check(last);
            }
        });
        // This status is returned before the geofences are added, since that step is posted to the
        // main thread. It carries no outcome, while the library's result reports success or
        // failure.
        return new PendingResult<>(new Status());
    }

    private static void check(Location fix) {
        long now = SystemClock.elapsedRealtime();
        Map<List<Object>, List<Watch>> dwelling = new LinkedHashMap<>();
        for (Iterator<Watch> it = watches.values().iterator(); it.hasNext(); ) {
            Watch w = it.next();
            if (w.expiresAt >= 0 && now > w.expiresAt) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), w.fence.latitude, w.fence.longitude, distance);
            boolean inside = distance[0] <= w.fence.radius;
            if (inside && w.enteredAt < 0) {
                w.enteredAt = now;
                if (w.wants(Geofence.GEOFENCE_TRANSITION_DWELL))
                    group(dwelling, Arrays.<Object>asList(w.pendingIntent, w.fence.loiteringDelay), w);
            } else if (!inside) {
                w.enteredAt = -1;
            }
        }
        for (final Map.Entry<List<Object>, List<Watch>> e : dwelling.entrySet()) {
            final long since = now;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only geofences still watched and not left since the entry dwell.
                    List<Watch> still = new ArrayList<>();
                    for (Watch w : e.getValue())
                        if (w.enteredAt == since && watches.get(w.fence.getRequestId()) == w)
                            still.add(w);
                    if (!still.isEmpty())
                        send((PendingIntent) e.getKey().get(0), Geofence.GEOFENCE_TRANSITION_DWELL, still);
                }
            }, (Integer) e.getKey().get(1));
        }
    }

    private static <K> void group(Map<K, List<Watch>> groups, K key, Watch w) {
        if (!groups.containsKey(key))
            groups.put(key, new ArrayList<Watch>());
        groups.get(key).add(w);
    }

    private static void send(PendingIntent pendingIntent, int transition, List<Watch> ws) {
        String[] ids = new String[ws.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ws.get(i).fence.getRequestId();
        Intent extras = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_IDS, ids);
        try {
            pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            watches.values().removeAll(ws);
        }
    }

    private static final class Watch {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        long enteredAt = -1;

        Watch(CircularGeofence fence, PendingIntent pendingIntent) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = fence.expirationDuration < 0 ? -1
                    : SystemClock.elapsedRealtime() + fence.expirationDuration;
        }

        boolean wants(int transition) {
            return (fence.transitionTypes & transition) != 0;
        }
    }
}
