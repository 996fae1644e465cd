/*
 * Handles a click on the login screen by opening the Explore page when the pending next
 * destination is one of eleven listed names, and then closes the login screen.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ExploreNavAltClickListener implements View.OnClickListener {
	final LoginCall loginCall;
	
	ExploreNavAltClickListener(LoginCall loginCall) {
		this.loginCall = loginCall;
	}
	
	public void onClick(View v) {
		// Every listed name makes the same call, so this chain only filters. A null or unlisted
		// name opens nothing, and matching is exact and case-sensitive.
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
		// This runs whatever the branch outcome, so each click ends the login activity even when
		// no page was opened.
		loginCall.finish();
	}
}
