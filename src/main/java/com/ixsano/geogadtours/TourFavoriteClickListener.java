/*
 * Favorite button handler: asks for login when no nickname is set, and with a nickname starts an
 * AddFavoriteTask2 and shows a sending toast.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourFavoriteClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourFavoriteClickListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(View view) {
		
    	if(tour.nickname == null){
    		tour.showLoginDialog(tour.getString(R.string.login2fave));
    	}
    	
    	//if logged in, send the favorite
    	if(tour.nickname != null){
			// The running task is kept in tour.ratingTask.
			tour.ratingTask = new AddFavoriteTask2(tour).execute();
			tour.helper.showToast(tour, R.string.sending_message);
        }
	}

}
