/*
 * Callbacks ShakeDetector invokes when a motion starts and when it ends.
 */
package com.ixsano.geogadtours;

public interface MotionListener {
	
	void onMotionStart();
	void onMotionEnd();
}
