/*
 * Tests for search by words, search by address, deep links and the in-app browser. A word search
 * saves its words in AppHelper and finishes. The test then builds the nearby list itself and
 * checks that the list's raw response and its rows agree. An address search starts a lookup
 * activity for a result, and the test passes that result back by hand. The links go through
 * IxsanoCaller, which either opens the linked page or falls back to Explore.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Deep links, search by words and by address, the in-app browser. */
public class SearchTest extends AppTest {

	@Test
	public void wordSearchReachesNearbyListWithMatchingItems() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetSearch.class)
				.putExtra("NextActivity", "TourStops").putExtra("DisplayType", 0);
		GetSearch search = start(GetSearch.class, intent);
		search.searchField.setText("clock");
		search.goButton.performClick();
		assertTrue(search.isFinishing());
		// The words are kept in the app's stored search, where the next list page reads them.
		assertEquals("clock", new AppHelper().getSearch(search));

		ActivityController<TourStops> list = Robolectric.buildActivity(TourStops.class, new Intent(search, TourStops.class)
				.putExtra("com.ixsano.tourstops.displayType", 0).putExtra("com.ixsano.tourstops.pageNum", 1)).setup();
		TourStops stops = list.get();
		waitFor(() -> stops.tourItems != null);
		// The raw response is kept in infoIxsano. Every result in it must have a title containing
		// the words, in any case.
		JSONArray results = new JSONObject(stops.infoIxsano).getJSONObject("NearbyTourStops").getJSONArray("Results");
		assertTrue(results.length() > 0);
		assertEquals(results.length(), stops.tourItems.size());
		for (int i = 0; i < results.length(); i++)
			assertTrue(results.getJSONObject(i).getString("Title").toLowerCase().contains("clock"));
		assertEquals(View.VISIBLE, stops.findViewById(R.id.list).getVisibility());

		// words that match nothing: the no-match message replaces the old rows
		GetSearch again = start(GetSearch.class, intent);
		again.searchField.setText("no such words");
		again.goButton.performClick();
		// Pausing and resuming makes the list fetch again with the new stored words.
		list.pause().resume();
		// Both values are checked because infoIxsano still holds the old response until the reload
		// ends.
		waitFor(() -> !stops.reloading && stops.infoIxsano != null);
		assertEquals(View.GONE, stops.findViewById(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, stops.findViewById(R.id.message_block).getVisibility());
		assertEquals(stops.getString(R.string.no_matching_tour_stops_label),
				((TextView) stops.findViewById(R.id.message1)).getText().toString());
	}

	@Test
	public void addressMovesStoredLocationToServersCoordinates() {
		GetSearch search = start(GetSearch.class, null);
		// The address has runs of spaces, which end up as single spaces in the stored address.
		search.addressField.setText("Signal   Road");
		search.goButton.performClick();
		Intent lookup = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(GetIxsanoData.class.getName(), lookup.getComponent().getClassName());

		GetIxsanoData data = start(GetIxsanoData.class, lookup);
		waitFor(data::isFinishing);
		// Each activity is built separately, so the lookup's result code and data are handed back
		// to the search with receiveResult.
		shadowOf(search).receiveResult(lookup, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		AppHelper helper = new AppHelper();
		// The stored coordinates are in millionths of a degree: 37802400 is 37.8024°.
		assertEquals(37802400, helper.getLat(search));
		assertEquals(-122405800, helper.getLng(search));
		assertEquals("Signal Road", helper.getAddress(search));
		// The address is also added to the list of saved addresses.
		assertTrue(helper.getAddresses(search).contains("Signal Road"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void linkToTourStopOpensItsPage() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.tours.example/tours/tourstop?tsid=3&notify=1&cb=w"));
		link.setClassName(RuntimeEnvironment.getApplication(), IxsanoCaller.class.getName());
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// A notification is posted first, so the link's notify=1 can be seen to clear it: the
		// count drops to zero.
		nm.notify(597435653, new android.app.Notification());
		IxsanoCaller caller = start(IxsanoCaller.class, link);
		Intent page = nextStarted(caller);
		assertEquals(TourStop.class.getName(), page.getComponent().getClassName());
		assertEquals(3, page.getIntExtra("com.ixsano.tourstop.tsID", -1));
		assertTrue(caller.isFinishing());
		assertEquals(0, shadowOf(nm).size());
		// The open is reported to the server, and the last record received must carry the stop id
		// from the link.
		waitFor(() -> !server.intentRecords().isEmpty());
		Map<String, String> record = server.intentRecords().get(server.intentRecords().size() - 1);
		assertEquals("3", record.get("tsid"));
	}

	@Test
	public void linkToOtherHostFallsBackToExplore() {
		// The xm. host is not the m. host the deep link path is read from, so the caller opens
		// Explore instead of the stop.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://xm.tours.example/tourstop?tsid=3"));
		IxsanoCaller caller = start(IxsanoCaller.class, link);
		assertEquals(Explore.class.getName(), nextStarted(caller).getComponent().getClassName());
	}

	@Test
	public void browserLoadsTheUrlItWasGiven() {
		String url = server.baseUrl() + "/privacyIxsanoURL";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetBrowser.class).putExtra("URLString", url);
		GetBrowser browser = start(GetBrowser.class, intent);
		// The page loads after start, so the test waits until the WebView's last loaded URL is the
		// one given.
		waitFor(() -> url.equals(shadowOf(browser.webView).getLastLoadedUrl()));
	}

	@Test
	public void browserWithoutUrlShowsDialog() {
		// There is no intent and so no URLString, and the browser shows a dialog instead of
		// loading a page.
		start(GetBrowser.class, null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
