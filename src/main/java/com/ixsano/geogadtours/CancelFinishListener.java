/*
 * Handles a dialog being cancelled by finishing the given activity, but only when it was built
 * with finishOnCancel set; otherwise cancelling does nothing here.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener {
	final AppHelper settings;
	private final boolean finishOnCancel;
	private final Activity activity;

	CancelFinishListener(AppHelper settings, boolean finishOnCancel, Activity activity) {
		this.settings = settings;
		this.finishOnCancel = finishOnCancel;
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		if (finishOnCancel) activity.finish();
	}
}
