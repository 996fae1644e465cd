/*
 * Click handler that calls LoginCall.launch with the owning TourStop and ignores the clicked view.
 */
package com.ixsano.geogadtours;

import android.view.View;

class LoginClickListener2 implements View.OnClickListener {

	LoginClickListener2(TourStop act) {
		this.act = act;
	}
		
    public void onClick(View v) {
    	LoginCall.launch(act);
    }
	
	private final TourStop act; 	

	
} // end class LoginClickListener2
