/*
 * Drives the Twitter share flow end to end under Robolectric. The share button on a tour page
 * yields a chooser, and the test sends the shared intent to TwitterCheck, which moves on to
 * GetAccessToken. An HTTP request to the test server answers that activity's sign-in page with a
 * redirect carrying the verifier, and the test hands that redirect to the WebView client. A good
 * verifier leads to TweetSender and a posted tweet, and a bad one to an error dialog. The server
 * is reset before each test, so tweets from earlier tests never count.
 */
package com.ixsano.geogadtours.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.AppTest;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.Tour;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing to Twitter (TwitterCheck, GetAccessToken, TweetSender) against the stand-in server. */
public class TwitterTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by signInPage, so tests can read the shared text only after calling it.
	 */
	private Intent share;

	@Before
	public void freshServer() {
		server.reset();
	}

	/** Shares tour 1 from its page, picks the app's Twitter target in the chooser, and reaches the sign-in page. */
	private GetAccessToken signInPage() {
		Tour tour = open(Tour.class, -1, -1, 1);
		tour.findViewById(R.id.share_button).performClick();
		Intent chooser = nextStarted(tour);
		share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		ResolveInfo target = null;
		// The last matching activity wins; if none matches, target stays null and the next line
		// fails the test.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(share, 0)) {
			if (r.activityInfo.name.equals(TwitterCheck.class.getName())) target = r;
		}
		// An explicit class makes the intent go straight to TwitterCheck instead of back through
		// the chooser.
		share.setClassName(app, target.activityInfo.name);
		TwitterCheck check = start(TwitterCheck.class, share);
		// Waits until TwitterCheck has asked for GetAccessToken, then runs that activity with the
		// recorded intent.
		return start(GetAccessToken.class, waitForStarted(check, GetAccessToken.class));
	}

	/** The user's part on the sign-in page: Allow, which sends the browser back with the verifier. */
	private static String allow(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page + "&decision=allow").openConnection();
		// With redirects off, the 302 and its Location header stay visible instead of being
		// followed.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void sharingATourPostsItsTextAndSavesTheToken() throws Exception {
		GetAccessToken page = signInPage();
		String back = allow(shadowOf(page.webView).getLastLoadedUrl());
		// Plays the part of the browser loading the callback URL, which is what GetAccessToken
		// watches for.
		shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, back, null);
		Intent send = waitForStarted(page, TweetSender.class);
		TweetSender sender = start(TweetSender.class, send);
		// TweetSender finishes itself only once the post is done, so this marks the end of the
		// upload.
		waitFor(() -> sender.isFinishing());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Harbor Walk"));
		// Index 0 is this test's tweet because the server was reset before the test.
		Map<String, String> tweet = server.tweets().get(0);
		assertEquals(text, tweet.get("text"));
		assertEquals(app.getString(R.string.tweet_sent), ShadowToast.getTextOfLatestToast());
		Map<String, String> saved = new AppHelper().getTwitterCredentials(app);
		// Both token and secret must be non-empty, showing the access-token exchange was stored.
		assertTrue(saved.get("Token").length() > 0 && saved.get("Secret").length() > 0);
	}

	@Test
	public void anErrorStatusShowsTheCodesMessageForIt() throws Exception {
		GetAccessToken page = signInPage();
		String back = allow(shadowOf(page.webView).getLastLoadedUrl());
		// a verifier that the server did not give: it answers 401
		shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, back.replaceAll("oauth_verifier=\\w+", "oauth_verifier=bad"), null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is chosen by HTTP status, so a 401 gives the tweet_returned_error_401
		// text.
		assertEquals(app.getString(R.string.tweet_returned_error_401), shadowOf(d).getTitle().toString());
		assertTrue(server.tweets().isEmpty());
	}
}
