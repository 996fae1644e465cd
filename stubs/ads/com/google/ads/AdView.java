/*
 * Stand-in for com.google.ads.AdView (AdMob banner SDK, obfuscated member names), written for this
 * project. A banner container that never fills: every load request is answered, on the view's
 * thread, with b.a(ad, d.NO_FILL) to the listener set at that time, and b.d(ad) ("received") is
 * never called, so the app's own fallback (the house banner after its timeout) runs.
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private b listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request: it fails with NO_FILL, reported after the caller returns. */
    public void a(c request) {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** Stops loading; a pending failure report is dropped. */
    public void b() {
        handler.removeCallbacks(noFill);
    }

    private final Runnable noFill = new Runnable() {
        public void run() {
            if (listener != null) listener.a(AdView.this, d.NO_FILL);
        }
    };
}
