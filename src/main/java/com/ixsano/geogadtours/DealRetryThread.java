/*
 * Thread that posts the deal's dismissRunnable to the deal's handler when it runs.
 */
package com.ixsano.geogadtours;

class DealRetryThread extends Thread{
	final MyFaveDeal deal;
	
	DealRetryThread(MyFaveDeal deal) {
		this.deal = deal;
	}
	
	@Override
	public void run(){
    	deal.handler.post(deal.dismissRunnable);
    }
}
