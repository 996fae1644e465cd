package com.ixsano.widget;

import android.view.View;

/**
 * Listener called when the user clicks the exit button on the UI
 *
 */
class RingtoneNotifyExitListener implements View.OnClickListener {
	
	/** The widget setting activity */
	final RingtoneNotify activity;
	
	/**
	 * Ctor
	 * @param activity The widget setting activity
	 */
	RingtoneNotifyExitListener(final RingtoneNotify activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Leaves without saving anything or setting a result.
		activity.finish();
	}
}
