/*
 * Runnable that redisplays the deal list by calling showDeals on the held MyFaveDeal.
 */
package com.ixsano.geogadtours;

class DealRefreshRunnable implements Runnable {
    final MyFaveDeal deal;
    
    DealRefreshRunnable(MyFaveDeal deal) {
        this.deal = deal;
    }
    
    @Override
    public void run() {
       deal.showDeals();
    }
}
