// Stand-in for com.google.android.gms.common.api.ResultCallback (Google Play services, not served
// by any registry). Not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
