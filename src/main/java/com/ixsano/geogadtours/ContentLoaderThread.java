package com.ixsano.geogadtours;

import java.util.ArrayList;

class ContentLoaderThread extends Thread {
	
	ContentLoaderThread(TourStop act) {
		this.act = act;
	}

    /**
     * Runs off the main thread because postRequest blocks until the server answers.
     */
    public void run() {

		ArrayList postFieldPairsAll = act.helper.getPostFieldPairs(act);	
		
		ArrayList postFieldPairs = act.preparePairs(postFieldPairsAll);
		
	    String urlStr = act.helper.buildUrlParameters(postFieldPairs); 
            
		String getContentPageInfoURL = new IxsanoConstants().string2FromJNI("getContentPageInfoURL");
	    
	    // The result is stored even if the thread is interrupted afterwards.
	    act.contentPageInfo = act.helper.postRequest(getContentPageInfoURL, urlStr);
	    
	    // When interrupted, the handler is not asked to display the content.
	    if (!this.isInterrupted()) {
	    	act.handler.post(act.contentRunnable);
	    }

	}  // end run

    final TourStop act;

} // end class ContentLoaderThread
