package com.ixsano.geogadtours;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Registers for accelerometer events on construction. stop() must be called to unregister.
 */
public class ShakeDetector {
	
	private SensorManager sensorManager = null;

	private SensorEventListener sensorListener;

	/**
	 * 0 means no motion in progress. Otherwise it holds the time of the latest motion.
	 */
	private long motionStartTime = 0;  
	
	double threshold = 1;  
	
	private long timeoutMillis = 0; 
	
	private MotionListener listener = null;
	
	/**
	 * 
	 * @param ctx Context
	 * @param threshold motion threshold as a multiple of g
	 * @param motionTimeout the number of milliseconds after a motion to report the end of the motion
	 * @param motionListener - the object to call to convey motion start and stop
	 */
	public ShakeDetector(Context ctx, double threshold, long motionTimeout, MotionListener motionListener) { 
	
		sensorListener = new ShakeSensorListener(this);
		
		// Stored as (threshold·g)² in (m/s²)², e.g. 1.5 → 2.25 × 96.17 ≈ 216.4.
		this.threshold = threshold * threshold;
		
		this.threshold = this.threshold * 9.80665f * 9.80665f; // attempt to convert to SI
		
		timeoutMillis = motionTimeout;
		
		listener = motionListener;
		
		sensorManager = (SensorManager) ctx.getSystemService(ctx.SENSOR_SERVICE);
	
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	} 

	
	// Track motion start and the latest motion time
	final void markMotion() {
		
		long now = SystemClock.uptimeMillis();
		
		if(motionStartTime == 0) {
			motionStartTime = now;
			if (listener != null) {
				listener.onMotionStart();
			}
		}
		else {
			// Each new motion restarts the timeout, so the end is reported only after
			// timeoutMillis without motion.
			motionStartTime = now;
		}
	    
	} 

	// Report the end of motion if the timeout has lapsed
	final void checkTimeout() {

		long now  = SystemClock.uptimeMillis();
		
		if(motionStartTime > 0 && (now - motionStartTime) > timeoutMillis) {
			
			// Reset before notifying, so the next markMotion starts a new motion.
			motionStartTime = 0;
			
			if (listener != null) {
				
				listener.onMotionEnd();
			}

		}
	} 
	
 
	public void stop() {
		
		sensorManager.unregisterListener(sensorListener);
	} 
}
