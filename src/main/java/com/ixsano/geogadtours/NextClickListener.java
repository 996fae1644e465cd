/*
 * Click handler that moves the Mapper's selected marker forward by one, wrapping from the last
 * base overlay back to the first, then shows that marker's detail.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final Mapper mapper;
    
    NextClickListener(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onClick(View v) {
        // Example: with overlayBaseCount 4, index 3 wraps to 0, while index 1 becomes 2.
        if (mapper.selectedItemIndex + 1 >= mapper.overlayBaseCount) {
            mapper.selectedItemIndex = 0; }
        else {
            ++mapper.selectedItemIndex; }
        
        MarkerOverlay selectedItem = mapper.overlayItems.get(mapper.selectedItemIndex);
        selectedItem.showInfo();
    }
}
