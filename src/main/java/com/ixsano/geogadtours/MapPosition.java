package com.ixsano.geogadtours;

class MapPosition {
    
    // Hold reference to owner
    final GetLatLngFromMap map;
    
    // Persistent fields
    int latitudeE6;
    int longitudeE6;
    int zoomLevel;
    
    
    // Constructor
    MapPosition(GetLatLngFromMap p) {
        
        this.map = p;
        
        // These defaults lie outside the valid microdegree range of ±180000000, and -1 is no
        // zoom level.
        latitudeE6 = -999999999;
        longitudeE6 = -999999999;
        zoomLevel = -1;
        
    }

}
