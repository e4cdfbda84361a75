// Stand-in for com.google.android.gms.location.Geofence (Google Play services location, not
// served by any registry). Not the real library: Builder makes a CircularGeofence for
// GeofencingApi.
package com.google.android.gms.location;

/**
 * Unlike the library, only the dwell transition is defined here, not enter or exit.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private final CircularGeofence fence = new CircularGeofence(null);

        public Builder setRequestId(String requestId) {
            fence.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            fence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            fence.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            fence.expirationDuration = durationMillis;
            return this;
        }

        /**
         * Only the request id is checked here; the library also requires a region and transition
         * types.
         */
        public Geofence build() {
            if (fence.requestId == null)
                throw new IllegalArgumentException("Request ID not set.");
            CircularGeofence g = new CircularGeofence(fence.requestId);
            g.latitude = fence.latitude;
            g.longitude = fence.longitude;
            g.radius = fence.radius;
            g.transitionTypes = fence.transitionTypes;
            g.loiteringDelay = fence.loiteringDelay;
            g.expirationDuration = fence.expirationDuration;
            return g;
        }
    }
}
