/*
 * Sensor listener that forwards orientation readings to the Mapper as new compass headings. Only
 * events from the orientation sensor type are handled. The first value, the azimuth in degrees, is
 * passed on only when it differs from the Mapper's stored compassHeading by more than 2, so small
 * jitter causes no update.
 */
package com.ixsano.geogadtours;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class CompassListener implements SensorEventListener {
    final Mapper mapper;
    private final String tag = "CompassListener";
    
    CompassListener(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
    	switch(event.sensor.getType()){  	       		    		
    		case Sensor.TYPE_ORIENTATION: {
    	    	float [] values = event.values;
    	    	if (values != null) {
	    	        // Example: with a stored heading of 90, a reading of 91.5 differs by 1.5 and
	    	        // is ignored, while a reading of 93 updates the heading.
	    	        if (Math.abs(values[0]-mapper.compassHeading)>2) {
	    	            // update heading in compass overlay
	    	            mapper.updateCompassHeading(values[0]);
	    	        }
    	    	}
    			break;
    		}
    	}
    }
}
