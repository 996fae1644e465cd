/*
 * Cancels the page's queued updateRunnable on uiHandler, then has the page repopulate its views.
 */
package com.ixsano.geogadtours;

class DismissRunnable implements Runnable {
	final BizPage page;

	DismissRunnable(BizPage aThis) {
		page = aThis;
	}

	public void run() {
		page.uiHandler.removeCallbacks(page.updateRunnable);
		page.populateViews();				
	}
}
