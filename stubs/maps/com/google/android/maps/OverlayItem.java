/*
 * Stand-in for com.google.android.maps.OverlayItem (Google Maps API v1 add-on), written for this
 * project: a point with a title, a snippet and an optional marker of its own.
 * equals() is Object identity.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    /** The marker drawn for this item instead of the overlay's default; null means the default. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
