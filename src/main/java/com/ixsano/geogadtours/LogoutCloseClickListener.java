/*
 * Closes the logout screen when clicked, by finishing its activity.
 */
package com.ixsano.geogadtours;

import android.view.View;

class LogoutCloseClickListener implements View.OnClickListener {
	final LogoutPage logoutPage;
	
	LogoutCloseClickListener(LogoutPage logoutPage) {
		this.logoutPage = logoutPage;
	}
	
	public void onClick(View v) {
        logoutPage.finish();
    }
}
