// Stand-in for com.google.android.gms.common.api.Status (Google Play services, not served by any
// registry). Not the real library: a status code only.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
