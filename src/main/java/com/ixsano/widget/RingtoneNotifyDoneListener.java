package com.ixsano.widget;

import android.view.View;

/**
 * Listener class for done button on the UI
 *
 */
class RingtoneNotifyDoneListener implements View.OnClickListener {
	
	/** The widget setting activity */
	final RingtoneNotify activity;
	
	/**
	 * Ctor
	 * @param activity The widget setting activity
	 */
	RingtoneNotifyDoneListener(final RingtoneNotify activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Closes without saving; the chosen radio buttons are not stored.
		activity.finish();
	}
}
