package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the deal of the tapped row, passing the list position as the index.
 */
class DealItemClickListener implements AdapterView.OnItemClickListener {
	final MyFaveDeal deal;
	
	DealItemClickListener(MyFaveDeal deal) {
        this.deal = deal;        
    }
    
	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
    	deal.openDeal(index);
    }        
}
