/*
 * Ends the highlight by cancelling the page's pending dismissRunnable, then dropping
 * delayedHandler and removing the image color filter; the cancel must come before the handler is
 * set to null.
 */
package com.ixsano.geogadtours;

class ClearHighlightRunnable implements Runnable {
	final BizPage page;

	ClearHighlightRunnable(BizPage aThis) {
		page = aThis;
	}

	public void run() {
		page.delayedHandler.removeCallbacks(page.dismissRunnable);
		page.delayedHandler = null;
		page.image.clearColorFilter();
	}

}
