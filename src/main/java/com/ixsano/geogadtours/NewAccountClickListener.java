/*
 * Opens the new-account screen, passing on the login screen's pending next destination, then
 * finishes the login screen.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NewAccountClickListener implements View.OnClickListener {
	final LoginCall loginCall;

	NewAccountClickListener(LoginCall loginCall) {
		this.loginCall = loginCall;
	}

	public void onClick(View v) {
        NewAccount.launch(loginCall, loginCall.nextActivity);
        loginCall.finish();
    }
}
