package com.ixsano.geogadtours;

class TourPostThread extends Thread {
	final Tour tour;
	
	TourPostThread (Tour tab){
		tour = tab;
	}
	
			
    public void run(){
   		// The only work here is queuing topAdListener on tour.loadThread.
   		tour.loadThread.post(tour.topAdListener);
    }
}
