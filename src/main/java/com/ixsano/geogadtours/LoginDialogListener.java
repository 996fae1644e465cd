/*
 * Dialog button handler that cancels the dialog first and then calls LoginCall.launch with the
 * owning TourStop.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class LoginDialogListener implements DialogInterface.OnClickListener {
	
	LoginDialogListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		LoginCall.launch(act);
	}
	
	private final TourStop act; 
	
} // end class LoginDialogListener
