/*
 * Click handler that calls reload on the owning TourStop; ReloadClickListener and
 * StopClickListener do the same.
 */
package com.ixsano.geogadtours;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	
	RetryClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		act.reload();
	}
	
	private final TourStop act; 	

	
} // end class RetryClickListener
