/*
 * Click handler that closes the compass calibration screen by finishing the activity held by the
 * CompassCal passed in.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CompassCalCancelListener implements View.OnClickListener {
	
	private final CompassCal compassCal;
	
	/**
	 * Constructor
	 */
	CompassCalCancelListener(CompassCal compassCal) {
		this.compassCal = compassCal;
	}
	
	
    /**
     * Close the calibration activity
     */
  	public void onClick(View v) {	
  		compassCal.activity.finish();		
	}
}
