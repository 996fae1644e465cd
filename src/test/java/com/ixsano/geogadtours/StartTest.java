/*
 * Tests for the start screen, the Explore home screen, its options menu and the network error
 * screen. The Ixsano start screen either gets a GPS fix, runs past its wait, or has no provider.
 * It then goes to Explore or to picking a place on the map, and it stores the chosen location
 * through AppHelper. The tests drive the location provider and network state through Robolectric
 * shadows before starting the activity. They then read the activity started next.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Properties;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;

import com.google.android.maps.GeoPoint;

/** The start, the home screen, the options menu and the error screens. */
public class StartTest extends AppTest {

	private static ShadowLocationManager device() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
	}

	/**
	 * Returns null when the activity started nothing, so callers can compare against the expected
	 * class name without a null check.
	 */
	private static String started(android.app.Activity activity) {
		Intent intent = nextStarted(activity);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startWithFixOpensExplore() {
		// The provider is enabled before start, so the start screen waits for a fix instead of
		// going straight to the map.
		device().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Ixsano ixsano = start(Ixsano.class, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.7952);
		fix.setLongitude(-122.4068);
		device().simulateLocation(fix);
		waitFor(ixsano::isFinishing);
		assertEquals(Explore.class.getName(), started(ixsano));
		// The fix in degrees is stored in millionths of a degree: 37.7952 becomes 37795200.
		assertEquals(37795200, new AppHelper().getLat(ixsano));
	}

	@Test
	public void noFixWithinTheWaitGoesToPickingOnMap() {
		device().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Ixsano ixsano = start(Ixsano.class, null);
		// The timeout is not counted until the loader runnable is posted on its handler.
		waitFor(() -> ixsano.loaderHandler.hasCallbacks(ixsano.loaderRunnable));
		// Moving the clock one second past the poll interval lets the wait run out without any fix
		// arriving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ixsano.pollInterval + 1000));
		waitFor(ixsano::isFinishing);
		assertEquals(GetLatLngFromMap.class.getName(), started(ixsano));
	}

	@Test
	public void noProviderPicksPlaceOnMapThenGoesOn() {
		// Without a provider, the start screen opens the map picker and finishes at once, without
		// waiting.
		device().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Ixsano ixsano = start(Ixsano.class, null);
		Intent pick = nextStarted(ixsano);
		assertEquals(GetLatLngFromMap.class.getName(), pick.getComponent().getClassName());
		assertTrue(ixsano.isFinishing());

		GetLatLngFromMap map = start(GetLatLngFromMap.class, pick);
		waitFor(() -> map.mapView != null);
		// The map center when the header button is pressed becomes the stored location, and the
		// location is marked as coming from the map.
		map.mapView.getController().setCenter(new GeoPoint(37802400, -122405800));
		map.findViewById(R.id.header_right_button).performClick();
		assertEquals(Explore.class.getName(), started(map));
		assertEquals(37802400, new AppHelper().getLat(map));
		assertEquals(-122405800, new AppHelper().getLng(map));
		assertTrue(new AppHelper().isFromMap(map));
	}

	@Test
	public void exploreButtonsOpenTheirScreens() {
		Explore explore = start(Explore.class, null);
		int[] buttons = {R.id.tourstops_button, R.id.tours_button, R.id.search_button, R.id.location_button,
				R.id.prefsbutton, R.id.account_button, R.id.random_button};
		// The screens are matched to the buttons by index. Both list buttons open TourStops.
		Class<?>[] screens = {TourStops.class, TourStops.class, GetSearch.class, Ixsano.class,
				MyPrefs.class, Account.class, RandomizeTS.class};
		for (int i = 0; i < buttons.length; i++) {
			explore.findViewById(buttons[i]).performClick();
			Intent intent = nextStarted(explore);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The first two buttons differ only in displayType, which equals their index: 0 for
			// stops and 1 for tours.
			if (i < 2)
				assertEquals(i, intent.getIntExtra("com.ixsano.tourstops.displayType", -1));
		}
		explore.findViewById(R.id.header_left_button).performClick();
		assertTrue(explore.isFinishing());
	}

	@Test
	public void randomStopOpensANearbyStopPage() {
		RandomizeTS random = start(RandomizeTS.class, null);
		waitFor(random::isFinishing);
		Intent page = nextStarted(random);
		assertEquals(TourStop.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getIntExtra("com.ixsano.tourstop.tsID", -1) > 0);
	}

	@Test
	public void menuFollowsLoginAndOpensItsScreens() {
		Explore explore = start(Explore.class, null);
		Menu menu = new RoboMenu(explore);
		explore.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_login_info));
		assertNull(menu.findItem(R.id.menu_logout_info));
		explore.onMenuItemSelected(0, menu.findItem(R.id.menu_search_info));
		assertEquals(GetSearch.class.getName(), started(explore));
		explore.onMenuItemSelected(0, menu.findItem(R.id.menu_location_info));
		assertEquals(Ixsano.class.getName(), started(explore));

		PrefsManager prefs = PrefsManager.getInstance();
		Properties props = prefs.loadPrefs(explore);
		// Storing a CustomerID marks the user as logged in. onPrepareOptionsMenu then swaps the
		// login item for the logout one.
		props.setProperty("CustomerID", "7");
		prefs.savePrefs(explore, props);
		explore.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menu_login_info));
		explore.onMenuItemSelected(0, menu.findItem(R.id.menu_logout_info));
		assertEquals(LogoutPage.class.getName(), started(explore));
	}

	@Test
	public void failedNetworkCheckShowsErrorScreen() {
		// With no active network, the start screen's network check fails and it opens the Error
		// screen.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Ixsano ixsano = start(Ixsano.class, null);
		waitFor(ixsano::isFinishing);
		Intent intent = nextStarted(ixsano);
		assertEquals(Error.class.getName(), intent.getComponent().getClassName());
		Error error = start(Error.class, intent);
		// The error screen shows the no-network text.
		assertEquals(error.getString(R.string.no_network_connection_text),
				((TextView) error.findViewById(R.id.error_message)).getText().toString());
		error.findViewById(R.id.header_left_button).performClick();
		assertTrue(error.isFinishing());
	}
}
