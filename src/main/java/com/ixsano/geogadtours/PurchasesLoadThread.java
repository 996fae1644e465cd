/*
 * Thread whose run only posts MyPurchases' updateRunnable to its handler, so the update runs where
 * that handler dispatches it rather than on this thread.
 */
package com.ixsano.geogadtours;

class PurchasesLoadThread extends Thread {

    final MyPurchases purchases;
    
    PurchasesLoadThread(MyPurchases purchases) {
        this.purchases = purchases;
    }
        
    @Override
    public void run() {
    	purchases.handler.post(purchases.updateRunnable);
    }
}
