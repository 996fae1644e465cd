package com.ixsano.widget;

import android.content.DialogInterface;

/**
 * Listener class for when the user confirms they want to
 * reset the widget storage
 *
 */
class RingtoneNotifyResetListener implements DialogInterface.OnClickListener {

	/** The widget setting activity */
	final RingtoneNotify activity;
	
	/**
	 * Ctor
	 * @param activity The widget setting activity
	 */
	RingtoneNotifyResetListener(final RingtoneNotify activity) {
		super();
		this.activity = activity;
	}
	
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        dialog.cancel();
	        // Confirming closes the dialog and then clears the played records in the widget
	        // database.
	        final WidgetDatabase wd = new WidgetDatabase(activity.getApplicationContext());
	        wd.clearPlayed();
	    }
}
