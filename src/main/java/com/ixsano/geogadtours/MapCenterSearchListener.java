package com.ixsano.geogadtours;

import android.view.View;

import com.google.android.maps.GeoPoint;

/**
 * Saves the map center as the chosen location, reads it back, then moves to the next activity.
 */
class MapCenterSearchListener implements View.OnClickListener {
    
    // Hold reference to owner
    final GetLatLngFromMap map;
    
    
    // Constructor
    MapCenterSearchListener(GetLatLngFromMap p) {
        
        this.map = p;
        
    }
    
    
    // Listen for click
    @Override
    public void onClick(View v) {
        
        // Get the map center
        GeoPoint gp = map.mapView.getMapCenter();
        
        // Retrieve location from map
        int lat = gp.getLatitudeE6();
        // Both coordinates are in microdegrees, so 40.5 degrees is 40500000.
        int lon = gp.getLongitudeE6();
        
        // Save the location
        map.prefs.saveLocation(map, lat, lon, 0.0f, false, false, true, null);
        
        int savedLat;
        int savedLon;
        
        do {
            
            savedLat = map.prefs.getLat(map);
            savedLon = map.prefs.getLng(map);
            
            // Pause to ensure info stored
            long nTime = System.currentTimeMillis();
            long nElapsed = 0;
            // Spins on the calling thread until at least 500 ms of wall-clock time have passed on
            // each pass.
            while (nElapsed < 500) {
                
                // Get elapsed time
                nElapsed = System.currentTimeMillis() - nTime;
                
            }
            
            // Confirm that information has been stored
        } while (lat != savedLat && lon != savedLon);
        
        // Open the next activity
        map.openNextActivity();
        
        // Finish out
        map.finish();
        
    }

}
