package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that opens the map picker with the stored next and back screens, display
 * type and item IDs, and can close the host activity afterwards.
 */
class MapOpenDialogListener implements DialogInterface.OnClickListener {
	final AppHelper settings;
	private final Activity activity;
	private final String nextActivity;
	private final int displayType, tsid, ctid, tid;
	private final String backActivity;
	private final boolean finishAfter;

	MapOpenDialogListener(AppHelper settings,  Activity activity, String nextActivity, int displayType, String backActivity, int tsid, int ctid, int tid, boolean finishAfter) {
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
	
	/**
	 * The dialog is cancelled first. The activity is finished only after the launch call has been
	 * made.
	 */
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		GetLatLngFromMap.launch(activity, null, nextActivity, displayType, backActivity, tsid, ctid, tid);
		if (finishAfter) activity.finish();
	}
}
