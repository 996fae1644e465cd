/*
 * Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps API v1 add-on), written for
 * this project: an overlay of OverlayItems, each drawn as a marker at its point. A tap is given to
 * the topmost item whose marker it hits (hitTest, with coordinates relative to the item's point),
 * then onTap(index) is called.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final ArrayList<Item> items = new ArrayList<Item>();
    private final Point point = new Point();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again through size() and createItem(int). */
    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
    }

    /** Draws each item's marker (or the default marker) at its point; nothing for the shadow. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        Projection projection = mapView.getProjection();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            Drawable marker = markerFor(item);
            if (marker == null || item.getPoint() == null) continue;
            projection.toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /** Gives the tap to the topmost item whose marker contains it. */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            Drawable marker = markerFor(item);
            if (marker == null || item.getPoint() == null) continue;
            projection.toPixels(item.getPoint(), point);
            if (hitTest(item, marker, tap.x - point.x, tap.y - point.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    /** hitX and hitY are relative to the item's point, like the marker's bounds. */
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        return marker.getBounds().contains(hitX, hitY);
    }

    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerFor(Item item) {
        Drawable marker = item.marker != null ? item.marker : defaultMarker;
        if (marker != null) {
            Rect bounds = marker.getBounds();
            if (bounds.isEmpty()) boundCenterBottom(marker);
        }
        return marker;
    }
}
