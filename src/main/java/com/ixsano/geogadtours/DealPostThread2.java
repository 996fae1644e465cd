/*
 * Thread that posts the deal's dismissRunnable to the deal's handler, so it runs there.
 */
package com.ixsano.geogadtours;

class DealPostThread2 extends Thread{
	final MyFaveDeal deal;
	
	DealPostThread2(MyFaveDeal deal) {
		this.deal = deal;
	}
	
	@Override
	public void run(){
    	deal.handler.post(deal.dismissRunnable);
    }
}
