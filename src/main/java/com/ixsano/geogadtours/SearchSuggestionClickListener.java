package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the chosen suggestion to onAddressItemSelected, first dropping the field text when the
 * current location was in use.
 */
class SearchSuggestionClickListener implements AdapterView.OnItemClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchSuggestionClickListener(GetSearch p) {
        
        this.search = p;
        
    }
    

    // Listen for clicks
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        
        // Stop selecting all text on focus
        search.addressField.setSelectAllOnFocus(false);
        
        // Clear the field if using current location
        if (search.usingCurrentLocation) {
            
            // Emptied before onAddressItemSelected runs, and the flag is reset so this happens
            // only once.
            search.addressField.setText("");
            search.usingCurrentLocation = false;
            
        }
        
        // Respond appropriately
        search.onAddressItemSelected(index);
        
    }
    
}
