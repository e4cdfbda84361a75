// Part of the stand-in for Google Play services location (not served by any registry): the
// geofence that Geofence.Builder builds and GeofencingApi watches. Not the real library.
package com.google.android.gms.location;

class CircularGeofence implements Geofence {

    String requestId;
    double latitude;
    double longitude;
    float radius;
    int transitionTypes;
    int loiteringDelay;
    long expirationDuration = NEVER_EXPIRE;

    CircularGeofence(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
