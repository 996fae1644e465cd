package com.ixsano.geogadtours;

/**
 * Posted to the owner's handler so that refreshMap runs on that handler's thread.
 */
class MapUpdateRunnable implements Runnable {
    
    // Hold reference to owner
    final GetLatLngFromMap map;
    
    
    // Constructor
    MapUpdateRunnable(GetLatLngFromMap p) {
        
        this.map = p;
    }
    
    
    // Implementation of Runnable
    @Override
    public void run() {
        
        // Call method for refreshing map
        map.refreshMap();
    }

}
