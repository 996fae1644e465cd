package com.ixsano.geogadtours;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/**
 * The base of the app's tests: the stand-in server runs, the device sits at the server's area,
 * and the helpers below let the app's background threads and the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final int LAT = 37800000, LNG = -122410000;
	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
		new AppHelper().saveLocation(RuntimeEnvironment.getApplication(), LAT, LNG, 0f, true, false, false, null);
		// an installed app is signed (AppHelper.getMapId reads the signatures)
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new android.content.pm.Signature[] { new android.content.pm.Signature(new byte[] { 1 }) };
	}

	/**
	 * The app's tasks hand their results to the main looper: those of this test land before it
	 * ends, not in the next test, whose application has replaced this one.
	 */
	@After
	public void finishBackgroundTasks() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("UserTask") && t.getState() == Thread.State.RUNNABLE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (its delayed posts too) until the condition holds, for 30 s at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts an activity as the system would, with the given intent (null for none). */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the given one started last, as an intent, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
