package com.ixsano.geogadtours;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StandInServer;

/**
 * The start command: runs the app's launcher activity under Robolectric (its host here), with the
 * stand-in server up and the device location given as -Dlat/-Dlng (degrees). Without them no
 * location provider is on. It plays the device's part only: it starts each activity the app asks
 * for, lets the app run until the screen it reached stays put, then prints that screen's class and
 * visible texts and writes a screenshot to target/start-screen.png.
 * Run alone (its graphics mode makes its own sandbox), as the README says:
 * mvn -q -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false -Dlat=37.80 -Dlng=-122.41
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	/** How long the screen must stay the same, in ms of real time, to count as reached. */
	private static final long SETTLE_MS = 3000;

	private static Double degrees(String name) {
		try {
			return Double.valueOf(System.getProperty(name, "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	private static void texts(View view, List<String> out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Double lat = degrees("lat"), lng = degrees("lng");
		boolean located = lat != null && lng != null;

		// The device: the app installed (signed, as AppHelper.getMapId reads the signatures), the
		// market's billing service, its location providers, and a fix where it stands when one was given.
		AppTest.sign(app);
		stubmarket.MarketStandIn.register(app);
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		ShadowLocationManager device = shadowOf(locationManager);
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, located);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<ActivityController<? extends Activity>> running = new ArrayList<>();
		ActivityController<? extends Activity> current = launch(launcher);
		running.add(current);
		if (located) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(10f);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			device.simulateLocation(fix);
		}

		// The system: start what the app asks for, close what it finishes, until nothing changes.
		long end = System.currentTimeMillis() + 60000;
		long lastChange = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				current = launch(next);
				running.add(current);
				lastChange = System.currentTimeMillis();
				continue;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
				if (c.get().isFinishing()) {
					c.pause().stop().destroy();
					running.remove(c);
					lastChange = System.currentTimeMillis();
				}
			}
			if (!running.isEmpty())
				current = running.get(running.size() - 1);
			if (System.currentTimeMillis() - lastChange > SETTLE_MS)
				break;
		}

		if (running.isEmpty()) {
			System.out.println("The app closed: no screen is left.");
			return;
		}
		Activity screen = current.get();
		View decor = screen.getWindow().getDecorView();
		List<String> visible = new ArrayList<>();
		texts(decor, visible);
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Visible texts:");
		for (String t : visible)
			System.out.println("  " + t);

		int width = decor.getWidth(), height = decor.getHeight();
		if (width <= 0 || height <= 0) {
			width = app.getResources().getDisplayMetrics().widthPixels;
			height = app.getResources().getDisplayMetrics().heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("basedir", "."), "target/start-screen.png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
