// Stand-in for com.google.android.gms.common.api.Status (Google Play services, not served by any
// registry). Not the real library: it carries nothing, as the app ignores the status it gets.
package com.google.android.gms.common.api;

public final class Status {
}
