/*
 * Dialog button handler whose only action is to cancel the dialog it was clicked in.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class TourCancelDialogListener implements android.content.DialogInterface.OnClickListener {
	final Tour tour;
	
	TourCancelDialogListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
