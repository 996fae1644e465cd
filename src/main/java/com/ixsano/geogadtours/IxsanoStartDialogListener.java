/*
 * Handles the dialog button that grants location access. It saves "always" as the current-location
 * access setting, starts a LocationSender when a nickname is stored, then opens the location view
 * and optionally finishes the activity.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

class IxsanoStartDialogListener implements DialogInterface.OnClickListener {
	final AppHelper settings;
	private final Activity activity;
	private final String nextActivity;
	private final int displayType, tsid, ctid, tid;
	private final String backActivity;
	private final boolean finishAfter;

	IxsanoStartDialogListener(AppHelper settings, Activity activity, String nextActivity, int displayType, String backActivity, int tsid, int ctid, int tid, boolean finishAfter) {
		this.settings = settings;
		this.activity = activity; 
		this.nextActivity = nextActivity;
		this.displayType = displayType; 
		this.backActivity = backActivity;
		this.tsid = tsid; 
		this.ctid = ctid; 
		this.tid = tid;
		this.finishAfter = finishAfter;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		settings.setCurrLocAccess(activity, "always");
		// Without a saved nickname no sender is started, but the access choice is still saved and
		// navigation still happens.
		if (settings.getNickname(activity)!=null) {
			LocationSender locationSender = new LocationSender(activity.getApplicationContext());
			locationSender.start();
		}
		Ixsano.goToLatLngView(activity, nextActivity, displayType, backActivity, tsid, ctid, tid);
		if (finishAfter) activity.finish();
	}
}
