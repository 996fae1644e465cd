/*
 * Dialog button handler that cancels the dialog it was clicked in, whatever button id is passed.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CustomTourDialogCancelListener implements DialogInterface.OnClickListener  { 
	private final CustomTour tour;
	
	CustomTourDialogCancelListener(CustomTour tour) {
		this.tour = tour;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
