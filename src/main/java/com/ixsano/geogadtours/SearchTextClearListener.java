package com.ixsano.geogadtours;

import android.view.View;

/**
 * Empties addressField and resets usingCurrentLocation, so a later suggestion click does not clear
 * the field a second time.
 */
class SearchTextClearListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchTextClearListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for touch on button
    @Override
    public void onClick(View view) {
        
        // Clear the text
        search.addressField.setText("");
        
        // Bring the text field to the front
        search.addressField.requestFocus();
        
        // Reset this condition
        search.usingCurrentLocation = false;
        
    }

}
