/*
 * Click handler that calls finish on the held MyFaveDeal when any view it is attached to is
 * clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class DealCloseClickListener implements View.OnClickListener {
    final MyFaveDeal deal;
    
    DealCloseClickListener(MyFaveDeal deal) {
        this.deal = deal;        
    }
    
    @Override
    public void onClick(View v) {
    	deal.finish();
    }        
}
