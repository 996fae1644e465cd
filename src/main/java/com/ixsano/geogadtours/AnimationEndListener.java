/*
 * Animation listener that, once an animation ends, posts a FlipRunnable for its stored index onto
 * the stops container's message queue; animation start and repeat events are ignored.
 */
package com.ixsano.geogadtours;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener
{
	private final int index;
	final TourStops stops;

	AnimationEndListener(TourStops stops, int index) {
		this.stops = stops;
		this.index = index;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
    	stops.container.post(new FlipRunnable(stops, index));
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}
}
