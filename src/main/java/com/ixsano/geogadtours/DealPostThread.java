/*
 * Thread whose only work is posting the deal's update task onto the deal's handler.
 */
package com.ixsano.geogadtours;

class DealPostThread extends Thread {
	final Deal deal;

	DealPostThread(Deal owner) {
		deal = owner;
	}

	@Override
	public void run() {
		deal.handler.post(deal.updateTask);
	}
}
