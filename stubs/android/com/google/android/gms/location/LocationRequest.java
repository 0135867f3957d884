package com.google.android.gms.location;

/** Stand-in for Play services' LocationRequest; only the interval is used by the stand-in. */
public final class LocationRequest {
    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
