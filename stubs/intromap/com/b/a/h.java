/*
 * Stand-in for com.b.a.h, the listener of the obfuscated intro-screen map view (com.b.a.e),
 * written for this project: told when the map has finished going to the lat/lng given to
 * e.setCenter(float, float).
 */
package com.b.a;

import android.view.View;

public interface h {
    /** The map view has arrived; view is the com.b.a.e that called. */
    void a(View view);
}
