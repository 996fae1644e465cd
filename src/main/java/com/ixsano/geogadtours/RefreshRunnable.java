/*
 * Runnable that calls resetData on the held AccountAdapter each time it runs.
 */
package com.ixsano.geogadtours;

class RefreshRunnable implements Runnable {
    final AccountAdapter owner;
    
    RefreshRunnable(AccountAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
       owner.resetData();
    }
}
