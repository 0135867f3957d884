package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/** Stand-in for Google Maps' Polyline; nothing is drawn. */
public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;

    public Polyline(GoogleMap map, List<LatLng> points) {
        this.map = map;
        this.points = points;
    }

    /**
     * Ignores the pattern, while the Maps SDK applies it to the drawn line.
     */
    public void setPattern(List<PatternItem> pattern) {
    }

    public void remove() {
        map.getPolylines().remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
