/*
 * Tests for the tour, custom tour and tour stop pages, and for the ads blocks on those pages. Most
 * tests log in, open a page with the open helper, and check its labels and buttons. They then
 * follow a button to the activity it starts, or wait for the server to record what the page sent.
 * The server is reset before each test, and the tests read its records of purchases, favourites,
 * shares and ad reports.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixsano.geogadtours.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tour, custom tour and tour stop pages, and the ads block. */
public class PagesTest extends AppTest {

	@Before
	public void freshServer() {
		// A purchase, favourite or report recorded by an earlier test would otherwise change what
		// these pages show or what they find on the server.
		server.reset();
	}

	/**
	 * Checks for VISIBLE only, so a view that is INVISIBLE counts as hidden just as a GONE one
	 * does.
	 */
	private static boolean shown(Activity act, int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tourPageShowsTheTourAndOpensItsStops() {
		logIn();
		// The three ids are stop, custom tour and tour. The -1 values mark the kinds that are not
		// used, so this opens tour 1.
		Tour tour = open(Tour.class, -1, -1, 1);
		assertEquals("Harbor Walk", text(tour, R.id.title));
		assertEquals("Mara Quill", text(tour, R.id.author));
		assertEquals("FREE", text(tour, R.id.price));
		// A free tour that is logged in offers Play and hides Buy.
		assertTrue(shown(tour, R.id.play_button) && !shown(tour, R.id.buy_button));
		// four stop rows, each after a divider
		LinearLayout list = (LinearLayout) tour.findViewById(R.id.list);
		// Stop k sits at child 2k+1, after its divider. Child 3 is therefore the second stop.
		assertEquals(8, list.getChildCount());
		assertEquals("Net Menders' Row", ((TextView) list.getChildAt(3).findViewById(R.id.title)).getText().toString());
		// the stops' pictures arrive as one sprite of all four stops and replace the blank ones
		waitFor(() -> shadowOf(tour.stopImages[3].getDrawable()).getCreatedFromResId() != R.drawable.blankscreen100);
		list.getChildAt(3).performClick();
		Intent stop = nextStarted(tour);
		assertEquals(TourStop.class.getName(), stop.getComponent().getClassName());
		// The stop page receives the id of the stop that was clicked, 2 here.
		assertEquals(2, stop.getIntExtra("com.ixsano.tourstop.tsID", 0));

		tour.findViewById(R.id.play_button).performClick();
		Intent player = nextStarted(tour);
		assertEquals(IxsanoMediaPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("com.ixsano.tourstop.tID", 0));
		// The player is told that the tour is bought, which for a free tour means it may play it
		// in full.
		assertTrue(player.getBooleanExtra("com.ixsano.tourstop.boughtTour", false));
		tour.findViewById(R.id.map_button).performClick();
		assertEquals(Mapper.class.getName(), nextStarted(tour).getComponent().getClassName());
	}

	@Test
	public void paidCustomTourWithoutPurchaseOffersBuyNotPlay() {
		logIn();
		CustomTour tour = open(CustomTour.class, -1, 2, -1);
		assertEquals("Bay Views", text(tour, R.id.title));
		assertEquals("$1.99", text(tour, R.id.price));
		assertTrue(shown(tour, R.id.buy_button) && shown(tour, R.id.preview_button));
		assertTrue(!shown(tour, R.id.play_button));
		tour.findViewById(R.id.buy_button).performClick();
		// Buy starts the billing activity for a result, with request code 1, so the page can react
		// when the purchase comes back.
		org.robolectric.shadows.ShadowActivity.IntentForResult buy = shadowOf(tour).getNextStartedActivityForResult();
		assertEquals("com.torrora.googleplay.BuyPlay", buy.intent.getComponent().getClassName());
		assertEquals(1, buy.requestCode);
		// the preview plays without the purchase flag
		tour.findViewById(R.id.preview_button).performClick();
		Intent player = nextStarted(tour);
		assertEquals(2, player.getIntExtra("com.ixsano.tourstop.ctID", 0));
		assertTrue(!player.getBooleanExtra("com.ixsano.tourstop.boughtTour", true));
		// once the server holds the purchase, the page offers Play
		server.recordPurchase("demo", tour.partId);
		CustomTour bought = open(CustomTour.class, -1, 2, -1);
		assertTrue(shown(bought, R.id.play_button) && !shown(bought, R.id.buy_button));
	}

	@Test
	public void ratingATourUpdatesTheShownAverage() {
		logIn();
		CustomTour tour = open(CustomTour.class, -1, 1, -1);
		assertEquals("(6 ratings)", text(tour, R.id.ratingCount));
		((RatingBar) tour.findViewById(R.id.ratingbar)).setRating(2f);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count goes from 6 to 7 only after the server has taken the new rating and the page
		// has redrawn.
		waitFor(() -> text(tour, R.id.ratingCount).equals("(7 ratings)"));
		RatingBar bar = (RatingBar) tour.findViewById(R.id.ratingbar);
		// (4.5 * 6 + 2) / 7 = 4.14, shown to the nearest half star
		assertEquals(4.0f, bar.getRating(), 0.01f);
		// After rating, the bar becomes an indicator and cannot be changed again.
		assertTrue(bar.isIndicator());
	}

	@Test
	public void addingAStopToFavouritesPutsItInTheServersFavourites() {
		logIn();
		TourStop stop = open(TourStop.class, 3, -1, 1);
		assertEquals("Lantern Pier", text(stop, R.id.title));
		stop.findViewById(R.id.fav_button).performClick();
		waitFor(() -> "Added to your favorites".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the favourite as the kind, a colon and the stop id.
		assertEquals("stop:3", server.favourites("demo").get(0));

		stop.findViewById(R.id.share_button).performClick();
		Intent chooser = nextStarted(stop);
		// Share wraps its send intent in a chooser, and it reports the share to the server as
		// well.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		waitFor(() -> !server.sharedRecords().isEmpty());
		// The report carries the stop id as its tsid field.
		assertEquals("3", server.sharedRecords().get(0).get("tsid"));
	}

	@Test
	public void loggedOutStopPageAsksForLoginBeforeRating() {
		// Without logIn() the stop page shows Login and Preview in place of the logged-in buttons.
		TourStop stop = open(TourStop.class, 1, -1, -1);
		assertTrue(shown(stop, R.id.login_button) && shown(stop, R.id.preview_button));
		((RatingBar) stop.findViewById(R.id.ratingbar)).setRating(4f);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login intent is started from main-thread work queued by the dialog button, so the
		// looper has to run before nextStarted can see it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginCall.class.getName(), nextStarted(stop).getComponent().getClassName());
	}

	/** Whether the server got the given report for the ad (its AdID goes as bannerid). */
	private boolean reported(String key, String adId) {
		for (Map<String, String> r : server.adReports()) {
			// A report counts only when both the report kind and the ad id match.
			if (key.equals(r.get("_key")) && adId.equals(r.get("bannerid"))) return true;
		}
		return false;
	}

	@Test
	public void adsBlockShowsTheServersAdsAndReportsThem() {
		// Tour 3 is opened without logging in, since the ads do not depend on a login.
		Tour tour = open(Tour.class, -1, -1, 3);
		AdView top = (AdView) tour.findViewById(R.id.topad);
		waitFor(() -> top.getChildCount() > 0);
		// three ads near here for the top zone, nearest first, flipped in turn
		ViewFlipper flipper = (ViewFlipper) top.getChildAt(0);
		assertEquals(3, flipper.getChildCount());
		assertEquals("Lantern Street Bookshop", ((TextView) flipper.getChildAt(0).findViewById(R.id.headline)).getText().toString());
		// Ad 2 is the first ad in the flipper, the one the click below opens. Its visible report
		// is sent while it is shown.
		waitFor(() -> reported("reportAdVisibleURL", "2"));
		// an image ad's picture is downloaded into its box
		waitFor(() -> ((ImageView) flipper.getChildAt(1).findViewById(R.id.icon)).getDrawable() != null);

		flipper.getChildAt(0).performClick();
		// A click on an ad opens the business page for that ad and reports the click.
		assertEquals(BizPage.class.getName(), nextStarted(tour).getComponent().getClassName());
		waitFor(() -> reported("reportAdClickURL", "2"));
	}

	@Test
	public void withoutServerAdsTheTopBlockShowsTheHouseBanner() {
		// far from every ad: the server has none, the banner stand-in never fills
		new AppHelper().saveLocation(RuntimeEnvironment.getApplication(), 40000000, -100000000, 0f, true, false, false, null);
		Tour tour = open(Tour.class, -1, -1, 1);
		AdView top = (AdView) tour.findViewById(R.id.topad);
		waitFor(() -> top.getChildCount() > 0);
		top.getChildAt(0).performClick();
		Intent browser = nextStarted(tour);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The house banner opens the advertising page of the server in a browser.
		assertTrue(browser.getDataString().endsWith("/advertiseIxsanoURL"));
		// With no server ads, the middle block gets no views at all.
		assertEquals(0, ((AdView) tour.findViewById(R.id.middlead)).getChildCount());
	}
}
