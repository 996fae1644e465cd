/*
 * Handles a dialog button by cancelling the dialog and opening the location view through
 * Ixsano.goToLatLngView with the stored destination, display type, back screen and three IDs. It
 * then optionally finishes the host activity.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

class IxsanoLaunchDialogListener implements DialogInterface.OnClickListener {
	final AppHelper settings;
	private final Activity activity;
	private final String nextActivity;
	private final int displayType, tsid, ctid, tid;
	private final String backActivity;
	private final boolean finishAfter;

	/**
	 * Every value the click needs is captured here when the dialog is built; the same values go to
	 * goToLatLngView unchanged, in the order displayType, backActivity, tsid, ctid, tid.
	 */
	IxsanoLaunchDialogListener(AppHelper settings, Activity activity, String nextActivity, int displayType, String backActivity, int tsid, int ctid, int tid, boolean finishAfter) {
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
		Ixsano.goToLatLngView(activity, nextActivity, displayType, backActivity, tsid, ctid, tid);
		if (finishAfter) activity.finish();
	}
}
