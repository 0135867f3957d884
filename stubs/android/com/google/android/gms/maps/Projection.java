package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Maps' Projection: linear, 256 * 2^zoom px per 360 degrees, camera target at the view's centre. */
public final class Projection {
    private final LatLng target;
    private final double scale;
    private final View view;

    Projection(LatLng target, float zoom, View view) {
        this.target = target;
        this.scale = 256 * Math.pow(2, zoom) / 360;
        this.view = view;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(view.getWidth() / 2 + (location.longitude - target.longitude) * scale),
                (int) Math.round(view.getHeight() / 2 - (location.latitude - target.latitude) * scale));
    }
}
