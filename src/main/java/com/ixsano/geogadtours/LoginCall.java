/*
 * Presents a login form inside a ViewAnimator and keeps its inputs, error and hint across activity
 * recreation. restoreState fills the state fields from the saved Bundle, or takes only the
 * next-activity name from the launching Intent. setupLayout then copies those fields into the
 * views once and clears them, so it must run after restoreState. The login button is wired to
 * LoginSubmitClickListener, while saveSession stores the customer ID, nickname and session ID in
 * the preferences and onLoginSuccess shows a toast and posts LaunchActivityRunnable three seconds
 * later. A NetworkCheckThread is started in onCreate and interrupted in onDestroy.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Properties;

public class LoginCall extends Activity {
	/**
	 * Keys for the saved-state Bundle; EXTRA_NEXT_ACTIVITY serves both as the Intent extra set by
	 * launchWithNext and as the Bundle key written in onSaveInstanceState.
	 */
	private static final String STATE_NAME = "com.ixsano.logincall.state_name";
	private static final String STATE_PASSWORD = "com.ixsano.logincall.state_passwd";
	private static final String STATE_ERROR = "com.ixsano.logincall.state_error";
	private static final String STATE_HINT = "com.ixsano.logincall.state_hint";
	private static final String EXTRA_NEXT_ACTIVITY = "com.ixsano.logincall.nextactivity";
	
	// session variables
	String stateName = null, statePasswd = null, stateError = null;
	/**
	 * The state fields hold restored values only until setupLayout shows them and sets them back
	 * to null; nextActivity is not cleared and is written again by each onSaveInstanceState.
	 */
	String stateHint = null, nextActivity = null;
	/**
	 * Started in onCreate and interrupted in onDestroy while still alive.
	 */
	private NetworkCheckThread loginThread = null;
    String pendingUser, pendingPassword;
	Menu optionsMenu = null;
	private TextView headerLabel = null;
	private Button headerLeftButton = null;
	private Button loginButton = null;
	private Button cancelButton = null;
	private Button newAccountButton = null;
	String pendingNote = null;
	ViewAnimator switcher = null;
	private TextView hintText;

	private TextView errorText;

	private TextView hintLabel;

	private TextView errorLabel;

	EditText usernameField;

	EditText passwordField;

	BackgroundTask loginTask;

	/**
	 * Loads the stored preferences, or starts from an empty Properties when none load, and
	 * overwrites only the three session keys, so other stored keys are kept; the ID is saved as
	 * its decimal text, for example 42 becomes "42". AppHelper's two credential-clearing calls run
	 * first.
	 */
	final void saveSession(int customerId, String nickname, String sessionId) {
		AppHelper helpme = new AppHelper();
		helpme.clearFacebookCredentials(this);
		helpme.clearTwitterCredentials(this);
		
		Properties props = null;
		PrefsManager prefsManager = PrefsManager.getInstance();
		props = prefsManager.loadPrefs(getApplicationContext());
		if (props == null) props = new Properties();
		
		props.setProperty("CustomerID", customerId+"");
		props.setProperty("Nickname", nickname);
		props.setProperty("SessionID", sessionId);
		prefsManager.savePrefs(getApplicationContext(), props);
	}
	
	static void launch(Activity activ) {
		launchWithNext(activ, null);
	}
	
	/**
	 * next may be null; restoreState then reads a null nextActivity, the same result as launch.
	 */
	public static void launchWithNext(Activity activity, String next) {
		Intent page = new Intent(activity, LoginCall.class);
		page.putExtra(EXTRA_NEXT_ACTIVITY, next);
		activity.startActivity(page);
	}
	
	/**
	 * A saved Bundle takes precedence; the Intent extras are read only when the activity starts
	 * without one, and then only for nextActivity.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			stateName = savedInstanceState.getString(STATE_NAME);
			statePasswd = savedInstanceState.getString(STATE_PASSWORD);
			stateError = savedInstanceState.getString(STATE_ERROR);
			stateHint = savedInstanceState.getString(STATE_HINT);
			nextActivity = savedInstanceState.getString(EXTRA_NEXT_ACTIVITY);
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				nextActivity = extras.containsKey(EXTRA_NEXT_ACTIVITY) ? 
						extras.getString(EXTRA_NEXT_ACTIVITY) : null;
			}
		}
	}


	/**
	 * Static entry point so code outside this class can reach the private showLoginError of a
	 * given instance.
	 */
	static void showLoginError(LoginCall loginCall, String errorMsg) {
		loginCall.showLoginError(errorMsg);
	}

	/**
	 * Fades in the label and text only when they are not already visible, so a second error just
	 * replaces the text; then focuses the label and scrolls the form to the top so the message is
	 * in view.
	 */
	private void showLoginError(String errorMsg) {
		errorText.setText(errorMsg);
		if (errorLabel.getVisibility() != View.VISIBLE) {
			Animation fadeInNow = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			errorLabel.setVisibility(View.VISIBLE);
			errorLabel.startAnimation(fadeInNow);
		}
		if (errorText.getVisibility() != View.VISIBLE) {
			Animation fadeInNow = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			errorText.setVisibility(View.VISIBLE);
			errorText.startAnimation(fadeInNow);
		}
		errorLabel.requestFocus();
		ScrollView scroller = (ScrollView)findViewById(R.id.scroll_block);
		scroller.fullScroll(View.FOCUS_UP);
	}

	private void setupLayout() {
		setContentView(R.layout.login);
		headerLeftButton = (Button) findViewById(R.id.header_left_button);		
		headerLeftButton.setVisibility(View.VISIBLE);
		headerLeftButton.setOnClickListener(new ExploreNavClickListener(this));
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText("Login");

		switcher = (ViewAnimator)findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);
		loginButton = (Button) findViewById(R.id.login_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		newAccountButton = (Button) findViewById(R.id.newaccount_button);

		usernameField = (EditText)findViewById(R.id.login_username);
		passwordField = (EditText)findViewById(R.id.login_password);
		errorText = (TextView)findViewById(R.id.login_error);
		hintText = (TextView)findViewById(R.id.login_hint);
		errorLabel = (TextView)findViewById(R.id.login_error_label);
		hintLabel = (TextView)findViewById(R.id.login_hint_label);

		// Down-focus order runs username, password, login, cancel, new account and back to
		// username.
		usernameField.setNextFocusDownId(R.id.login_password);
		passwordField.setNextFocusDownId(R.id.login_button);
		loginButton.setNextFocusDownId(R.id.cancel_button);
		cancelButton.setNextFocusDownId(R.id.newaccount_button);
		newAccountButton.setNextFocusDownId(R.id.login_username);

		// Each restored value is applied once and cleared, so a later setupLayout call would not
		// reapply it.
		if (stateName != null) {
			usernameField.setText(stateName);
			stateName = null;
		}
		if (statePasswd != null) {
			passwordField.setText(statePasswd);
			statePasswd = null;
		}
		if (stateError != null) {
			showLoginError(stateError);
			stateError = null;
		}
		if (stateHint != null) {
			showHint(stateHint);
			stateHint = null;
		}
		
		cancelButton.setOnClickListener(new ExploreNavAltClickListener(this));
		newAccountButton.setOnClickListener(new NewAccountClickListener(this));
		
		// LOGIN SUBMIT
		loginButton.setOnClickListener(new LoginSubmitClickListener(this));
		// Ends with the form child of the switcher displayed.
		showFormPage();
	}

	/**
	 * Same fade-in rule as showLoginError, without the focus and scroll.
	 */
	final void showHint(String hintThis) {
		hintText.setText(hintThis);
		if (hintLabel.getVisibility() != View.VISIBLE) {
			Animation fadeInNow = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			hintLabel.setVisibility(View.VISIBLE);
			hintLabel.startAnimation(fadeInNow);
		}
		if (hintText.getVisibility() != View.VISIBLE) {
			Animation fadeInNow = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			hintText.setVisibility(View.VISIBLE);
			hintText.startAnimation(fadeInNow);
		}
	}

	/**
	 * Switches to the form first so the error text is on the displayed child.
	 */
	final void showNetworkError() {
		showFormPage();
		showLoginError(getString(R.string.networkerror));
	}

	/**
	 * Views already GONE are left alone; the others are set GONE and given the fade-out animation.
	 */
	final void hideLoginError() {
		if (errorLabel.getVisibility() != View.GONE) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			errorLabel.setVisibility(View.GONE);
			errorLabel.startAnimation(fadeOut);
		}
		if (errorText.getVisibility() != View.GONE) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			errorText.setVisibility(View.GONE);
			errorText.startAnimation(fadeOut);
		}
	}
	
	final void hideHint() {
		if (hintLabel.getVisibility() != View.GONE) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			hintLabel.setVisibility(View.GONE);
			hintLabel.startAnimation(fadeOut);
		}
		if (hintText.getVisibility() != View.GONE) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			hintText.setVisibility(View.GONE);
			hintText.startAnimation(fadeOut);
		}
	}

	/**
	 * Moves from child 0 to child 1 only while child 0 is displayed, so repeated calls leave the
	 * form in place.
	 */
	final void showFormPage() {
		if (switcher.getDisplayedChild() < 1) switcher.showNext();
	}

	@SuppressWarnings("unused")
	final void showFirstPage() {
		if (switcher.getDisplayedChild() > 0) switcher.showNext();
	}
	
	/**
	 * The hint fades out, while the error views are hidden at once with no animation.
	 */
	public void onLoginSuccess() {
		hideHint(); 
		errorLabel.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);
		AppHelper helpme = new AppHelper();
		helpme.showCustomToast(this, R.string.login_success_message, R.drawable.ok);
		// The Handler binds to the calling thread's Looper, and LaunchActivityRunnable runs there
		// 3000 ms later.
		new Handler().postDelayed(new LaunchActivityRunnable(this), 3000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restoreState must precede setupLayout, which consumes the restored fields.
		restoreState(savedInstanceState);
		setupLayout();
		if (loginThread != null) {
			loginThread.interrupt();
		}
		loginThread = new NetworkCheckThread(this, true, "LoginCall");
		loginThread.start();
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new AppHelper().updateLoginMenu(this, menu);
		// Kept for onMenuItemSelected, which passes it to AppHelper.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loginThread != null && loginThread.isAlive()) {
			loginThread.interrupt();
		}
		if (loginTask != null && loginTask.getStatus() != TaskStatus.RUNNING) {
			loginTask.cancel(true);
		}
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		AppHelper helper = new AppHelper();
		helper.handleMenuItem(this, optionsMenu, item);		
		// After AppHelper handles the item, selecting menu_login_info also closes this activity.
		if (item.getItemId() == R.id.menu_login_info) finish();
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Empty fields are saved as empty strings; the error and hint are saved only while
		// visible, so hidden ones are not restored.
		String toSave = usernameField.getText().toString();
		if (toSave != null) outState.putString(STATE_NAME, toSave);
		toSave = passwordField.getText().toString();
		if (toSave != null) outState.putString(STATE_PASSWORD, toSave);
		if (errorText.getVisibility() == View.VISIBLE) outState.putString(STATE_ERROR, errorText.getText().toString());
		if (hintText.getVisibility() == View.VISIBLE) outState.putString(STATE_HINT, hintText.getText().toString());
		outState.putString(EXTRA_NEXT_ACTIVITY, nextActivity);
	}
}
