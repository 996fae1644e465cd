/*
 * Fetches deal info for the holder's current page on a background thread, adding the page number
 * under "cp" to the common parameters, and stores the reply in holder.dealInfo.
 */
package com.ixsano.geogadtours;

import java.util.ArrayList;

class DealsInfoFetchThread extends Thread {
	final HoldMeUp holder;
	
	DealsInfoFetchThread(HoldMeUp holder) {
		  this.holder = holder;
	}
	
	public void run() {
		ArrayList<String> args = holder.helper.getCommonParams(holder);
		args.add("cp");
		args.add(holder.pageNum+"");
		String params = holder.helper.buildQueryString(args);
		IxsanoConstants gadgetConsts = new IxsanoConstants();
		String bloody = gadgetConsts.string2FromJNI("getDealsInfoURL");
		holder.dealInfo = holder.helper.postToUrl(bloody, params);
		// After an interruption the reply is still stored, but cleanupRunnable is not posted, so
		// no refresh follows.
		if (!isInterrupted()) holder.mainHandler.post(holder.cleanupRunnable);
	}
}
