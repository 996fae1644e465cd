/*
 * Stand-in for com.b.a.e, the obfuscated animated map view of the intro screen, written for this
 * project. A plain View that draws the whole world as a lat/lng grid (equirectangular) with a dot
 * at its centre point. setCenter(lat, lng) moves the dot there in a short animation, then tells
 * the listener (h.a(this)). All work runs on the main thread, so setCenter may be called from any
 * thread. d() pauses a flight, b() resumes it, e() stops everything for good.
 */
package com.b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class e extends View {
    private static final long FLIGHT_MS = 1500;
    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private h listener;

    private float lat = 0f, lng = 0f;
    private float fromLat, fromLng, toLat, toLng;
    private long elapsedMs;
    private long frameStart;
    private boolean flying = false;
    private boolean paused = false;
    private boolean destroyed = false;

    public e(Context context) {
        super(context);
        gridPaint.setColor(Color.rgb(90, 140, 190));
        gridPaint.setStrokeWidth(1f);
        dotPaint.setColor(Color.rgb(230, 60, 40));
    }

    public void setOnGoToLatLngFinishedListener(h listener) {
        this.listener = listener;
    }

    /** Goes to lat/lng (degrees), then tells the listener. */
    public void setCenter(final float latitude, final float longitude) {
        handler.post(new Runnable() {
            public void run() {
                if (destroyed) return;
                fromLat = lat;
                fromLng = lng;
                toLat = latitude;
                toLng = longitude;
                elapsedMs = 0;
                flying = true;
                if (!paused) startFrames();
            }
        });
    }

    /** Resumes a flight paused by d(). */
    public void b() {
        handler.post(new Runnable() {
            public void run() {
                if (destroyed || !paused) return;
                paused = false;
                if (flying) startFrames();
            }
        });
    }

    /** Pauses: a flight under way stops where it is until b(). */
    public void d() {
        handler.post(new Runnable() {
            public void run() {
                if (destroyed || paused) return;
                paused = true;
                if (flying) elapsedMs += SystemClock.uptimeMillis() - frameStart;
                handler.removeCallbacks(frame);
            }
        });
    }

    /** Stops for good; the listener is not called any more. */
    public void e() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void startFrames() {
        frameStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private final Runnable frame = new Runnable() {
        public void run() {
            if (destroyed || paused || !flying) return;
            long done = elapsedMs + SystemClock.uptimeMillis() - frameStart;
            float t = Math.min(1f, done / (float) FLIGHT_MS);
            lat = fromLat + (toLat - fromLat) * t;
            lng = fromLng + (toLng - fromLng) * t;
            invalidate();
            if (t < 1f) {
                handler.postDelayed(this, FRAME_MS);
            } else {
                flying = false;
                if (listener != null) listener.a(e.this);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(20, 50, 90));
        for (int lon = -180; lon <= 180; lon += 30) {
            float x = (lon + 180f) / 360f * w;
            canvas.drawLine(x, 0, x, h, gridPaint);
        }
        for (int la = -90; la <= 90; la += 30) {
            float y = (90f - la) / 180f * h;
            canvas.drawLine(0, y, w, y, gridPaint);
        }
        float x = (lng + 180f) / 360f * w;
        float y = (90f - lat) / 180f * h;
        canvas.drawCircle(x, y, Math.max(4f, Math.min(w, h) / 40f), dotPaint);
    }
}
