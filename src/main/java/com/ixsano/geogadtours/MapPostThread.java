package com.ixsano.geogadtours;

class MapPostThread extends Thread {
    
    // Hold reference to owner
    final GetLatLngFromMap map;
    
    
    // Constructor
    MapPostThread(GetLatLngFromMap p) {
        
        this.map = p;
        
    }

    
    // Post runnable in background thread
    @Override
    public void run() {
        
        // Only posts the runnable; refreshMap runs on the handler's thread, not on this one.
        map.handler.post(map.mapRunnable);
        
    }
    
}
