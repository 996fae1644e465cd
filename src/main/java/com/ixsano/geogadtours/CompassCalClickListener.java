/*
 * Click handler that passes its Mapper to CompassCal.start on each click, ignoring which view was
 * clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CompassCalClickListener implements View.OnClickListener {
    final Mapper mapper;
    
    CompassCalClickListener(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onClick(View v) {
    	CompassCal.start(mapper);
    }
}
