/*
 * Stand-in for com.google.android.maps.MapController (Google Maps API v1 add-on), written for
 * this project: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point);
    }

    /** Returns the zoom level now in use (1..21). */
    public int setZoom(int zoomLevel) {
        return mapView.zoomTo(zoomLevel);
    }

    /**
     * Zooms so the view shows at least the given spans (microdegrees) around the current centre.
     * If the view has no size yet, this is done once it is laid out.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
