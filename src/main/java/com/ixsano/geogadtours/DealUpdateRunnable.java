package com.ixsano.geogadtours;

class DealUpdateRunnable implements Runnable {
	final Deal deal;

	DealUpdateRunnable(Deal owner) {
		deal = owner;
	}

	// Drop any pending update before refreshing the deal
	@Override
	public void run() {
		// Only queued runs of updateTask are removed; other posted callbacks stay queued.
		deal.handler.removeCallbacks(deal.updateTask);
		deal.refreshDeal();
	}
}
