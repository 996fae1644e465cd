/*
 * Thread that only posts RandomizeTS's refreshRunnable to its handler, so the refresh runs on the
 * handler's thread.
 */
package com.ixsano.geogadtours;

class PostTaskThread extends Thread {

     final RandomizeTS randomizer;

    //constructor
    PostTaskThread(RandomizeTS randomizer) {
        this.randomizer = randomizer;
    }

    @Override
    public void run() {
        randomizer.handler.post(randomizer.refreshRunnable);
    }
}
