package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The screens that no job's test reaches: the no-content error and the compass calibration. */
public class ScreensTest extends AppTest {

	@Test
	public void aTourTheServerDoesNotKnowShowsTheNoContentScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tour.class);
		intent.putExtra("com.ixsano.tourstop.tID", 999);
		Tour tour = start(Tour.class, intent);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(tour)) != null);
		assertEquals(NoContentError.class.getName(), next[0].getComponent().getClassName());

		NoContentError screen = start(NoContentError.class, next[0]);
		screen.findViewById(R.id.header_left_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theMapsCompassOpensItsCalibrationScreen() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		String tour = new AppHelper().postToUrl(new IxsanoConstants().string2FromJNI("getContentPageInfoURL"), "tid=1");
		Activity from = start(Activity.class, null);
		Mapper.launchSimple(from, -1, -1, 1, "Tour", tour);
		Mapper mapper = start(Mapper.class, nextStarted(from));

		mapper.findViewById(R.id.compass).performClick();
		CompassCal calibration = start(CompassCal.class, nextStarted(mapper));
		calibration.findViewById(R.id.header_left_button).performClick();
		assertTrue(calibration.isFinishing());
	}
}
