/*
 * Opens the AR view the way a user reaches it and checks that it shows cards and that tapping a
 * card opens it. The test fakes the device first: an accelerometer, a magnetic sensor, a camera
 * and a GL ES configuration. It then goes from the nearby list to its map and takes the camera
 * button's intent into HoldMeUp. cameraSurfaceUp raises the camera surface, after which the test
 * waits for the renderer's stop and deal cards. tapCard aims the fake sensors at one card and
 * draws a frame on the proxy GL from deviceGl, which records the matrices and viewport. It then
 * projects the card's centre to the screen and touches there, and the intent started next shows
 * which card opened.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixsano.map.ArRenderer;
import com.ixsano.map.VenueData;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The AR camera view: nearby items and deals as cards; a tap on a card opens it. */
public class ArTest extends AppTest {
	/**
	 * Surface size used in three places: surfaceChanged, onSurfaceChanged, and the check that a
	 * projected point falls on screen.
	 */
	static final int W = 320, H = 470;
	/**
	 * Counts taps so that each touch gets an event time one second later than the one before.
	 */
	static int taps = 0;

	@Test
	public void cardsForTheNearbyItemsAndATapOpensOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// ShadowSensor instances, so the test can send readings to any listener registered for
		// them.
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(gravity);
		sensors.addSensor(compass);

		// The device has a camera and GL ES; on the nearby stops' map the camera button shows.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ConfigurationInfo gles = new ConfigurationInfo();
		// The device configuration reports GL ES major version 2 in the upper 16 bits.
		gles.reqGlEsVersion = 0x00020000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
		TourStops stops = nearby(0);
		// The right header button switches the list to its map, and the wait holds until
		// containerView reads 2.
		stops.findViewById(R.id.header_right_button).performClick();
		waitFor(() -> stops.containerView == 2);
		stops.findViewById(R.id.header_camera_button).performClick();
		Intent open = nextStarted(stops);
		// The camera button's intent carries the nearby stops as JSON, and the length of its
		// Results array is the number of stop cards expected.
		int items = new JSONObject(open.getStringExtra("com.ixsano.holdmeup.extra_info")).getJSONObject("NearbyTourStops").getJSONArray("Results").length();
		HoldMeUp ar = start(HoldMeUp.class, open);

		cameraSurfaceUp(ar);
		// The image tasks are private, so they are read by reflection; the wait lasts until both
		// report FINISHED.
		waitFor(() -> ar.dealInfo != null && finished(ar, "imageTask") && finished(ar, "dealImageTask"));
		waitFor(() -> renderer(ar).nearbyDeals.size() > 0);
		ArRenderer renderer = renderer(ar);
		int deals = new JSONObject(ar.dealInfo).getJSONArray("Results").length();
		// nearbyTours holds the stop cards and the deal cards together, so 3 stops and 2 deals
		// give 5.
		assertEquals(items + deals, renderer.nearbyTours.size());

		// The device points its camera at the nearest stop's card, then at a deal's, and taps.
		VenueData stop = (VenueData) renderer.nearbyTours.get(0);
		tapCard(ar, renderer, gravity, compass, sensors, stop);
		Intent opened = nextStarted(ar);
		assertEquals(TourStop.class.getName(), opened.getComponent().getClassName());
		assertEquals(stop.tourStopId, opened.getIntExtra("com.ixsano.tourstop.tsID", -1));

		VenueData deal = (VenueData) renderer.nearbyDeals.get(0);
		// A deal card keeps its expiry line once the cards are spread apart.
		assertEquals(new JSONObject(ar.dealInfo).getJSONArray("Results").getJSONObject(0).getString("Expire"),
				ReflectionHelpers.getField(deal.card, "expiresText"));
		tapCard(ar, renderer, gravity, compass, sensors, deal);
		// The deal is started through the application rather than the AR activity, so its intent
		// is read from the application's shadow.
		opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Deal.class.getName(), opened.getComponent().getClassName());
		assertEquals(deal.dealId, opened.getIntExtra("com.ixsano.deal.dealid", -1));

		// With no items nearby the view comes up with the deals alone.
		open.putExtra("com.ixsano.holdmeup.extra_info", "{\"NearbyTourStops\":{\"Results\":[]}}");
		HoldMeUp empty = start(HoldMeUp.class, open);
		cameraSurfaceUp(empty);
		waitFor(() -> renderer(empty) != null && renderer(empty).nearbyDeals.size() > 0);
		// With no stops, every card in nearbyTours is a deal.
		assertEquals(renderer(empty).nearbyDeals.size(), renderer(empty).nearbyTours.size());
	}

	/** The device's part: the camera surface comes up. */
	static void cameraSurfaceUp(HoldMeUp ar) {
		// Each callback gets surfaceCreated before surfaceChanged at W×H, which is the order the
		// system uses when a surface appears.
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(ar.mapView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : surface.getCallbacks()) {
			c.surfaceCreated(surface);
			c.surfaceChanged(surface, 0, W, H);
		}
	}

	static boolean finished(HoldMeUp ar, String task) {
		// The field stays null until the activity creates the task, so the check is false before
		// that.
		BackgroundTask t = ReflectionHelpers.getField(ar, task);
		return t != null && t.getStatus() == TaskStatus.FINISHED;
	}

	static ArRenderer renderer(HoldMeUp ar) {
		// The renderer is null until the surface is up, which is why the empty case checks for
		// null first.
		return ReflectionHelpers.getField(ar, "renderer");
	}

	/**
	 * The device turns its camera towards the card (sensor readings), the renderer draws a frame on
	 * the device's GL, and the user taps where the card's centre shows on the screen.
	 */
	static void tapCard(HoldMeUp ar, ArRenderer renderer, Sensor gravity, Sensor compass, ShadowSensorManager sensors, VenueData card) {
		// Builds the camera frame in world axes (east, north, up): f is the view direction for the
		// card's bearing and pitch, r is its right and u is r × f. For bearing 90 and pitch 0 this
		// gives f = (1,0,0), r = (0,-1,0) and u = (0,0,1).
		double b = Math.toRadians(card.bearing), p = Math.toRadians(card.pitch);
		float[] f = {(float) (Math.cos(p) * Math.sin(b)), (float) (Math.cos(p) * Math.cos(b)), (float) -Math.sin(p)};
		float[] r = {(float) Math.cos(b), (float) -Math.sin(b), 0};
		float[] u = {r[1] * f[2] - r[2] * f[1], r[2] * f[0] - r[0] * f[2], r[0] * f[1] - r[1] * f[0]};
		// Device axes in the world (east, north, up): x = -up of the view, y = its right, z = backwards.
		float[][] axes = {{-u[0], -u[1], -u[2]}, r, {-f[0], -f[1], -f[2]}};
		// At rest the accelerometer reads 9.81 along world up; the field points north and
		// downward.
		float[] down = {0, 0, 9.81f}, field = {0, 20, -40};
		// The same pair of readings is sent 200 times so the view's orientation settles on this
		// aim and not on the previous card's.
		for (int i = 0; i < 200; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, inDevice(axes, down)).build());
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, inDevice(axes, field)).build());
		}
		GL10 gl = deviceGl();
		// onSurfaceChanged and onDrawFrame make the GL calls whose matrices and viewport the
		// renderer reads back into its static fields, and gluProject below uses those fields.
		renderer.onSurfaceChanged(gl, W, H);
		renderer.onDrawFrame(gl);

		// The card's centre lies 12·cos p across the ground along the bearing, at height 9 −
		// 12·sin p; bearing 0 and pitch 0 give (0, 12, 9).
		double c = Math.cos(p) * 12;
		float[] win = new float[3];
		GLU.gluProject((float) (c * Math.sin(b)), (float) (c * Math.cos(b)), (float) (9 - 12 * Math.sin(p)),
				ArRenderer.modelViewMatrix, 0, ArRenderer.projectionMatrix, 0, ArRenderer.viewport, 0, win, 0);
		// GL window y counts up from the bottom while touch y counts down from the top, so a
		// window y of 100 becomes a touch at 370.
		float x = win[0], y = H - win[1];
		assertTrue("card on screen at " + x + "," + y, x > 0 && x < W && y > 0 && y < H);
		long now = SystemClock.uptimeMillis() + 1000 * ++taps;
		// The touch must be consumed, so onTouchEvent returning false fails the test.
		assertTrue(ar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
	}

	static float[] inDevice(float[][] axes, float[] world) {
		float[] v = new float[3];
		// Component i is the dot product of device axis i with the world vector; with pitch 0,
		// gravity (0,0,9.81) gives x = −9.81 and z = 0.
		for (int i = 0; i < 3; i++) v[i] = axes[i][0] * world[0] + axes[i][1] * world[1] + axes[i][2] * world[2];
		return v;
	}

	/** The device's GL as far as a frame of the renderer reads it back: matrix stacks and viewport. */
	static GL10 deviceGl() {
		Deque<float[]> modelView = new ArrayDeque<>(), projection = new ArrayDeque<>();
		modelView.push(identity());
		projection.push(identity());
		int[] viewport = new int[4];
		// The current stack is held in a one-element array so the handler lambda can switch it on
		// glMatrixMode.
		Deque<?>[] mode = {modelView};
		// The proxy implements GL11, which extends GL10, so the renderer can cast to it and call
		// glGetFloatv.
		return (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (proxy, m, a) -> {
			@SuppressWarnings("unchecked")
			Deque<float[]> stack = (Deque<float[]>) mode[0];
			float[] top = stack.peek();
			switch (m.getName()) {
				// GL_PROJECTION selects the projection stack; any other mode selects the
				// model-view stack.
				case "glMatrixMode": mode[0] = (Integer) a[0] == GL10.GL_PROJECTION ? projection : modelView; break;
				case "glLoadIdentity": Matrix.setIdentityM(top, 0); break;
				// A push saves a copy, so later changes to the new top leave the saved matrix
				// unchanged.
				case "glPushMatrix": stack.push(top.clone()); break;
				case "glPopMatrix": stack.pop(); break;
				// translateM and rotateM multiply onto the right of the top matrix, as the GL
				// calls do.
				case "glTranslatef": Matrix.translateM(top, 0, (Float) a[0], (Float) a[1], (Float) a[2]); break;
				case "glRotatef": Matrix.rotateM(top, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]); break;
				case "glFrustumf": {
					float[] fr = new float[16];
					Matrix.frustumM(fr, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
					times(top, fr);
					break;
				}
				case "glMultMatrixf":
					// Only the array overload, with its offset in a[1], is multiplied in; a buffer
					// argument leaves the top matrix unchanged.
					if (a[0] instanceof float[]) times(top, java.util.Arrays.copyOfRange((float[]) a[0], (Integer) a[1], (Integer) a[1] + 16));
					break;
				case "glViewport": for (int i = 0; i < 4; i++) viewport[i] = (Integer) a[i]; break;
				// Copies the viewport whatever pname is asked for, starting at the caller's
				// offset.
				case "glGetIntegerv": System.arraycopy(viewport, 0, (int[]) a[1], (Integer) a[2], 4); break;
				case "glGetFloatv":
					// GL_PROJECTION_MATRIX reads the projection top; any other pname reads the
					// model-view top.
					float[] src = (Integer) a[0] == GL11.GL_PROJECTION_MATRIX ? projection.peek() : modelView.peek();
					System.arraycopy(src, 0, (float[]) a[1], (Integer) a[2], 16);
					break;
				default: break;
			}
			Class<?> t = m.getReturnType();
			// Every call answers false, 0 or null depending on its return type, and null covers
			// void methods.
			return t == boolean.class ? false : t == int.class ? 0 : null;
		});
	}

	static float[] identity() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		return m;
	}

	static void times(float[] top, float[] by) {
		float[] out = new float[16];
		// The product goes through a temporary array because its output must not overlap its
		// inputs; it is then copied back into top.
		Matrix.multiplyMM(out, 0, top, 0, by, 0);
		System.arraycopy(out, 0, top, 0, 16);
	}
}
