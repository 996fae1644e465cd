/*
 * Forwards a tap on a search list row to the owning screen's clearSearch with the row's position,
 * the same method SearchClearListener calls with -1 when the clear button is pressed.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchItemClickListener(GetSearch p) {
        
        this.search = p;
        
    }
    

    // Listen for clicks
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        
        // Respond appropriately
        search.clearSearch(index);
        
    }
    
}
