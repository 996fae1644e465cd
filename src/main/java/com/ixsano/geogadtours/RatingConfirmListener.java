/*
 * Dialog button handler that cancels the dialog, then sends the rating fixed at construction
 * through the owning tour's sendRating.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class RatingConfirmListener implements android.content.DialogInterface.OnClickListener {
	final Tour tour;
	private final float rating;
	
	RatingConfirmListener (Tour tab, float ratingFl){
		tour = tab;
		rating = ratingFl;
	}
	
			
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		tour.sendRating(rating);
	}

}
