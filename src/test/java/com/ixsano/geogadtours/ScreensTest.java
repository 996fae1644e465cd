/*
 * Tests for the two screens the other suites do not reach. One test opens a tour the server does
 * not know and follows it to the no-content screen. The other gives the device an orientation
 * sensor, opens a tour's map and follows its compass to the calibration screen. Both tests check
 * that the header's left button finishes the screen.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The screens that the other tests don't reach: the no-content error and the compass calibration. */
public class ScreensTest extends AppTest {

	@Test
	public void aTourTheServerDoesNotKnowShowsTheNoContentScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tour.class);
		// Tour 999 is not known to the server, so the page's fetch comes back without content.
		intent.putExtra("com.ixsano.tourstop.tID", 999);
		Tour tour = start(Tour.class, intent);
		// The no-content screen is started only after the fetch returns, so the test waits for the
		// next started activity rather than reading it at once.
		Intent next = waitForStarted(tour);
		assertEquals(NoContentError.class.getName(), next.getComponent().getClassName());

		NoContentError screen = start(NoContentError.class, next);
		screen.findViewById(R.id.header_left_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theMapsCompassOpensItsCalibrationScreen() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// The orientation sensor is added before the map opens, so the Mapper finds it when it is
		// created.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Mapper mapper = tourMap();

		mapper.findViewById(R.id.compass).performClick();
		CompassCal calibration = start(CompassCal.class, nextStarted(mapper));
		calibration.findViewById(R.id.header_left_button).performClick();
		assertTrue(calibration.isFinishing());
	}
}
