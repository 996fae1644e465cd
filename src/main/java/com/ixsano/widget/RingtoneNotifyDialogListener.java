package com.ixsano.widget;

import android.view.View;

/** Listener class for reset button on the UI */
class RingtoneNotifyDialogListener implements View.OnClickListener {
	
	/** The widget setting activity */
	final RingtoneNotify activity;
	
	/**
	 * Ctor
	 * @param activity The widget setting activity
	 */
	RingtoneNotifyDialogListener(final RingtoneNotify activity) {
		this.activity = activity;
	}

	
	/**
	 * Id 1 must match the id the activity handles when it creates this dialog.
	 */
	@Override
	public void onClick(View v) {
		//Show the confirmation dialog
		activity.showDialog(1);
	}
}
