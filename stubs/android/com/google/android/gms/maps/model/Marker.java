package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/** Stand-in for Google Maps' Marker: holds its values; the info window is the adapter's view, kept while shown. */
public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private Object tag;
    private boolean infoWindowShown;
    private View infoWindow;

    public Marker(GoogleMap map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }

    /** Asks the map's adapter for the view (getInfoWindow, then getInfoContents); one window is shown at a time. */
    public void showInfoWindow() {
        for (Marker other : map.getMarkers()) {
            other.hideInfoWindow();
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = adapter == null ? null : adapter.getInfoWindow(this);
        if (view == null && adapter != null) {
            view = adapter.getInfoContents(this);
        }
        infoWindow = view;
        if (view != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The shown info window's view, or null; for tests. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
