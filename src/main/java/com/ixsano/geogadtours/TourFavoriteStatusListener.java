/*
 * Handler for the favorited-state control: asks a user without a nickname to log in, otherwise
 * shows the already-favorited toast.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourFavoriteStatusListener implements android.view.View.OnClickListener {
	final Tour tour;
	
	TourFavoriteStatusListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(View v) {
    	if(tour.nickname == null){
    		tour.showLoginDialog(tour.getString(R.string.login2fave));
    	}
    	else{
    		tour.helper.showToast(tour, R.string.already_favorited_message);
    	}
	}
}
