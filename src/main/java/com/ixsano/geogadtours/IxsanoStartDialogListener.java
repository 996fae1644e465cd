package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that sets location access to "always" and starts location sending when a
 * nickname is stored. It then opens the lat/lng view.
 */
class IxsanoStartDialogListener implements DialogInterface.OnClickListener {
	final AppHelper settings;
	private final Activity activity;
	private final String title;
	private final int kind, startX, startY, flags;
	private final String subtitle;
	private final boolean finishAfter;

	IxsanoStartDialogListener(AppHelper settings, Activity activity, String title, int kind, String subtitle, int startX, int startY, int flags, boolean finishAfter) {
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
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		// The access setting is saved before the sender starts or the view opens.
		settings.setCurrLocAccess(activity, "always");
		// A null nickname skips the sender, but the view still opens.
		if (settings.getNickname(activity)!=null) {
			LocationSender locationSender = new LocationSender(activity.getApplicationContext());
			locationSender.start();
		}
		Ixsano.goToLatLngView(activity, title, kind, subtitle, startX, startY, flags);
		if (finishAfter) activity.finish();
	}
}
