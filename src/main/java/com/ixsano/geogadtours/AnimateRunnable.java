/*
 * Replays Explore's animation on its animated view, then reposts itself every 3.5 seconds on
 * Explore's handler while Explore.animating stays true.
 */
package com.ixsano.geogadtours;

class AnimateRunnable implements Runnable {
	final Explore explore;

	AnimateRunnable(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void run() {
		// Clearing earlier posts first keeps a second queued run, such as one posted by
		// PostThread, from doubling the repeat rate.
		explore.handler.removeCallbacks(explore.animationRunnable);
		// With no view or no animation nothing plays and nothing is reposted, which ends the loop.
		if (explore.animatedView != null && explore.animation != null) {
			explore.animatedView.startAnimation(explore.animation);
			if (explore.animating)
				explore.handler.postDelayed(explore.animationRunnable, 3500);
		}
	}
}
