/*
 * Waits for the overlay to have rotation data, then dismisses dialog 0; until then it re-posts
 * initViewRunnable every 2 seconds, clearing any queued copy first.
 */
package com.ixsano.geogadtours;

class DialogDismissPoller implements Runnable {
	final HoldMeUp holder;

	DialogDismissPoller(HoldMeUp holder) {
			this.holder = holder;
	}
		
	public void run() {
		holder.initHandler.removeCallbacks(holder.initViewRunnable);
		if (holder.overlay.hasRotationData()) holder.dismissDialog(0); 
		else holder.initHandler.postDelayed(holder.initViewRunnable, 2000); // try again in 2 seconds
	}
}
