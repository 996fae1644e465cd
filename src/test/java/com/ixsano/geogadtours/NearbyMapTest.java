/*
 * Tests for the nearby list of stops, its map view and the map of one tour. Each test opens its
 * screen through the shared AppTest helpers, waits for the background fetches to finish, and then
 * checks rows, markers and the intents the screen starts. The taps on the map go through the
 * private tap helpers at the bottom of the file. These helpers send raw touch events to the
 * MapView, so the overlays get their hit tests as they would on a device.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The nearby list and map (TourStops) and the map of an item (Mapper). */
public class NearbyMapTest extends AppTest {

	/**
	 * Asks the adapter to build the row for the position directly, so the title can be read even
	 * when the ListView has not laid out that row.
	 */
	private static String rowTitle(TourStops stops, int position) {
		ListView list = (ListView) stops.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void nearbyListShowsNearestStopsWithTitlesAndPagesOn() {
		TourStops stops = nearby(0);
		assertEquals("Painted Steps", rowTitle(stops, 0));
		// The first page holds 20 rows. The Next item must be visible because more stops follow.
		assertEquals(20, ((ListView) stops.findViewById(R.id.list)).getAdapter().getCount());
		// the sprite arrives, is announced, and the map markers get their photos
		waitFor(() -> stops.markers.get(0).icon != null);

		TextView next = (TextView) stops.findViewById(R.id.menu_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// Clicking Next starts a new TourStops activity rather than refilling this one. The page
		// number travels as an extra, with 2 for the second page.
		Intent page2 = nextStarted(stops);
		assertEquals(TourStops.class.getName(), page2.getComponent().getClassName());
		assertEquals(2, page2.getIntExtra("com.ixsano.tourstops.pageNum", 0));
		TourStops second = start(TourStops.class, page2);
		// The list adapter stays null until the page's fetch has been parsed, so the header checks
		// wait for it.
		waitFor(() -> second.listAdapter != null);
		// Back is shown and Next is hidden on page 2, which here is the last page of results.
		assertEquals(View.VISIBLE, second.findViewById(R.id.menu_back).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.menu_next).getVisibility());
	}

	@Test
	public void theListComesBackFromTheStateSavedBeforeTheProcessWasStopped() {
		// The activity is built by hand rather than through the start helper, so that its
		// lifecycle can be driven step by step below.
		ActivityController<TourStops> first = Robolectric.buildActivity(TourStops.class, nearbyIntent(0)).setup();
		waitFor(() -> first.get().listAdapter != null);
		Bundle saved = new Bundle();
		// The state is saved first, and the activity is then torn down completely, as the system
		// would do when it stops the process.
		first.saveInstanceState(saved).pause().stop().destroy();
		// The new instance gets the saved bundle through setup(saved), so its first row must match
		// the one the first instance showed.
		TourStops again = Robolectric.buildActivity(TourStops.class, nearbyIntent(0)).setup(saved).get();
		waitFor(() -> again.listAdapter != null);
		assertEquals("Painted Steps", rowTitle(again, 0));
	}

	@Test
	public void rowAndMapBalloonOpenTheItem() {
		TourStops stops = nearby(1);
		ListView list = (ListView) stops.findViewById(R.id.list);
		// The first row is clicked with a null view and an id of 0, which is enough for the click
		// listener to open that row's Tour page.
		list.performItemClick(null, 0, 0);
		assertEquals(Tour.class.getName(), nextStarted(stops).getComponent().getClassName());

		// flip to the map, step to the first marker and tap its balloon
		stops.findViewById(R.id.header_right_button).performClick();
		// containerView becomes 2 once the header button has swapped the list for the map.
		waitFor(() -> stops.containerView == 2);
		// once the sprite is in, the markers are plotted again with their photos
		waitFor(() -> stops.markers.get(0).icon != null);
		stops.findViewById(R.id.up_button).performClick();
		// The map is the first child of the frame that hosts the map view.
		MapView map = (MapView) stops.frameLayout.getChildAt(0);
		// The overlay added last sits on top of the others, and that is where the marker's balloon
		// goes.
		Overlay balloon = map.getOverlays().get(map.getOverlays().size() - 1);
		assertTrue(balloon instanceof SpotOverlay);
		// The main looper is advanced two seconds of simulated time, so delayed work posted while
		// the balloon opened has run before the taps are sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// a tap beside the balloon doesn't hold back the tap on it that follows
		tapAt(map, 0, 0);
		// The tap lands on the first marker's item, where the open balloon is, and that tap must
		// start the item's page.
		tap(map, (OverlayItem) stops.markers.get(0).items.get(0));
		assertEquals(Tour.class.getName(), nextStarted(stops).getComponent().getClassName());
	}

	@Test
	public void itemMapShowsOneMarkerPerStopAndDirections() {
		Mapper mapper = tourMap();
		// The Mapper keeps its MapView as the first child of the frame view.
		MapView map = (MapView) ((ViewGroup) mapper.findViewById(R.id.frame)).getChildAt(0);
		int stopMarkers = 0;
		for (Overlay overlay : map.getOverlays()) {
			// Only marker overlays whose kind is exactly "TourStop" are counted, so any other
			// marker on the map is left out of the count of four.
			if (overlay instanceof MarkerOverlay && "TourStop".equals(((MarkerOverlay) overlay).kind)) stopMarkers++;
		}
		assertEquals(4, stopMarkers);
		// the stops' photos arrive as one sprite and the markers are plotted again with them
		waitFor(() -> mapper.overlayItems.get(0).photo != null);

		mapper.findViewById(R.id.dirbutton).performClick();
		Intent directions = nextStarted(mapper);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		String url = directions.getDataString();
		// The start address is the stored location, written in degrees, with latitude first.
		assertTrue(url, url.contains("saddr=37.8,-122.41"));
		// the stops in tour order, the last one as the destination
		assertTrue(url, url.contains("daddr=37.8081,-122.4152+to:37.8074,-122.4178+to:37.809,-122.412+to:37.8062,-122.4105"));
	}

	@Test
	public void aFailedFetchShowsTheNetworkError() {
		ActivityController<TourStops> controller = Robolectric.buildActivity(TourStops.class, nearbyIntent(0)).create();
		// The fetch URL is changed after create() but before start(), so the page's fetch goes to
		// a path the server does not serve and fails.
		controller.get().exploreUrl = new IxsanoConstants().string2FromJNI("exploreURL").replace("exploreURL", "missingURL");
		controller.start().resume().visible();
		TourStops stops = controller.get();
		// On a failed fetch the list page finishes itself and starts NetworkError instead of
		// showing rows.
		waitFor(() -> stops.isFinishing());
		Intent error = nextStarted(stops);
		assertEquals(NetworkError.class.getName(), error.getComponent().getClassName());
		NetworkError screen = start(NetworkError.class, error);
		// The header's left button closes the error screen.
		screen.findViewById(R.id.header_left_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMapWithoutAnyIdShowsTheErrorScreen() {
		Activity from = start(Activity.class, null);
		// All three ids are -1, so there is no stop, tour or custom tour to map. The test expects
		// the Mapper to give up and start an error screen.
		Mapper.launchSimple(from, -1, -1, -1, "Map", "{\"Title\":\"x\"}");
		Mapper mapper = start(Mapper.class, nextStarted(from));
		assertTrue(mapper.isFinishing());
		assertTrue(nextStarted(mapper).getComponent().getClassName().endsWith("Error"));
	}

	/**
	 * The marker's geo point is projected to screen pixels. The tap goes 10 px right of and below
	 * that point, inside the marker's image: a point at (100, 200) is tapped at (110, 210).
	 */
	private static void tap(MapView map, OverlayItem item) {
		Point p = map.getProjection().toPixels(item.getPoint(), null);
		tapAt(map, p.x + 10, p.y + 10);
	}

	/**
	 * A down event and an up event are sent at the same point with the same timestamps, which the
	 * map takes as a plain tap with no drag.
	 */
	private static void tapAt(MapView map, float x, float y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
