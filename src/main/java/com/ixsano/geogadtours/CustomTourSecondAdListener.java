package com.ixsano.geogadtours;

import com.google.ads.a_2;

/**
 * Listener for the middle banner ad.
 */
class CustomTourSecondAdListener implements com.google.ads.b {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourSecondAdListener(CustomTour tour) {
		this.tour = tour;
	}
	
	/**
	 * Only d reacts; the other callbacks are left empty.
	 */
	@Override
	public void a(a_2 ad) { }
	
	@Override
	public void a(a_2 ad, com.google.ads.d errorCode) { }
	
	@Override
	public void b(a_2 ad) { }
	
	@Override
	public void c(a_2 ad) { }
	
	@Override
	/**
	 * Mark the ad as loaded
	 */
	public void d(a_2 ad) {
		// Marks only the middle ad.
		tour.middleAd.loaded = true;
	}

}
