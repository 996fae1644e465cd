package com.ixsano.widget;

import android.content.DialogInterface;

/**
 * Listener class for the user canceling the cancel request
 *
 */
class RingtoneNotifyDismissListener implements DialogInterface.OnClickListener {

	/** The widget setting activity */
	final RingtoneNotify activity;
	
	/**
	 * Ctor
	 * @param activity The widget setting activity
	 */
	RingtoneNotifyDismissListener(final RingtoneNotify activity) {
		super();
		this.activity = activity;
	}
	
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        // Declining only closes the dialog; the widget database is left unchanged.
	        dialog.cancel();
	    }
}
