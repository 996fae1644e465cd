/*
 * Click listener that flips one row's checked flag in the AccountAdapter, finding the row through
 * the ViewHolder tag on the clicked view's grandparent.
 */
package com.ixsano.geogadtours;

import android.view.View;

class FavesToggleClickListener implements View.OnClickListener {

    final AccountAdapter adapter;
    
    FavesToggleClickListener(AccountAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
    	// Needs the clicked view nested two levels below the tagged row view.
    	View vParent = (View) v.getParent().getParent();
	    ViewHolder vh = (ViewHolder) vParent.getTag();
	    // Without a tag the click changes nothing; otherwise a flag that was false becomes true,
	    // and the reverse.
	    if (vh != null) {
	     int orderIndex = vh.orderIndex;
	     adapter.checked[orderIndex] = !adapter.checked[orderIndex];
	    }
    }
}
