/*
 * Rating bar handler that shows a login prompt when there is no nickname, and otherwise opens the
 * rating dialog for the new value.
 */
package com.ixsano.geogadtours;

import android.widget.RatingBar;

//rate stop
class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	RatingChangeListener(TourStop act) {
		this.act = act;
	}

	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (act.nickname == null) {
			act.promptLogin(act.getString(R.string.login2rate));				
		}
		// fromUser is not checked, so a rating set from code also triggers the prompt or the
		// dialog.
		if (act.nickname != null) {
			act.showRatingDialog(rating);
		}
    }	
	
	private final TourStop act; 	

	
} // end class RatingChangeListener
