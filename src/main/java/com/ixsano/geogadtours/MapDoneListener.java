package com.ixsano.geogadtours;

import android.view.View;

/**
 * Done button: starts the next activity first, then finishes the map screen so it leaves the back
 * stack.
 */
class MapDoneListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetLatLngFromMap map;
    
    
    // Constructor
    MapDoneListener(GetLatLngFromMap p) {
        
        this.map = p;
        
    }
    
    
    // Listen for click
    @Override
    public void onClick(View v) {
        
        // Open the next activity
        map.openNextActivity();
        
        // Finish out
        map.finish();
    }

}
