/*
 * Dialog button handler that only cancels the dialog it was clicked in; the button id is ignored.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	DismissDialogListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	private final TourStop act; 
	
} // end class DismissDialogListener
