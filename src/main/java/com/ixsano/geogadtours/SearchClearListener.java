package com.ixsano.geogadtours;

import android.view.View;

/**
 * Calls clearSearch with -1 rather than a row position, then returns focus to the search field.
 */
class SearchClearListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchClearListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for click
    @Override
    public void onClick(View view) {
        
        // Reset interface
        search.clearSearch(-1);
        
        // Bring the text field to the front
        search.searchField.requestFocus();
        
    }

}
