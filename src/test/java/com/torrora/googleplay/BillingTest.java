/*
 * Tests buying a paid tour. The Buy button on a tour page launches BuyPlay for a result,
 * BillingService talks to the market registered through MarketStandIn, and dialogs end BuyPlay
 * with its result. Completed purchases are reported to the server; if the server is down, the
 * record is kept encrypted in table tablep of geogaddb, and BackupService sends it later.
 * Robolectric only records started services, so runStartedServices runs BillingService and
 * BackupService by hand while tests wait. Each test begins with a reset server, a logged-in
 * session and a freshly registered market.
 */
package com.torrora.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import java.util.Properties;

import com.ixsano.geogadtours.AppTest;
import com.ixsano.geogadtours.IxsanoMediaPlayer;
import com.ixsano.geogadtours.LoginCall;
import com.ixsano.geogadtours.PrefsManager;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.Tour;
import com.ixsano.geogadtours.backup.BackupService;
import com.ixsano.widget.WidgetDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubmarket.MarketStandIn;
import stubserver.StandInServer;

/** Buying, with BillingService and the market stand-in, and the purchase record and its backup. */
public class BillingTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MarketStandIn market;
	private Tour tour;
	private IntentForResult buy;
	/**
	 * Counts up across every service start in a test, so each startCommand gets a new id.
	 */
	private int startId;

	@Before
	public void loggedInWithTheMarket() {
		server.reset();
		// logged in as the server's ready account, as LoginCall saves a session
		logIn();
		market = MarketStandIn.register(app);
		// Clears the static market connection so BillingService does not reuse one from an earlier
		// test.
		BillingService.marketService = null;
	}

	/** Opens tour 2 (paid, TOUR_2) as its callers do, clicks Buy and starts BuyPlay with that intent. */
	private BuyPlay buyTour() {
		tour = open(Tour.class, -1, -1, 2);
		tour.findViewById(R.id.buy_button).performClick();
		// Kept so tests can read the intent that the Buy button sent.
		buy = shadowOf(tour).getNextStartedActivityForResult();
		return start(BuyPlay.class, buy.intent);
	}

	/** The device's part: runs the services that the app started (Robolectric only records them). */
	private void runStartedServices() {
		// Drains the queue until it is empty; intents for any other service are taken off and not
		// run.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			// An intent without a component gets an empty name, which matches neither service.
			String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
			if (name.equals(BillingService.class.getName())) {
				Robolectric.buildService(BillingService.class, i).create().startCommand(0, ++startId);
			} else if (name.equals(BackupService.class.getName())) {
				Robolectric.buildService(BackupService.class, i).create().startCommand(0, ++startId);
			}
		}
	}

	/** Waits for the dialog with this title, then clicks its button. */
	private void answerDialog(int title) {
		// Services are run on every poll because the dialog appears only after BillingService has
		// done its work.
		waitFor(() -> {
			runStartedServices();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Checking the title keeps the wait from clicking an earlier dialog that is still the
			// latest one.
			return d != null && d.isShowing() && app.getString(title).equals(shadowOf(d).getTitle().toString());
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's handlers run before the caller makes its assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyEndsInTheCancelledDialogAndTheTourStaysUnpaid() {
		BuyPlay play = buyTour();
		assertEquals("TOUR_2", buy.intent.getStringExtra("com.torrora.googleplay.productid"));
		// No answerPurchase call was made here, so the flow ends in the cancelled dialog.
		answerDialog(R.string.purchase_canceled_label);
		assertTrue(play.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());
		assertFalse(server.hasPurchased("demo", "TOUR_2"));
		assertTrue(server.purchases().isEmpty());
		assertEquals(View.VISIBLE, tour.findViewById(R.id.buy_button).getVisibility());
	}

	@Test
	public void withoutALoginBuyPlayOpensLoginAndClosesWithoutCrashing() {
		// Removing Nickname from the saved prefs makes the app treat the user as logged out.
		Properties prefs = PrefsManager.getInstance().loadPrefs(app);
		prefs.remove("Nickname");
		PrefsManager.getInstance().savePrefs(app, prefs);
		// Supplies the same extras a tour page would send, without going through one.
		Intent intent = new Intent(app, BuyPlay.class).putExtra("com.torrora.googleplay.tid", 2)
				.putExtra("com.torrora.googleplay.price", 2.99).putExtra("com.torrora.googleplay.productid", "TOUR_2");
		ActivityController<BuyPlay> play = Robolectric.buildActivity(BuyPlay.class, intent).setup();
		Intent login = nextStarted(play.get());
		assertEquals(LoginCall.class.getName(), login.getComponent().getClassName());
		// after login the user is back on the page, not sent to a class that does not exist
		assertNull(login.getStringExtra("com.ixsano.logincall.nextactivity"));
		assertTrue(play.get().isFinishing());
		play.destroy();
	}

	@Test
	public void aPurchaseTheMarketAnswersIsRecordedAndThePageThenPlays() {
		market.answerPurchase("tour_2");
		BuyPlay play = buyTour();
		answerDialog(R.string.purchase_completed_text);
		assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
		assertEquals("TOUR_2", shadowOf(play).getResultIntent().getStringExtra("ProductID"));
		assertTrue(server.hasPurchased("demo", "TOUR_2"));
		assertEquals("Completed", server.purchases().get(0).get("paystatus"));
		// Exactly one confirmation reaches the market for the single purchase.
		assertEquals(1, market.confirmed().size());
		// the page, opened again, offers Play, which starts the player as bought
		Tour again = start(Tour.class, tour.getIntent());
		waitFor(() -> again.findViewById(R.id.play_button).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.buy_button).getVisibility());
		again.findViewById(R.id.play_button).performClick();
		Intent player = nextStarted(again);
		assertEquals(IxsanoMediaPlayer.class.getName(), player.getComponent().getClassName());
		assertTrue(player.getBooleanExtra("com.ixsano.tourstop.boughtTour", false));
	}

	@Test
	public void aRecordThatFailsIsStoredEncryptedAndSentWhenTheServerIsBack() {
		market.answerPurchase("tour_2");
		buyTour();
		// With the server stopped, reporting the purchase fails, so the record must be kept
		// locally.
		StandInServer.stop();
		try {
			answerDialog(R.string.purchase_completed_text);
			// queryEntries gives null while the table is empty, so this waits for the row to be
			// written.
			waitFor(() -> new WidgetDatabase(app).queryEntries(null) != null);
			String[] row = new WidgetDatabase(app).queryEntries(null)[0];
			assertEquals("TOUR_2", row[5]);
			assertEquals("Completed", row[3]);
			// Reads the raw table directly: columns C and E must differ from the plain values,
			// showing they are stored encrypted.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("geogaddb").getPath(), null, 0);
			Cursor c = db.rawQuery("SELECT C, E FROM tablep", null);
			assertTrue(c.moveToFirst());
			assertNotEquals("Completed", c.getString(0));
			assertNotEquals("TOUR_2", c.getString(1));
			c.close();
			db.close();
		} finally {
			// Restarting in finally keeps the server up for later tests even if an assertion
			// fails; the field takes the new instance.
			server = StandInServer.start();
		}
		// BackupService retries until the server answers, then deletes the row and stops
		waitFor(() -> {
			// Each poll runs any BackupService start so its retries go ahead; success means the
			// server has the purchase and the local table is empty again.
			runStartedServices();
			return server.hasPurchased("demo", "TOUR_2") && new WidgetDatabase(app).queryEntries(null) == null;
		});
		assertEquals("TOUR_2", server.purchases().get(0).get("productid"));
	}
}
