/*
 * Switches which of the TourStops' two views is shown and plays a flip animation on their shared
 * container. Mode 1 shows frameLayout and records containerView 2; any other mode shows listing
 * and records 1.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Runnable that runs the flip animation between the two container views
 */
final class FlipRunnable implements Runnable {
	final TourStops stops;
	private final int mode;

	public FlipRunnable(TourStops aThis, int mode) {
		stops = aThis;
		this.mode = mode;
	}

	public void run(){
		// The animation pivots on the container's center; for example, a 480 by 800 container
		// turns around (240, 400).
		float centerX = this.stops.container.getWidth() / 2.0f;
		float centerY = this.stops.container.getHeight() / 2.0f;
		FlipAnimation rotation = null;
		if(this.mode == 1){
			this.stops.frameLayout.setVisibility(View.VISIBLE);
			this.stops.listing.setVisibility(View.GONE);
			// Both modes start from 90. Only the end value differs: 180 toward the frame layout
			// and 0 toward the listing.
			rotation =
	            new FlipAnimation(90, 180, centerX, centerY, 310.0f, false);		
			this.stops.containerView = 2;
		}else{
			this.stops.listing.setVisibility(View.VISIBLE);
			this.stops.frameLayout.setVisibility(View.GONE);
			rotation =
	            new FlipAnimation(90, 0, centerX, centerY, 310.0f, false);		
			this.stops.containerView = 1;
		}


        rotation.setDuration(500);
        // The animation runs for 500 ms with deceleration, and fill-after keeps its final
        // transform applied once it ends.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        this.stops.container.startAnimation(rotation);		
	}
	
	
	
	
	
}
