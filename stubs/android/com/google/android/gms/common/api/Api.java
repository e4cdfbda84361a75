// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not served by any
// registry). Not the real library: it only names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
