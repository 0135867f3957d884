package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' PatternItem. */
public class PatternItem {
}
