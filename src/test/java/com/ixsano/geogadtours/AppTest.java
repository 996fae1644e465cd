package com.ixsano.geogadtours;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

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
		sign(RuntimeEnvironment.getApplication());
	}

	/** Signs the installed app, as an installed app is (AppHelper.getMapId reads the signatures). */
	static void sign(Application app) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1 }) };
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

	/** Runs the main looper until the activity starts another one, and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		return waitForStarted(activity, null);
	}

	/** Runs the main looper until the activity starts one of the given class (others it starts are passed over). */
	protected static Intent waitForStarted(Activity activity, Class<? extends Activity> type) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(activity)) != null
				&& (type == null || next[0].getComponent().getClassName().equals(type.getName())));
		return next[0];
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs the server's ready account in with its ready session, as LoginCall saves a session. */
	protected static void logIn() {
		logIn("demo-session");
	}

	/** Logs the server's ready account in with the given session, as LoginCall saves a session. */
	protected static void logIn(String sessionId) {
		Application app = RuntimeEnvironment.getApplication();
		PrefsManager pm = PrefsManager.getInstance();
		Properties prefs = pm.loadPrefs(app);
		if (prefs == null) prefs = new Properties();
		prefs.setProperty("CustomerID", "1001");
		prefs.setProperty("Nickname", "demo");
		prefs.setProperty("SessionID", sessionId);
		pm.savePrefs(app, prefs);
	}

	/** Opens a page as its callers do (Tour.launch, CustomTour.launch, TourStop.launch), and waits for its title. */
	protected static <T extends Activity> T open(Class<T> page, int tsid, int ctid, int tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
		intent.putExtra("com.ixsano.tourstop.tsID", tsid);
		intent.putExtra("com.ixsano.tourstop.ctID", ctid);
		intent.putExtra("com.ixsano.tourstop.tID", tid);
		intent.putExtra("com.ixsano.tourstop.backActivity", "Back");
		T act = start(page, intent);
		waitFor(() -> text(act, R.id.title).length() > 0);
		return act;
	}

	/** The intent of the nearby list's first page (displayType as TourStops takes it). */
	protected static Intent nearbyIntent(int displayType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourStops.class);
		intent.putExtra("com.ixsano.tourstops.displayType", displayType);
		intent.putExtra("com.ixsano.tourstops.pageNum", 1);
		return intent;
	}

	/** Opens the nearby list's first page and waits for its rows. */
	protected static TourStops nearby(int displayType) {
		TourStops stops = start(TourStops.class, nearbyIntent(displayType));
		waitFor(() -> stops.listAdapter != null);
		return stops;
	}

	/** Opens the map of tour 1 as its page does, with the server's page info. */
	protected static Mapper tourMap() {
		String tour = new AppHelper().postToUrl(new IxsanoConstants().string2FromJNI("getContentPageInfoURL"), "tid=1");
		Activity from = start(Activity.class, null);
		Mapper.launchSimple(from, -1, -1, 1, "Tour", tour);
		return start(Mapper.class, nextStarted(from));
	}
}
