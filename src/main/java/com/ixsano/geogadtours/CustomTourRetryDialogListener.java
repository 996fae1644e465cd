/*
 * Dialog button handler that closes the dialog and sends the tour the rating captured when the
 * handler was built, so a rating can be sent again.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CustomTourRetryDialogListener implements DialogInterface.OnClickListener  { 
	private final CustomTour tour;
	private final float rating;
	
	CustomTourRetryDialogListener(CustomTour tour, float rating) {
		this.tour = tour;
		this.rating = rating;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		tour.sendRating(rating);
	}

}
