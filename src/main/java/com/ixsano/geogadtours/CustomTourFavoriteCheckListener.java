package com.ixsano.geogadtours;

import android.view.View;

/**
 * OnClickListener for a tour that is already a favorite
 */
class CustomTourFavoriteCheckListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourFavoriteCheckListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Show the favorite already added message
	 */
	public void onClick(View v) {
		// Even for a tour that is already a favorite, a logged-out user is asked to log in first.
		if (tour.userId == null) {
			tour.showLoginDialog(tour.getString(R.string.login2fave));
		}
		else {
			tour.helper.showToast(tour, R.string.already_favorited_message);
		}
	}
}
