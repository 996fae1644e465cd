/*
 * Click listener that finishes the NoContentError screen it holds. The clicked view is ignored, so
 * any view it is attached to closes the screen.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NoContentBackClickListener implements View.OnClickListener {

    //property declaration
    final NoContentError errorScreen;

    //constructor
    NoContentBackClickListener(NoContentError errorScreen) {
        this.errorScreen = errorScreen;
    }

    //handler
    @Override
    public void onClick(View v) {
            //close the error screen
           errorScreen.finish();
    }
}
