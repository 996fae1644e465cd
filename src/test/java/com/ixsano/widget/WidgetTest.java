package com.ixsano.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.AppTest;
import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.TaskStatus;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The home-screen widget: nearby stops, the new-stop notification and the settings. */
public class WidgetTest extends AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	final List<RemoteViews> shown = new ArrayList<>();
	ServiceController<TourWidget$UpdateService> widget;
	MediaStoreProvider media;

	/** The device's media store, as far as the ringtone code reads and writes it. */
	public static class MediaStoreProvider extends ContentProvider {
		final List<Uri> tables = new ArrayList<>();
		final List<ContentValues> rows = new ArrayList<>();

		/** The phone comes with a ringtone of its own. */
		@Override
		public boolean onCreate() {
			ContentValues tone = new ContentValues();
			tone.put(MediaStore.MediaColumns.TITLE, "Bell");
			tone.put(MediaStore.Audio.Media.TITLE_KEY, "bell");
			insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, tone);
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < rows.size(); i++) {
				if (!tables.get(i).equals(uri)) continue;
				Object[] row = new Object[columns.length];
				for (int j = 0; j < columns.length; j++) {
					row[j] = columns[j].startsWith("\"") ? columns[j].replace("\"", "") : columns[j].equals("_id") ? i + 1 : rows.get(i).get(columns[j]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			tables.add(uri);
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(Uri uri, String where, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

		@Override
		public String getType(Uri uri) { return null; }
	}

	/**
	 * The device's part: a media store and mounted storage; and the home screen's part, which
	 * keeps what the app pushes to its widgets.
	 */
	@Before
	public void recordWidget() {
		media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Class<?> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.internal.appwidget.IAppWidgetService");
		Object host = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			if (m.getName().equals("updateAppWidgetProvider")) shown.add((RemoteViews) a[1]);
			return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
		});
		ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", host);
	}

	@After
	public void stopWidget() {
		if (widget != null) widget.destroy();
	}

	/** The user places the widget: the provider starts its service, which gets a location fix. */
	void placeWidget() {
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(TourWidget.class, R.layout.widget_layout);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(TourWidget$UpdateService.class.getName(), start.getComponent().getClassName());
		widget = Robolectric.buildService(TourWidget$UpdateService.class, start).create().startCommand(0, 1);
		moveTo(37.8, -122.41);
	}

	/** The device gets a GPS fix at the given place. */
	void moveTo(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	View last() {
		return shown.get(shown.size() - 1).apply(app, new FrameLayout(app));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the widget to show the given stop, and returns its view. */
	View waitForStop(String title) {
		waitFor(() -> !shown.isEmpty() && title.equals(text(last(), R.id.tour)));
		return last();
	}

	/** The 10 s until the widget shows its next stop. */
	static void scroll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** The width of the stop's picture: 100 for one cut from the sprite, 32 for the placeholder. */
	static int picWidth(View v) {
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.pic)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void widgetShowsTheNearestStopsWithPictureAndScrolls() {
		placeWidget();
		View first = waitForStop("Painted Steps");
		assertEquals("0.2 mi.", text(first, R.id.distance));
		assertEquals("San Francisco, CA", text(first, R.id.city));
		assertEquals(View.GONE, first.findViewById(R.id.init_msg).getVisibility());

		// Once the stops' sprite is downloaded, the next stop shows 10 s later with its picture
		// cut from it.
		waitFor(() -> ((BackgroundTask) ReflectionHelpers.getField(widget.get(), "searchTask")).getStatus() == TaskStatus.FINISHED);
		assertTrue(new AppHelper().containsFileInDir(app, "ts100", widget.get().imageName));
		scroll();
		View second = last();
		assertEquals("Printers' Alley", text(second, R.id.tour));
		assertEquals("0.3 mi.", text(second, R.id.distance));
		assertEquals(100, picWidth(second));

		// A tap on the texts opens the stop's page link.
		second.findViewById(R.id.texts).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString(), open.getDataString().endsWith("/tourstop?tsid=9&home=t"));
	}

	@Test
	public void aNewStopRaisesOneNotificationAndAPlayedOneNone() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new AppHelper().setAutoPlay(app, true);
		placeWidget();
		waitForStop("Painted Steps");
		scroll(); // the next stop is new too, but only one notification is raised per search
		assertEquals(1, shadowOf(nm).size());
		Notification posted = shadowOf(nm).getNotification(597435653);
		assertEquals("Painted Steps", shadowOf(posted).getContentTitle());
		// It rings the ringtone the widget installed from its raw resource.
		ContentValues tone = media.rows.get(1);
		assertEquals("GeoGad Tours", tone.getAsString(MediaStore.MediaColumns.TITLE));
		assertTrue(tone.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(8567L, new File(tone.getAsString(MediaStore.MediaColumns.DATA)).length());
		assertEquals(ContentUris.withAppendedId(media.tables.get(1), 2), posted.sound);
		// Auto play opens the stop at once, playing.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("tsid=6&home=t&notify=t&play=t"));

		// Once every stop has been played, a new search raises none.
		widget.destroy();
		nm.cancelAll();
		WidgetDatabase db = new WidgetDatabase(app);
		for (int tsid = 1; tsid <= 26; tsid++) db.recordPlayed(tsid);
		shown.clear();
		placeWidget();
		View stop = waitForStop("Painted Steps");
		assertEquals(View.GONE, stop.findViewById(R.id.new_tour_ind_icon).getVisibility());
		assertEquals(100, picWidth(stop)); // from the sprite kept on disk
		assertEquals(0, shadowOf(nm).size());

		// Clearing the history in the notify settings makes them new again.
		RingtoneNotify notify = start(RingtoneNotify.class, null);
		notify.findViewById(R.id.clear_history).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.isUnplayed(6));
	}

	@Test
	public void eachSettingScreenSavesItsValueAndTheServiceUsesIt() {
		WidgetSettings settings = start(WidgetSettings.class, null);
		View screen = settings.getWindow().getDecorView();
		assertEquals("1 mi", text(screen, R.id.distance_value));

		// Notify distance: a quarter mile.
		settings.findViewById(R.id.distance_layout).performClick();
		Intent pick = nextStarted(settings);
		DistanceSetting distance = start(DistanceSetting.class, pick);
		((WheelView) distance.findViewById(R.id.wheel)).setCurrentItem(0);
		distance.findViewById(R.id.okbutton).performClick();
		shadowOf(settings).receiveResult(pick, shadowOf(distance).getResultCode(), shadowOf(distance).getResultIntent());
		assertEquals(402, new AppHelper().getPollDistance(app));
		assertEquals("0.25 mi", text(screen, R.id.distance_value));
		// Switching to km keeps the step: a quarter mile becomes half a km.
		new AppHelper().setLengthUnit(app, "km");
		assertEquals(500, new AppHelper().getPollDistance(app));
		new AppHelper().setLengthUnit(app, "mi");

		// Notifications: none.
		settings.findViewById(R.id.ringtone_layout).performClick();
		RingtoneNotify notify = start(RingtoneNotify.class, nextStarted(settings));
		((RadioButton) notify.findViewById(R.id.none)).setChecked(true);
		notify.findViewById(R.id.savebutton).performClick();
		assertEquals(4, new AppHelper().getNotifySetting(app));

		// The widget: only the stop within a quarter mile is new, and nothing is posted.
		placeWidget();
		assertEquals(View.VISIBLE, waitForStop("Painted Steps").findViewById(R.id.new_tour_ind_icon).getVisibility());
		scroll();
		assertEquals("Printers' Alley", text(last(), R.id.tour)); // 415 m away
		assertEquals(View.GONE, last().findViewById(R.id.new_tour_ind_icon).getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// Poll time: from an hour to 15 minutes, which the running widget takes up at once.
		assertEquals("1 hour", text(screen, R.id.poll_time));
		settings.findViewById(R.id.poll_layout).performClick();
		pick = nextStarted(settings);
		PollSetting poll = start(PollSetting.class, pick);
		((WheelView) poll.findViewById(R.id.wheel)).setCurrentItem(0);
		poll.findViewById(R.id.okbutton).performClick();
		shadowOf(settings).receiveResult(pick, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());
		assertEquals(15, new AppHelper().getPollTime(app));
		assertEquals("15 minutes", text(screen, R.id.poll_time));
		int searches = server.requests("exploreURL").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		// the device has moved to the breakwater: the poll searches and shows the stops there
		moveTo(37.8086, -122.44);
		waitFor(() -> server.requests("exploreURL").size() > searches);
		assertEquals("37808600", server.requests("exploreURL").get(searches).get("lat"));
		waitForStop("Wave Organ Rocks");
	}
}
