package com.ixsano.geogadtours;

class DelayedPostThread extends Thread {
	
	DelayedPostThread(TourStop act) {
		this.act = act;
	}
	
	public void  run() {
		// Posts contentRunnable so it runs on the handler's thread rather than this one.
		act.handler.post(act.contentRunnable);
	}
		
	private final TourStop act; 	

	
} // end class DelayedPostThread
