package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor; icons are not drawn. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
