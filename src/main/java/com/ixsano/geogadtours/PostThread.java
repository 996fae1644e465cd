/*
 * Thread whose run posts Explore's animation runnable once to Explore's handler and then ends.
 */
package com.ixsano.geogadtours;

class PostThread extends Thread {
	final Explore explore;

	PostThread(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void run() {
		explore.handler.post(explore.animationRunnable);
	}
}
