/*
 * Runnable that calls refresh on its RandomizeTS when run, for posting through a handler.
 */
package com.ixsano.geogadtours;

class RefreshRunnable2 implements Runnable {
    final RandomizeTS randomizer;

    RefreshRunnable2(RandomizeTS randomizer) {
        this.randomizer = randomizer;
    }

    @Override
    public void run() {
        randomizer.refresh();
    }
}
