package com.ixsano.geogadtours;

import android.view.View;

/**
 * Go button. A special option text ends the screen early; otherwise the address is geocoded only
 * when it differs from the saved one.
 */
class SearchSubmitListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchSubmitListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for touch on button
    @Override
    public void onClick(View view) {
        
        // Save the searched value
        search.saveSearchHistory();
        
        String address = search.addressField.getText().toString();
        
        // Finish out if user entered no data
        if (address == null || address.length() < 1) {
            
            // Finish out with no results
            search.finish();
            
        }
        
        // Escape process if user wants to use current location
        if (address.equalsIgnoreCase(search.getResources().getString(R.string.mycurrloctext))) {
            
            // Finish out with no results
            search.finish();
            return;
            
        }
        
        // Remove extra spaces
        address = search.normalizeSpaces(address);
        
        // Escape process if user wants to use GPS
        if (address != null && address.length() > 1) {
            
            // After normalizing, text equal to the current-position option returns a result
            // directly, and text equal to the map option opens the picker.
            String currLoc = search.getResources().getString(R.string.currpostext);
            String mapOption = search.getResources().getString(R.string.mapoptiontext);
            if (address.equals(currLoc)) {
                
                search.finishWithResult();
                return;
                
            }
            
            if (address.equals(mapOption)) {
                
                search.openMapPicker();
                return;
                
            }
            
        }
        
        // An entry of one character or less is never looked up and closes the screen.
        if (address != null && address.length() > 1) {
            
            String oldAddress = search.prefs.getAddress(search);
            
            // With no saved address, any entry long enough is geocoded.
            if (oldAddress == null) {
                
                // Geocode the new value
                search.showLoading();
                search.lookupAddress(address);
                
            } else {
                
                // The comparison ignores case, so "Paris" after a saved "paris" closes the screen
                // without a new lookup.
                if (!oldAddress.toLowerCase().equals(address.toLowerCase())) {
                    
                    // Geocode the new value
                    search.showLoading();
                    search.lookupAddress(address);
                    
                } else {
                    
                    // Finish out with no results
                    search.finish();
                    
                }
                
            }
            
        } else {
            
            // Finish out with no results
            search.finish();
            
        }
        
    }

}
