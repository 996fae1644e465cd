/*
 * Runnable that calls MyPurchases.showPurchases each time it is run.
 */
package com.ixsano.geogadtours;

class PurchasesRefreshRunnable implements Runnable {

    final MyPurchases purchases;
        
    PurchasesRefreshRunnable(MyPurchases purchases) {
        this.purchases = purchases;
    }
        
    @Override
    public void run() {  
    	purchases.showPurchases();
    }
}
