package com.ixsano.geogadtours;

import android.view.View;

/**
 * Back button: finishes without a result, so the caller receives RESULT_CANCELED.
 */
class SearchBackListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchBackListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for click
    @Override
    public void onClick(View view) {
        
        // Finish the current activity
        search.finish();
        
    }

}
