package com.google.android.libraries.places.api.model;

/** Stand-in for the Places SDK's TypeFilter (the app names no value). */
public enum TypeFilter {
}
