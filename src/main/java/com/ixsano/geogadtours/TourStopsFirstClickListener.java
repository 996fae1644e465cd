/*
 * Click listener that calls TourStops.launch with the Explore activity it holds and the arguments
 * 0 and 1.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourStopsFirstClickListener implements View.OnClickListener {
    final Explore explore;

    TourStopsFirstClickListener(Explore explore) {
        this.explore = explore;
    }

    @Override
    public void onClick(View v) {
        TourStops.launch(explore, 0, 1);
    }
}
