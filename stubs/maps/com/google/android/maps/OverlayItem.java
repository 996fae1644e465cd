/*
 * Stand-in for com.google.android.maps.OverlayItem (Google Maps API v1 add-on), written for this
 * project: a point with an optional marker of its own (the title and snippet it is made with are
 * not used). equals() is Object identity.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    /** The marker drawn for this item instead of the overlay's default; null means the default. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
