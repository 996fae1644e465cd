/*
 * Finishes the logout activity each time it is run.
 */
package com.ixsano.geogadtours;

class LogoutFinishRunnable implements Runnable {
	final LogoutPage logoutPage;
	
	LogoutFinishRunnable(LogoutPage logoutPage) {
		this.logoutPage = logoutPage;
	}
	
	public void run() {
		logoutPage.finish();
	}
}
