package com.ixsano.geogadtours;

class StopRunnable implements Runnable {
	
	StopRunnable(TourStop act) {
		this.act = act;
	}
	
    public void run() {
    	// Any queued contentRunnable is dropped first, so a pending post does not display the
    	// content a second time.
    	act.handler.removeCallbacks(act.contentRunnable);
		act.displayContent();
	}
	
	private final TourStop act;
    
} // end class StopRunnable
