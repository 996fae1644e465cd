/*
 * Click handler that flips the Mapper's showCurrentLocation flag, then updates the location icon
 * and recentres the map, in that order.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final Mapper mapper;
    
    ToggleClickListener(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onClick(View v) {
    	this.mapper.showCurrentLocation = !this.mapper.showCurrentLocation;
    	// The icon is updated after the flip so that it reflects the new state.
    	this.mapper.updateLocationIcon();
    	this.mapper.centerMap();
    }
}
