package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Dot pattern item. */
public final class Dot extends PatternItem {
}
