// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services, not served
// by any registry). Not the real library: the result is known at once and delivered at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
