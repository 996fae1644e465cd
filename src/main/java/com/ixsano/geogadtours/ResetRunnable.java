/*
 * Runnable that clears any pending resetRunnable posts from the handler before calling reset, so
 * queued repeats are dropped.
 */
package com.ixsano.geogadtours;

class ResetRunnable implements Runnable {
    final RandomizeTS randomizer;

    ResetRunnable(RandomizeTS randomizer) {
        this.randomizer = randomizer;
    }

    @Override
    public void run() {
        randomizer.handler.removeCallbacks(randomizer.resetRunnable);
        randomizer.reset();
    }
}
