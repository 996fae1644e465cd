/*
 * Click listener that calls TourStops.launch with the arguments 1 and 1, differing from
 * TourStopsFirstClickListener only in the first argument.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourStopsSecondClickListener implements View.OnClickListener {
    final Explore explore;

    TourStopsSecondClickListener(Explore explore) {
        this.explore = explore;
    }

    @Override
    public void onClick(View v) {
        TourStops.launch(explore, 1, 1);
    }
}
