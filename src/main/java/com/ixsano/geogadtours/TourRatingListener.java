package com.ixsano.geogadtours;

import android.widget.RatingBar;

class TourRatingListener implements RatingBar.OnRatingBarChangeListener {
	final Tour tour;
	
	TourRatingListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		
    	// Rating requires a logged-in user.
    	if(tour.nickname == null){
    		tour.showLoginDialog(tour.getString(R.string.login2rate));
    	}
    	
    	//if successfully logged in, or already logged in, go to showRatingDialog()
    	if(tour.nickname != null){
    		tour.showRatingDialog(rating);
        }		
    }
}
