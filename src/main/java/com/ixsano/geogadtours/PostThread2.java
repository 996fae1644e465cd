package com.ixsano.geogadtours;

class PostThread2 extends Thread {
	
	PostThread2(TourStop act) {
		this.act = act;
	}
	
	public void run() {
		// Posts stopRunnable so it runs on the handler's thread rather than this one.
		act.mainHandler.post(act.stopRunnable);
    	
	}
	
	private final TourStop act; 	

	
} // end class PostThread2
