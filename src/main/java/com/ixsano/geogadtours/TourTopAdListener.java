package com.ixsano.geogadtours;

import com.google.ads.a_2;

class TourTopAdListener implements com.google.ads.b {
	final Tour tour;
	
	TourTopAdListener (Tour tour){
		this.tour = tour;
	}
	
			
    public void a(a_2 arg0) {}

    public void a(a_2 arg0, com.google.ads.d arg1) {}

    public void b(a_2 arg0) {}

    public void c(a_2 arg0) {}

    /**
     * Only this callback has an effect; it sets tour.topAd.loaded to true.
     */
    public void d(a_2 arg0) {
		tour.topAd.loaded = true;
    }
}
