package com.ixsano.geogadtours;

import android.view.View;

/**
 * Closes the search screen without setting a result, so the caller gets RESULT_CANCELED.
 */
class SearchCloseListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchCloseListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for touch on button
    @Override
    public void onClick(View view) {
        
        // Finish out with no results
        search.finish();
        
    }

}
