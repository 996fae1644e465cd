/*
 * Shows a logged-out confirmation screen. onCreate clears the stored session through AppHelper
 * before setting up the header and message, and the options menu is updated through AppHelper both
 * when it is created and before each display. Each onResume posts LogoutFinishRunnable to run two
 * seconds later.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LogoutPage extends Activity {
	private final AppHelper helper = new AppHelper();
	Menu menu = null;
	Button headerLeftButton = null;
	TextView headerLabel = null;
	
	private void setupViews() {
		headerLeftButton = (Button) findViewById(R.id.header_left_button);
		headerLeftButton.setVisibility(View.VISIBLE);
		headerLeftButton.setOnClickListener(new LogoutCloseClickListener(this));
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText("Logged Out");
		TextView messageView = (TextView)findViewById(R.id.message);
		messageView.setText(R.string.logout_success_message);
	}
	
	static void launch(Activity activ) {
		Intent page = new Intent(activ, LogoutPage.class);
		activ.startActivity(page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);
		// Runs before the views and menu are set up, so both see the session already cleared.
		helper.clearSession(getApplicationContext());
		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		helper.handleMenuItem(this, menu, item);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Updated before each menu display so the login items follow the current session state.
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume, so leaving and returning schedules the runnable again with a
		// fresh 2000 ms delay.
		new Handler().postDelayed(new LogoutFinishRunnable(this), 2000);
	}
}
