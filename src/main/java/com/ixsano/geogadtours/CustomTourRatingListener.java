/*
 * Rating bar handler: a user with no userId is asked to log in, and a logged-in user gets the
 * tour's rating dialog for the new value.
 */
package com.ixsano.geogadtours;

import android.widget.RatingBar;

class CustomTourRatingListener implements RatingBar.OnRatingBarChangeListener {
	
	private final CustomTour tour;

	/**
	 * Constructor
	 */
	CustomTourRatingListener(CustomTour tour) {
		this.tour = tour;
	}

	@Override
	//Track the rating bar changes
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if(tour.userId == null) {
			tour.showLoginDialog("Log in to rate");
		}
		if (tour.userId != null) {
			tour.showRatingDialog(rating);
		}
	}
	
}
