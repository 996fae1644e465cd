/*
 * Tests business pages and deals by starting each page with the intent the app's own launch
 * methods produce. That intent comes either from the application's shadow or from a bare caller
 * activity. The test then waits for the server's data to fill the page's title. Each test follows
 * a page to the next one through the intent it starts, including the coupon, the favourites list,
 * the login prompt and the error page.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.Consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Business pages, deals, coupons and favourite deals. */
public class DealsTest extends AppTest {

	private static Application app() {
		// Each test gets a fresh application, so it is fetched each time instead of being stored.
		return RuntimeEnvironment.getApplication();
	}

	/** The intent that a launcher called from the application context starts. */
	private static Intent launched(Runnable launcher) {
		// The launcher starts its activity from the application context, so the intent is recorded
		// on the application's shadow.
		launcher.run();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The intent that a launcher called from an activity starts. */
	private static Intent launchedFrom(Consumer<Activity> launcher) {
		// A bare activity is the caller, so the intent it records is the launcher's alone.
		Activity caller = start(Activity.class, null);
		launcher.accept(caller);
		return nextStarted(caller);
	}

	private static Deal openDeal(int dealId, int bizPageId, int bannerId, int campId, String title) {
		Deal deal = start(Deal.class, launched(() -> Deal.launch(app(), dealId, bizPageId, bannerId, campId, null, null)));
		// The deal loads from the server in the background, so the title shows only once that load
		// lands.
		waitFor(() -> title.equals(text(deal, R.id.title)));
		return deal;
	}

	@Test
	public void bizPageShowsTheServersPageAndADealRowOpensTheDeal() {
		// Telephony is reported so the phone button can start its dial intent; the test then
		// checks it for the page's number.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		BizPage page = start(BizPage.class, launchedFrom(caller -> BizPage.startBizPage(caller, 1, -1, 11, null)));
		waitFor(() -> "Bayside Cafe".equals(text(page, R.id.title)));
		page.findViewById(R.id.phone_button).performClick();
		assertEquals("tel:4155550102", nextStarted(page).getData().toString());
		// The server must record a visible-ad report for biz page 1.
		waitFor(() -> server.adReports().stream().anyMatch(m -> "reportAdVisibleURL".equals(m.get("_key")) && "1".equals(m.get("bizpageid"))));
		LinearLayout deals = (LinearLayout) page.findViewById(R.id.deallist);
		// Deal rows are tagged with their deal id as a string.
		View row = deals.findViewWithTag("1");
		assertEquals("Free pastry with any coffee", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The expired deal is not listed
		assertNull(deals.findViewWithTag("2"));

		row.performClick();
		Intent deal = nextStarted(page);
		assertEquals(Deal.class.getName(), deal.getComponent().getClassName());
		assertEquals(1, deal.getIntExtra("com.ixsano.deal.dealid", -1));
		assertEquals(1, deal.getIntExtra("com.ixsano.deal.bizpageid", -1));
	}

	@Test
	public void theCouponShowsTheDealsBarcode() {
		Deal deal = openDeal(1, 1, 1, 11, "Free pastry with any coffee");
		deal.findViewById(R.id.coupon_button).performClick();
		ShowCoupon coupon = start(ShowCoupon.class, nextStarted(deal));
		assertEquals("BAYSIDE-PASTRY", text(coupon, R.id.barcode));
		assertEquals("CODE_128", text(coupon, R.id.barcode_type));
		coupon.findViewById(R.id.header_left_button).performClick();
		assertTrue(coupon.isFinishing());
	}

	@Test
	public void aFavouriteDealShowsInMyFavouriteDealsAndRemovingItTakesItOut() {
		// The saved session lets the favourite go to the server instead of prompting for a login.
		logIn();
		Deal deal = openDeal(3, 2, 2, 12, "10% off city history books");
		deal.findViewById(R.id.fav_button).performClick();
		waitFor(() -> "Added to your favorites".equals(ShadowToast.getTextOfLatestToast()));

		MyFaveDeal.launch(deal);
		MyFaveDeal faves = start(MyFaveDeal.class, nextStarted(deal));
		ListView list = (ListView) faves.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("10% off city history books", ((TextView) row.findViewById(R.id.title)).getText().toString());

		// Checking the row and confirming the removal closes the list, which then starts a fresh
		// one; that new list shows the empty message.
		row.findViewById(R.id.checkbox).performClick();
		faves.findViewById(R.id.remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(faves::isFinishing);
		MyFaveDeal after = start(MyFaveDeal.class, nextStarted(faves));
		waitFor(() -> "No matching deals.".equals(text(after, R.id.message1)));
	}

	@Test
	public void withoutASessionAddingAFavouriteAsksToLogIn() {
		Deal deal = openDeal(1, 1, 1, 11, "Free pastry with any coffee");
		deal.findViewById(R.id.fav_button).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log in to add to favorites", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the start posted by the dialog's button takes place.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginCall.class.getName(), nextStarted(deal).getComponent().getClassName());
	}

	@Test
	public void aDealFromTheArViewStartsInANewTaskAndAnUnknownDealIsAProblem() {
		// An id the server does not know. Because the launch comes from the application context,
		// the intent must carry FLAG_ACTIVITY_NEW_TASK.
		Intent intent = launched(() -> Deal.launch(app(), 999, -1, -1, -1, null, null));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Deal deal = start(Deal.class, intent);
		waitFor(deal::isFinishing);
		assertEquals(NetworkError.class.getName(), nextStarted(deal).getComponent().getClassName());
	}
}
