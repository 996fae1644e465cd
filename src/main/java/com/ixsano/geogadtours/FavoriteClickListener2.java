/*
 * Click handler that starts an AddFavoriteTask3 and shows the sending toast when a nickname is
 * set; otherwise it shows a login prompt.
 */
package com.ixsano.geogadtours;

import android.view.View;

//save favorite
class FavoriteClickListener2 implements View.OnClickListener {

	FavoriteClickListener2(TourStop act) {
		this.act = act;
	}
		
	public void onClick(View v) {
		if (act.nickname == null) {
			act.promptLogin("Log in to add to favorites");
		}
		// This is a separate check rather than an else, so the task starts only if nickname is
		// non-null at this point.
		if (act.nickname != null) {
			act.extraTask = new AddFavoriteTask3(act).execute(new Void[0]);
			act.appHelper.showToast(act, R.string.sending_message);
		}
	}

	private final TourStop act; 	

	
} // end class FavoriteClickListener2
