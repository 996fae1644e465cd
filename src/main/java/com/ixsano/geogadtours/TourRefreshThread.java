package com.ixsano.geogadtours;

class TourRefreshThread extends Thread {
	final Tour tour;
	
	TourRefreshThread (Tour tour){
		this.tour = tour;
	}
	
			
	public void run() {
   		// The only work here is queuing uiRunnable on tour.handler.
   		tour.handler.post(tour.uiRunnable);
	}
}
