/*
 * Listener tied to a TourStop that sets act.bottomAd.loaded to true when callback d fires; the
 * other four callbacks, including both overloads of a, do nothing.
 */
package com.ixsano.geogadtours;

import com.google.ads.a_2;

class ContentAdListener implements com.google.ads.b {

	ContentAdListener(TourStop act) {
		this.act = act;
	}
	
	@Override
	public void b(a_2 ad) {	
	}

	@Override
	public void d(a_2 ad) {		
		act.bottomAd.loaded = true;	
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
	
} // end class ContentAdListener
