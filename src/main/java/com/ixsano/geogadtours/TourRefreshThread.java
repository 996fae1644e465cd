package com.ixsano.geogadtours;

class TourRefreshThread extends Thread {
	final Tour tour;
	
	TourRefreshThread (Tour tab){
		tour = tab;
	}
	
			
	public void run() {
   		// The only work here is queuing uiRunnable on tour.handler.
   		tour.handler.post(tour.uiRunnable);
	}
}
