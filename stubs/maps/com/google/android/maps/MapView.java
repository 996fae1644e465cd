/*
 * Stand-in for com.google.android.maps.MapView (Google Maps API v1 add-on), written for this
 * project. A plain map view with no tiles: it keeps a centre and a zoom level (1..21), projects
 * GeoPoints to pixels with a spherical mercator projection (256 px world at zoom 0), draws its
 * overlays over a plain background, pans on drag, gives taps to the overlays (topmost first) and
 * can show "+"/"-" zoom buttons. The API key is not used.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one shared state, the centre in degrees and the zoom level, which the projection, drag
 * panning, the zoom buttons and span fitting all read or change, so projected pixels follow the
 * latest pan or zoom. A span request made before layout is stored and replayed from onSizeChanged,
 * and any direct zoom discards it. Span fitting walks from the deepest level outward and keeps the
 * first level that covers both spans, falling back to level 1. Overlays are drawn and tapped from
 * a copy of the list: every shadow pass runs before the marker pass, and taps go from the last
 * overlay back.
 */
public class MapView extends FrameLayout {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LAT = 85.05112878;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();

    private double centerLat = 0;
    private double centerLng = 0;
    private int zoom = 2;
    private int pendingLatSpan = -1;
    private int pendingLonSpan = -1;
    private boolean satellite = false;

    private LinearLayout zoomControls;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging = false;

    public MapView(Context context, String apiKey) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint((int) Math.round(centerLat * 1E6), (int) Math.round(centerLng * 1E6));
    }

    public int getZoomLevel() {
        return zoom;
    }

    /** Microdegrees from the top to the bottom edge (the requested span before the first layout). */
    public int getLatitudeSpan() {
        if (getWidth() == 0 || getHeight() == 0) return Math.max(pendingLatSpan, 0);
        return latSpanAt(zoom);
    }

    /** Microdegrees from the left to the right edge (the requested span before the first layout). */
    public int getLongitudeSpan() {
        if (getWidth() == 0 || getHeight() == 0) return Math.max(pendingLonSpan, 0);
        return lonSpanAt(zoom);
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new LinearLayout(getContext());
            zoomControls.setOrientation(LinearLayout.HORIZONTAL);
            Button zoomOut = new Button(getContext());
            zoomOut.setText("-");
            zoomOut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zoomTo(zoom - 1);
                }
            });
            Button zoomIn = new Button(getContext());
            zoomIn.setText("+");
            zoomIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zoomTo(zoom + 1);
                }
            });
            zoomControls.addView(zoomOut);
            zoomControls.addView(zoomIn);
            addView(zoomControls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        if (zoomControls != null) zoomControls.setVisibility(on ? VISIBLE : GONE);
    }

    void moveTo(GeoPoint point) {
        centerLat = clampLat(point.getLatitudeE6() / 1E6);
        centerLng = point.getLongitudeE6() / 1E6;
        invalidate();
    }

    int zoomTo(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        pendingLatSpan = -1;
        pendingLonSpan = -1;
        invalidate();
        return zoom;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingLatSpan = latSpanE6;
            pendingLonSpan = lonSpanE6;
            return;
        }
        int level = MIN_ZOOM;
        for (int z = MAX_ZOOM; z >= MIN_ZOOM; z--) {
            if (latSpanAt(z) >= latSpanE6 && lonSpanAt(z) >= lonSpanE6) {
                level = z;
                break;
            }
        }
        zoomTo(level);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && pendingLatSpan >= 0) {
            zoomToSpan(pendingLatSpan, pendingLonSpan);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Satellite mode only darkens the background here, while the library's view switches to
        // satellite imagery.
        canvas.drawColor(satellite ? Color.rgb(60, 72, 60) : Color.rgb(236, 232, 222));
        List<Overlay> copy = new ArrayList<Overlay>(overlays);
        for (Overlay overlay : copy) overlay.draw(canvas, this, true);
        for (Overlay overlay : copy) overlay.draw(canvas, this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    panBy(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap((int) x, (int) y);
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void tap(int x, int y) {
        GeoPoint p = projection.fromPixels(x, y);
        List<Overlay> copy = new ArrayList<Overlay>(overlays);
        for (int i = copy.size() - 1; i >= 0; i--) {
            if (copy.get(i).onTap(p, this)) break;
        }
        invalidate();
    }

    private void panBy(float dx, float dy) {
        double size = worldSize(zoom);
        centerLng = lngOf(worldX(centerLng, size) + dx, size);
        centerLat = clampLat(latOf(worldY(centerLat, size) + dy, size));
        invalidate();
    }

    private int lonSpanAt(int z) {
        return (int) Math.round(getWidth() / worldSize(z) * 360.0 * 1E6);
    }

    private int latSpanAt(int z) {
        double size = worldSize(z);
        double cy = worldY(centerLat, size);
        double top = latOf(cy - getHeight() / 2.0, size);
        double bottom = latOf(cy + getHeight() / 2.0, size);
        return (int) Math.round((top - bottom) * 1E6);
    }

    private static double worldSize(int z) {
        return 256.0 * (1L << z);
    }

    private static double worldX(double lng, double size) {
        return (lng + 180.0) / 360.0 * size;
    }

    private static double worldY(double lat, double size) {
        double s = Math.sin(Math.toRadians(lat));
        s = Math.max(-0.9999, Math.min(0.9999, s));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    private static double lngOf(double x, double size) {
        double lng = x / size * 360.0 - 180.0;
        while (lng > 180) lng -= 360;
        while (lng < -180) lng += 360;
        return lng;
    }

    private static double latOf(double y, double size) {
        double n = Math.PI - 2 * Math.PI * y / size;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private static double clampLat(double lat) {
        return Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
    }

    private class MercatorProjection implements Projection {
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) out = new Point();
            double size = worldSize(zoom);
            double dx = worldX(in.getLongitudeE6() / 1E6, size) - worldX(centerLng, size);
            if (dx > size / 2) dx -= size;
            if (dx < -size / 2) dx += size;
            double dy = worldY(in.getLatitudeE6() / 1E6, size) - worldY(centerLat, size);
            out.set((int) Math.round(dx + getWidth() / 2.0), (int) Math.round(dy + getHeight() / 2.0));
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            double size = worldSize(zoom);
            double lng = lngOf(worldX(centerLng, size) + x - getWidth() / 2.0, size);
            double lat = latOf(worldY(centerLat, size) + y - getHeight() / 2.0, size);
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
        }
    }
}
