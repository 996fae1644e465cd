/*
 * Thread whose run only posts MyPurchases' updateRunnable to its handler, so the update runs where
 * that handler dispatches it, not here.
 */
package com.ixsano.geogadtours;

class PurchasesRefreshThread extends Thread {

    final MyPurchases purchases;
    
    PurchasesRefreshThread(MyPurchases purchases) {
        this.purchases = purchases;
    }
        
    @Override
    public void run() {
	    purchases.handler.post(purchases.updateRunnable);
	}
}
