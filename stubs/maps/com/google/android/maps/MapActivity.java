/*
 * Stand-in for com.google.android.maps.MapActivity (Google Maps API v1 add-on), written for this
 * project: an Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
