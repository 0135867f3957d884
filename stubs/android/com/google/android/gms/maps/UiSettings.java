package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings; no controls are drawn. */
public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
