package com.ixsano.geogadtours;

class DelayedPostThread extends Thread {
	
	DelayedPostThread(TourStop act) {
		this.act = act;
	}
	
	public void  run() {
		// Posts stopRunnable so it runs on the handler's thread rather than this one.
		act.mainHandler.post(act.stopRunnable);
	}
		
	private final TourStop act; 	

	
} // end class DelayedPostThread
