/*
 * Click handler that asks a user without a nickname to log in. Otherwise it only shows the
 * already-favorited toast and sends nothing.
 */
package com.ixsano.geogadtours;

import android.view.View;

class FaveClickListener implements View.OnClickListener {
	
	FaveClickListener(TourStop act) {
		this.act = act;
	}

	public void onClick(View v) {
		if (act.nickname == null) {
			act.promptLogin(act.getString(R.string.login2fave));
		} else {
			act.appHelper.showToast(act, R.string.already_favorited_message);
		}
	}
	
	private final TourStop act; 
	
} // end class FaveClickListener
