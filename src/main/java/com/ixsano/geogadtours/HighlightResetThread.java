package com.ixsano.geogadtours;

/**
 * Queues the page's dismissRunnable on its delayedHandler, so the image highlight clears after a
 * second.
 */
class HighlightResetThread extends Thread {
	final HighlightClickListener listener;

	HighlightResetThread(HighlightClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.page.delayedHandler.postDelayed(listener.page.dismissRunnable, 1000);
	}
}
