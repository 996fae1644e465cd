package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 
 * @desc
 * Error page: shows the message it is given, or a general one
 *
 */
public class Error extends Activity {

	// For identifying if we are logged in
	private final AppHelper helper = new AppHelper();

	Menu optionsMenu = null;

	/**
	 * May be called off the UI thread.
	 */
	static void showMessage(Activity activity, String message) {
		Intent intent = new Intent(activity, Error.class);
		intent.putExtra("ErrorMessage", message);
		activity.startActivity(intent);
	}

	// Initialize layout contents
	private void initLayout() {
		Button leftButton = (Button) findViewById(R.id.header_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new FinishOnClickListener(this));

		TextView headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);

		// Opened by name (goToActivity) there is no message: the general one is shown.
		String message = getIntent().getStringExtra("ErrorMessage");
		TextView errorMessage = (TextView) findViewById(R.id.error_message);
		errorMessage.setText(message != null ? message : getString(R.string.data_error_message));
	}

	/* Called when the activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errormsg);
		initLayout();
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
