/*
 * Listener tied to a TourStop that sets act.topAd.loaded to true when callback d fires; the other
 * four callbacks, including both overloads of a, do nothing.
 */
package com.ixsano.geogadtours;

import com.google.ads.a_2;

class AdListener implements com.google.ads.b {
	
	AdListener(TourStop act) {
		this.act = act;
	}
	
	@Override
	public void b(a_2 ad) {	
	}

	@Override
	public void d(a_2 ad) {	 
		act.topAd.loaded = true;
	}

	@Override
	public void c(a_2 ad) {	
	}

	@Override
	public void a(a_2 ad, com.google.ads.d errorCode) {	
	}

	@Override
	public void a(a_2 ad) {	
	}
	
	private final TourStop act;
	
} // end class AdListener
