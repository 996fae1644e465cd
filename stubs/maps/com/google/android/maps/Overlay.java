/*
 * Stand-in for com.google.android.maps.Overlay (Google Maps API v1 add-on), written for this
 * project: something drawn over a MapView that may take taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Called twice per frame by MapView: first with shadow true, then with shadow false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Called by MapView for a tap, topmost overlay first; true stops the search. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
