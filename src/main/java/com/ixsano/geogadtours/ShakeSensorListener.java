package com.ixsano.geogadtours;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Marks a motion on the detector when the squared acceleration passes its threshold, and checks
 * the motion's timeout on every reading.
 */
class ShakeSensorListener implements SensorEventListener {
	private final ShakeDetector detector;

	ShakeSensorListener(ShakeDetector detector) {
		this.detector = detector;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (x * x + y * y + z * z > detector.threshold) {
			detector.markMotion();
		}
		detector.checkTimeout();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
