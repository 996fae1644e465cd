package com.ixsano.geogadtours;

class StopRunnable implements Runnable {
	
	StopRunnable(TourStop act) {
		this.act = act;
	}
	
    public void run() {
    	// Any queued stopRunnable is dropped first, so a pending post does not display the
    	// content a second time.
    	act.mainHandler.removeCallbacks(act.stopRunnable);
		act.populateViews();
	}
	
	private final TourStop act;
    
} // end class StopRunnable
