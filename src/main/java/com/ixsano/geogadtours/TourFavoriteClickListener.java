package com.ixsano.geogadtours;

import android.view.View;

class TourFavoriteClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourFavoriteClickListener (Tour tab){
		tour = tab;
	}
	
			
	public void onClick(View view) {
		
    	if(tour.userId == null){
    		tour.showLoginDialog(tour.getString(R.string.login2fave));
    	}
    	
    	//if logged in, send the favorite
    	if(tour.userId != null){
			tour.ratingTask = new AddFavoriteTask2(tour).execute();
			tour.helper.showToast(tour, R.string.sending_message);
        }
	}

}
