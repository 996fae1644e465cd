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
import android.widget.TextView;

/**
 * 
 * @desc
 * Home page: nearby tour stops and tours, search, location, settings, account and a random
 * nearby stop
 *
 */
public class Explore extends Activity {

	// For identifying if we are logged in
	private final AppHelper helper = new AppHelper();

	Menu optionsMenu = null;

	// The random-stop button pulses every 3.5 s while the page is shown
	final Handler handler = new Handler();
	final Runnable animationRunnable = new AnimateRunnable(this);
	View animatedView = null;
	Animation animation = null;
	boolean animating = false;

	static void launch(Activity activity) {
		Intent intent = new Intent(activity, Explore.class);
		activity.startActivity(intent);
	}

	static void openPage(Activity activity) {
		launch(activity);
	}

	// Initialize layout contents
	private void initLayout() {

		Button leftButton = (Button) findViewById(R.id.header_left_button);
		leftButton.setOnClickListener(new ExploreFinishClickListener(this));

		TextView headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setText(R.string.explore_header_label);

		findViewById(R.id.tourstops_button).setOnClickListener(new TourStopsFirstClickListener(this));
		findViewById(R.id.tours_button).setOnClickListener(new TourStopsSecondClickListener(this));
		findViewById(R.id.search_button).setOnClickListener(new SearchClickListener(this));
		findViewById(R.id.location_button).setOnClickListener(new IxsanoClickListener(this));
		findViewById(R.id.prefsbutton).setOnClickListener(new PrefsClickListener(this));
		findViewById(R.id.account_button).setOnClickListener(new AccountClickListener2(this));
		animatedView = findViewById(R.id.random_button);
		animatedView.setOnClickListener(new RandomizeClickListener(this));
		animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	}

	/* Called when the activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore);
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		animating = true;
		new PostThread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		animating = false;
		handler.removeCallbacks(animationRunnable);
	}

	/** Set up the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**  Handle selection of menu items     */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		helper.handleMenuItem(this, optionsMenu, item);
		return super.onMenuItemSelected(featureId, item);
	}

	/** Always force a menu update when shown. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
}
