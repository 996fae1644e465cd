package com.ixsano.geogadtours;

import android.view.View;

/**
 * OnClickListener for the favorite button. Saves this tour to the server as a user's favorite
 */
class CustomTourFavoriteListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourFavoriteListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Handle the favorite button
	 */
	public void onClick(View v) {
		// A logged-out user only gets the login prompt; the favorite is sent only when userId is
		// set.
		if (tour.userId == null) {
			tour.showLoginDialog("Log in to add to favorites");
		}
		if (tour.userId != null) {
        	// The running task is kept in tour.pendingTask, and the toast appears as soon as
        	// sending starts.
        	CustomTourFavoriteTask favoriteTask = new CustomTourFavoriteTask(tour);
        	//show that we are trying to send the message
        	tour.pendingTask = favoriteTask.execute();	
    		tour.helper.showToast(tour, R.string.sending_message);
		}
	}
}
