package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Opens the lat/lng view without changing location access or starting the sender, and can finish
 * the activity afterwards.
 */
class IxsanoLaunchDialogListener implements DialogInterface.OnClickListener {
	final AppHelper settings;
	private final Activity activity;
	private final String title;
	private final int kind, startX, startY, flags;
	private final String subtitle;
	private final boolean finishAfter;

	IxsanoLaunchDialogListener(AppHelper settings, Activity activity, String title, int kind, String subtitle, int startX, int startY, int flags, boolean finishAfter) {
		this.settings = settings;
		this.activity = activity; 
		this.title = title;
		this.kind = kind; 
		this.subtitle = subtitle;
		this.startX = startX; 
		this.startY = startY; 
		this.flags = flags;
		this.finishAfter = finishAfter;
	}
	
	/**
	 * Cancel, navigate, then finish, in that order.
	 */
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		Ixsano.goToLatLngView(activity, title, kind, subtitle, startX, startY, flags);
		if (finishAfter) activity.finish();
	}
}
