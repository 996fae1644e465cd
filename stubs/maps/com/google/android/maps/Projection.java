/*
 * Stand-in for com.google.android.maps.Projection (Google Maps API v1 add-on), written for this
 * project: converts between GeoPoints and pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    /** Pixel position of the point in the view; fills out (or a new Point) and returns it. */
    Point toPixels(GeoPoint in, Point out);

    /** The point under pixel (x, y) of the view. */
    GeoPoint fromPixels(int x, int y);
}
