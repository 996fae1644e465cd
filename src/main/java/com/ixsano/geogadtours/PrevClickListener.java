/*
 * Click handler that moves the Mapper's selected marker back by one, wrapping from the first base
 * overlay to the last, then shows that marker's detail.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
    final Mapper mapper;
    
    PrevClickListener(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onClick(View v) {
        // Example: with overlayBaseCount 4, index 0 wraps to 3, while index 2 becomes 1.
        if (mapper.selectedItemIndex - 1 < 0) { 
            mapper.selectedItemIndex = mapper.overlayBaseCount - 1; }
        else {
            --mapper.selectedItemIndex; }
        
        MarkerOverlay selectedItem = mapper.overlayItems.get(mapper.selectedItemIndex);
        selectedItem.showInfo();
    }
}
