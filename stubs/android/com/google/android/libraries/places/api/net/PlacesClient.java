package com.google.android.libraries.places.api.net;

/** Stand-in for the Places SDK's PlacesClient (the app calls none of its methods). */
public interface PlacesClient {
}
