/*
 * Shows a single marker at a fixed position on the GetLatLngFromMap screen's map. The constructor
 * stores the one point, then calls populate, which reads size and createItem to build the
 * overlay's items. draw lets the base class paint and then anchors the marker's bounds.
 */
package com.ixsano.geogadtours;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

class TourMarkerOverlay extends ItemizedOverlay {

    final GetLatLngFromMap owner;
    private List items = new ArrayList();
    private Drawable marker = null;

    // Constructor
    public TourMarkerOverlay(GetLatLngFromMap inOwner, Drawable inMarker, int lat6, int lon6) {
        super(inMarker);

        this.owner = inOwner;
        this.marker = inMarker;

        // lat6 and lon6 are in millionths of a degree, so 37.5 degrees is 37500000.
        items.add(new OverlayItem(new GeoPoint(lat6, lon6), null, null));

        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return((OverlayItem) items.get(i));
    }

    @Override
    public void draw(Canvas canvas, MapView mapview,
                     boolean shadow) {
        super.draw(canvas, mapview, shadow);

        // This sets the bounds so the bottom center sits on the point.
        boundCenterBottom(marker);
    }

    @Override
    public int size() {
        return(items.size());
    }
}
