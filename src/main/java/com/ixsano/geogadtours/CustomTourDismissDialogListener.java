/*
 * Dialog button handler that cancels the clicked dialog and ignores the button id.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CustomTourDismissDialogListener implements DialogInterface.OnClickListener  { 
	private final CustomTour tour;
	
	CustomTourDismissDialogListener(CustomTour tour) {
		this.tour = tour;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
