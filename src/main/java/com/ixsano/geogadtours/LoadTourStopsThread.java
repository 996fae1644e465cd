/*
 * Thread that fetches tour stops for RandomizeTS. It appends the pairs cp/1 and sp/TourStops to
 * the common parameters and posts the query to the URL stored under "exploreURL". It then stores
 * the reply in randomizer.response and hands refreshRunnable to the handler.
 */
package com.ixsano.geogadtours;

import java.util.ArrayList;

class LoadTourStopsThread extends Thread {


    final RandomizeTS randomizer;

    //constructor
    LoadTourStopsThread(RandomizeTS randomizer) {
        this.randomizer = randomizer;
    }

    //handler
    @Override
    public void run() {

        //list for parameters
        ArrayList l = randomizer.tourService.getCommonParams(randomizer);

        //add info being requested by client
        l.add("cp");
        l.add("1");
        l.add("sp");
        l.add("TourStops");

        String data = randomizer.tourService.buildQueryString(l);
        IxsanoConstants gc = new IxsanoConstants();
        String serviceURL = gc.string2FromJNI("exploreURL");
        randomizer.response = randomizer.tourService.postToUrl(serviceURL, data);

        // If the thread was interrupted, the refresh is not posted, though response has already
        // been overwritten.
        if (!isInterrupted()) {
            randomizer.handler.post(randomizer.refreshRunnable);
        }

    }
}
