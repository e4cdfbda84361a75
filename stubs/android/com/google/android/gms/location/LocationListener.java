// Stand-in for com.google.android.gms.location.LocationListener (Google Play services location,
// not served by any registry). Not the real library.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
