/*
 * Click handler that asks a logged-out user to log in, and otherwise shows the
 * already_favorited_message toast.
 */
package com.ixsano.geogadtours;

import android.view.View;

class FavoriteClickListener implements View.OnClickListener {
	final Deal deal;
	
	FavoriteClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		if (deal.userToken == null) {
			deal.showLoginPrompt("Log in to add to favorites");
		} else {
			deal.helper.showToast(deal, R.string.already_favorited_message);
		}
	}
}
