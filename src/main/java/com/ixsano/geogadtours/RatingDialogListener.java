/*
 * Dialog button handler that closes the dialog and submits the rating it was built with. The value
 * is fixed when the listener is created and is not read again from the bar.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class RatingDialogListener implements DialogInterface.OnClickListener {

	RatingDialogListener(TourStop act, float rating) {
		this.act = act;
		this.rating = rating;
	}
	

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		act.submitRating(rating);		
	}
	
	private final TourStop act; 	
	private final float rating;

	
} // end class RatingDialogListener
