package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that opens the map picker with the stored title, kind, subtitle, start
 * point and flags, and can close the host activity afterwards.
 */
class MapOpenDialogListener implements DialogInterface.OnClickListener {
	final AppHelper settings;
	private final Activity activity;
	private final String title;
	private final int kind, startX, startY, flags;
	private final String subtitle;
	private final boolean finishAfter;

	MapOpenDialogListener(AppHelper settings,  Activity activity, String title, int kind, String subtitle, int startX, int startY, int flags, boolean finishAfter) {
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
	 * The dialog is cancelled first. The activity is finished only after the launch call has been
	 * made.
	 */
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		GetLatLngFromMap.launch(activity, null, title, kind, subtitle, startX, startY, flags);
		if (finishAfter) activity.finish();
	}
}
