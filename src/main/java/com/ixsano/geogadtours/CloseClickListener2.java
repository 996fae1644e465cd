/*
 * Click handler that closes the map screen by calling finish on the held Mapper, whatever view was
 * clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
    final Mapper mapper;
    
    CloseClickListener2(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onClick(View v) {
    	mapper.finish();
    }        
}
