/*
 * Click handler that asks a logged-out user to log in and, once a token exists, starts an
 * AddFavoriteTask stored on the deal and shows a sending toast.
 */
package com.ixsano.geogadtours;

import android.view.View;

class SendMessageClickListener implements View.OnClickListener {
	final Deal deal;
	
	SendMessageClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
	if (deal.userToken == null)
		deal.showLoginPrompt("Log in to add to favorites");
	
	if (deal.userToken != null) {
		deal.favoriteTask = new AddFavoriteTask(deal)
							.execute();
		deal.helper.showToast(deal, R.string.sending_message);
	}
	}
}
