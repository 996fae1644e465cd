/*
 * Click listener that finishes the RandomizeTS activity it holds, whichever view was clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CloseClickListener3 implements View.OnClickListener {

    final RandomizeTS randomizer;

    //constructor
    CloseClickListener3(RandomizeTS randomizer) {
        this.randomizer = randomizer;
    }

    //handler
    @Override
    public void onClick(View v) {
        randomizer.finish();
    }
}
