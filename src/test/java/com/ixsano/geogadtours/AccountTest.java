/*
 * Robolectric tests that drive the account screens (login, new account, logout, the account hub,
 * favourites, purchases and preferences) against the test server. They check both what the screens
 * show and which requests the server recorded. freshAccounts runs before each test. The helpers
 * fill forms, click buttons, and read the next started activity or the list rows. Work that
 * finishes in the background is awaited with waitFor, which polls a condition, rather than being
 * asserted at once.
 */
package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, create an account, log out, the account hub, favourites, purchases, preferences. */
public class AccountTest extends AppTest {
	/**
	 * Reads the values a login or a saved preference leaves on the application context, such as
	 * the nickname, customer id, session id and length unit.
	 */
	private final AppHelper helper = new AppHelper();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshAccounts() {
		// Runs before every test, so request counts and favourites start from the server's reset
		// state.
		server.reset();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void goodLoginStoresSessionAndSwitchesMenuToLogOut() {
		// The nextactivity extra names the screen to open after login, and the test later expects
		// Account to be started.
		LoginCall login = start(LoginCall.class, new Intent(app, LoginCall.class).putExtra("com.ixsano.logincall.nextactivity", "Account"));
		submitLogin(login, "demo@example.com", "secret1");
		// The login answer arrives in the background, so the test polls until a nickname is stored
		// before asserting.
		waitFor(() -> helper.getNickname(app) != null);

		assertEquals("demo", helper.getNickname(app));
		assertEquals(1001, helper.getCustomerId(app));
		String sid = helper.getSessionId(app);
		assertEquals(1, server.requests("loginURL").size());
		// The options menu is built after login to check that it offers log out and not log in.
		RoboMenu menu = new RoboMenu(login);
		login.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_logout_info));
		assertNull(menu.findItem(R.id.menu_login_info));
		// After the toast, the screen the login was asked for opens.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(Account.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertNotNull(sid);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndHint() {
		LoginCall login = start(LoginCall.class, null);
		submitLogin(login, "demo@example.com", "wrong1");
		TextView error = login.findViewById(R.id.login_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);

		// The error text and the hint come from the server's answer to the wrong password.
		assertEquals("The password is not right.", error.getText().toString());
		assertEquals("the usual one", ((TextView) login.findViewById(R.id.login_hint)).getText().toString());
		assertNull(helper.getNickname(app));
	}

	@Test
	public void newAccountChecksTheFormThenReachesTheSuccessPage() {
		NewAccount page = start(NewAccount.class, new Intent(app, NewAccount.class));
		// The terms button opens the in-app browser on a URL ending in the touIxsanoURL key.
		page.findViewById(R.id.tou_button).performClick();
		Intent link = nextStarted(page);
		assertEquals(GetBrowser.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getStringExtra("URLString").endsWith("/touIxsanoURL"));
		// The password holds &, + and %, so the later check also shows that these characters reach
		// the server unchanged.
		fillNewAccount(page, "not-an-email", "newbie", "pa&ss+w%rd", "pets");
		page.findViewById(R.id.login_button).performClick();
		TextView error = page.findViewById(R.id.login_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// "not-an-email" is not empty, so the empty-email message is skipped. The email-pattern
		// message comes first, because the email checks run before the other checks.
		assertTrue(error.getText().toString().startsWith("Enter a valid email address"));
		// A form that fails validation sends no newaccountURL request.
		assertTrue(server.requests("newaccountURL").isEmpty());

		((EditText) page.findViewById(R.id.login_email)).setText("newbie@example.com");
		page.findViewById(R.id.login_button).performClick();
		// The success page is recognised by its feedback button appearing.
		waitFor(() -> page.findViewById(R.id.feedback_button) != null);
		assertEquals("Success", ((TextView) page.findViewById(R.id.header_label)).getText().toString());
		// The server kept the account under the name and the password as typed.
		assertEquals("pa&ss+w%rd", server.requests("newaccountURL").get(0).get("loginPasswd"));
		assertNotNull(server.openSession("newbie"));
	}

	@Test
	public void logOutClearsTheSession() {
		// loginAsDemo sets up the logged-in state without going through the login screen.
		loginAsDemo();
		LogoutPage page = start(LogoutPage.class, null);

		assertNull(helper.getNickname(app));
		assertNull(helper.getSessionId(app));
		// After logout the customer id reads -1 while nickname and session id read null.
		assertEquals(-1, helper.getCustomerId(app));
		assertEquals("You are logged out.", ((TextView) page.findViewById(R.id.message)).getText().toString());
		// The logout page closes by itself, so the test polls until it is finishing.
		waitFor(page::isFinishing);
	}

	@Test
	public void accountHubButtonsOpenTheirScreens() {
		loginAsDemo();
		Account hub = start(Account.class, null);
		// Each clickAndNext clicks one button and returns the class name of the activity that
		// click started.
		assertEquals(MyPurchases.class.getName(), clickAndNext(hub, R.id.purchase_button));
		assertEquals(MyFaves.class.getName(), clickAndNext(hub, R.id.faves_button));
		assertEquals(MyFaveDeal.class.getName(), clickAndNext(hub, R.id.deals_button));
		assertEquals(LogoutPage.class.getName(), clickAndNext(hub, R.id.logout_button));
		// After the four clicks the hub is finishing.
		assertTrue(hub.isFinishing());

		// A second hub checks that the header's left button closes the screen.
		Account again = start(Account.class, null);
		again.findViewById(R.id.header_left_button).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void favouritesListAndRemovalMatchTheServer() throws Exception {
		String sid = loginAsDemo();
		for (String item : new String[] {"tid=1", "tsid=3", "ctid=2"}) {
			// Adds a tour, a tour stop and a custom tour through the add2FavesURL endpoint, and
			// each one is answered with FavesOK.
			assertEquals("FavesOK", post("add2FavesURL", "cid=demo&sid=" + sid + "&" + item));
		}
		MyFaves faves = start(MyFaves.class, new Intent(app, MyFaves.class).putExtra("com.ixsano.myfaves.pageNum", 1));
		ListView list = faves.findViewById(R.id.list);
		// The list fills in the background, so the test polls until all three rows are there.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// keysOf maps each row to the server's key form, so the list order must equal the server's
		// favourites order.
		assertEquals(server.favourites("demo"), keysOf(list));
		assertEquals("Bay Views", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

		// A row opens its item.
		list.performItemClick(row(list, 1), 1, 1);
		// Row 1 is stop 3, the one added with tsid=3, so clicking it starts TourStop.
		assertEquals(TourStop.class.getName(), nextStarted(faves).getComponent().getClassName());

		// Checking the stop and removing it removes it on the server, and the list follows.
		row(list, 1).findViewById(R.id.checkbox).performClick();
		faves.findViewById(R.id.remove).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits until both the server and the reloaded list have dropped to two entries.
		waitFor(() -> server.favourites("demo").size() == 2 && list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("customtour:2", "tour:1"), server.favourites("demo"));
		assertEquals(server.favourites("demo"), keysOf(list));
	}

	@Test
	public void purchasesListTheServersRecords() {
		loginAsDemo();
		server.recordPurchase("demo", "TOUR_2");
		server.recordPurchase("demo", "TS_5");
		MyPurchases purchases = start(MyPurchases.class, new Intent(app, MyPurchases.class));
		ListView list = purchases.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// The list shows stop 5 before tour 2, and item 0 is the stop, whose title is checked
		// next.
		assertEquals(Arrays.asList("stop:5", "tour:2"), keysOf(list));
		assertEquals("Hilltop Signal Tower", ((TourStopInfo) list.getAdapter().getItem(0)).title);
		// A null view is enough here. Position 1 is tour 2, which starts Tour.
		list.performItemClick(null, 1, 1);
		assertEquals(Tour.class.getName(), nextStarted(purchases).getComponent().getClassName());
	}

	@Test
	public void savedPreferencesReachTheServer() {
		loginAsDemo();
		MyPrefs prefs = start(MyPrefs.class, null);
		// Clicks the options km, five, always and medium. The server stores them as lu=km,
		// time=long, cl=always and res=medium, so the five option is saved as time=long.
		for (int id : new int[] {R.id.km, R.id.five, R.id.always, R.id.medium}) prefs.findViewById(id).performClick();
		prefs.findViewById(R.id.savebutton).performClick();
		// The test polls on the length unit only, then checks the other three values once it has
		// arrived.
		waitFor(() -> "km".equals(server.preferences("demo").get("lu")));

		assertEquals("long", server.preferences("demo").get("time"));
		assertEquals("always", server.preferences("demo").get("cl"));
		assertEquals("medium", server.preferences("demo").get("res"));
		// The same values are also kept on the device.
		assertEquals("km", helper.getLengthUnit(app));
		assertEquals("long", helper.getGeoLocTime(app));
		waitFor(prefs::isFinishing);
	}

	@Test
	public void clearingHistoryForgetsSearchesAndAddresses() {
		helper.saveSearches(app, new ArrayList<>(Arrays.asList("lighthouse", "pier")));
		helper.saveAddresses(app, new ArrayList<>(Arrays.asList("1 Fort Road")));
		MyPrefs prefs = start(MyPrefs.class, null);
		prefs.findViewById(R.id.clear_search).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog's click before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		// Either null or an empty list counts as cleared.
		assertTrue(helper.getSearches(app) == null || helper.getSearches(app).isEmpty());
		assertTrue(helper.getAddresses(app) == null || helper.getAddresses(app).isEmpty());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void emptyLoginFieldsAreCaughtBeforeTheServer() {
		LoginCall login = start(LoginCall.class, null);
		submitLogin(login, "", "");
		// Both messages appear in field order, name and then password, and each keeps its trailing
		// newline.
		assertEquals("Enter your user name or email.\nEnter your password.\n",
				((TextView) login.findViewById(R.id.login_error)).getText().toString());
		assertTrue(server.requests("loginURL").isEmpty());
	}

	@Test
	public void passwordWithAmpersandPlusAndPercentLogsIn() throws Exception {
		// Creates the account with a percent-encoded body: %40 is @, %26 is &, %2B is + and %25 is
		// %, so the stored password is a&b+c%d.
		assertEquals("Success Verify", post("newaccountURL",
				"loginEmail=odd%40example.com&loginName=odd&loginPasswd=a%26b%2Bc%25d&loginVerPasswd=a%26b%2Bc%25d&loginHint=symbols"));
		LoginCall login = start(LoginCall.class, null);
		// The raw password is typed into the form, so the login only succeeds if the screen
		// encodes &, + and % correctly.
		submitLogin(login, "odd@example.com", "a&b+c%d");
		waitFor(() -> helper.getNickname(app) != null);
		assertEquals("odd", helper.getNickname(app));
	}

	@Test
	public void newAccountKeepsTheEmailWhenRecreated() {
		// setup runs the activity through create, start and resume, and recreate then rebuilds it
		// as a configuration change would.
		ActivityController<NewAccount> controller = Robolectric.buildActivity(NewAccount.class, new Intent(app, NewAccount.class)).setup();
		fillNewAccount(controller.get(), "kept@example.com", "kept", "secret9", "pets");
		controller.recreate();
		assertEquals("kept@example.com", ((EditText) controller.get().findViewById(R.id.login_email)).getText().toString());
		assertEquals("kept", ((EditText) controller.get().findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void preferencesStayLocalWhenLoggedOut() {
		// No loginAsDemo call comes before this screen.
		MyPrefs prefs = start(MyPrefs.class, null);
		prefs.findViewById(R.id.km).performClick();
		prefs.findViewById(R.id.savebutton).performClick();
		waitFor(prefs::isFinishing);
		assertEquals("km", helper.getLengthUnit(app));
		// Saving while logged out sends no saveMyPrefURL request and still stores the unit on the
		// device.
		assertTrue(server.requests("saveMyPrefURL").isEmpty());
	}

	@Test
	public void accountScreensSendALoggedOutUserToLoginOnce() {
		for (Class<? extends Activity> type : Arrays.asList(Account.class, MyFaves.class, MyPurchases.class, MyFaveDeal.class)) {
			Activity screen = start(type, null);
			Intent next = nextStarted(screen);
			assertEquals(LoginCall.class.getName(), next.getComponent().getClassName());
			// The extra carries the screen's simple class name, so the login can return to the
			// same screen.
			assertEquals(type.getSimpleName(), next.getStringExtra("com.ixsano.logincall.nextactivity"));
			assertTrue(screen.isFinishing());
			// starting and resuming after the redirect open no second login
			assertNull(nextStarted(screen));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The state a login leaves, for a session the server opened for the ready account. */
	private String loginAsDemo() {
		// The session the server opened is handed to logIn, which skips the login screen and any
		// loginURL request.
		String sid = server.openSession("demo");
		logIn(sid);
		return sid;
	}

	/**
	 * Fills the name and password and clicks login. Callers wait on the result, because the
	 * request's outcome arrives later.
	 */
	private static void submitLogin(LoginCall login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/**
	 * The same password fills both the password and verify fields, and the accept button is
	 * checked, so only the email, name and hint decide validation.
	 */
	private static void fillNewAccount(NewAccount page, String email, String name, String password, String hint) {
		((EditText) page.findViewById(R.id.login_email)).setText(email);
		((EditText) page.findViewById(R.id.login_username)).setText(name);
		((EditText) page.findViewById(R.id.login_password)).setText(password);
		((EditText) page.findViewById(R.id.login_verpassword)).setText(password);
		((EditText) page.findViewById(R.id.login_hint)).setText(hint);
		((RadioGroup) page.findViewById(R.id.acceptgroup)).check(R.id.accept);
	}

	private static String clickAndNext(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// If the click starts no activity, nextStarted gives null and this line throws
		// NullPointerException.
		return nextStarted(activity).getComponent().getClassName();
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a new row view, passing no view to reuse, instead of reading a
		// laid-out child of the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** The server's keys of the listed items, in list order. */
	private static List<String> keysOf(ListView list) {
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TourStopInfo item = (TourStopInfo) list.getAdapter().getItem(i);
			// Tour wins over custom tour, which wins over stop. tourId 1 gives "tour:1". tourId 0
			// with customTourId 2 gives "customtour:2". Both 0 with tourStopId 3 gives "stop:3".
			keys.add(item.tourId > 0 ? "tour:" + item.tourId
					: item.customTourId > 0 ? "customtour:" + item.customTourId : "stop:" + item.tourStopId);
		}
		return keys;
	}

	private String post(String key, String body) throws Exception {
		// Posts a form body straight to a server endpoint, without going through any screen. The
		// cast needs baseUrl to be an https URL, or it throws ClassCastException.
		HttpsURLConnection c = (HttpsURLConnection) new URL(server.baseUrl() + "/" + key).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			// The body is sent as UTF-8 bytes as given, so callers must percent-encode it
			// themselves.
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = c.getInputStream()) {
			// trim removes surrounding whitespace, so replies compare exactly with strings such as
			// FavesOK.
			return new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
