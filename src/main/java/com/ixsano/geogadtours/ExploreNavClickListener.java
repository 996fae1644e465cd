/*
 * Click handler that calls Explore.openPage with the login screen when its nextActivity matches
 * one of eleven names, then finishes the login screen.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ExploreNavClickListener implements View.OnClickListener {
	final LoginCall loginCall;
	
	ExploreNavClickListener(LoginCall loginCall) {
		this.loginCall = loginCall;
	}
	
	public void onClick(View v) {
		// All branches are identical, so the only effect of the chain is to ignore null or
		// unrecognised names; for example, "account" in lower case opens nothing.
		if (loginCall.nextActivity != null) {
			if (loginCall.nextActivity.equals("Account")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyTS")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyT")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyCT")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyFaveDeal")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyFaves")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyFaveTS")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyFaveT")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("MyFaveCT")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("Uploads")) {
				Explore.openPage(loginCall);
			} else if (loginCall.nextActivity.equals("GetVideoFile")) {
				Explore.openPage(loginCall);
			}
		}
		// The finish happens on every click, including when no page was opened.
		loginCall.finish();
	}
}
