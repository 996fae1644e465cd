/*
 * Dialog button handler that cancels the dialog first, then opens login through LoginCall for the
 * tour.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class TourLoginDialogListener implements android.content.DialogInterface.OnClickListener {
	final Tour tour;
	
	TourLoginDialogListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		LoginCall.launch(tour);
    }
}
