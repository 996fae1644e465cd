package com.ixsano.geogadtours;

import android.content.DialogInterface;

/**
* OnClickListener that shows the loginCall when the user is not logged in
*/
class CustomTourLoginDialogListener implements DialogInterface.OnClickListener  { 
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourLoginDialogListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Launch the login call
	 */
	public void onClick(DialogInterface dialog, int id) {
		// Closes the prompt, then launches login with the tour as its context.
		dialog.cancel();
		LoginCall.launch(tour);
	}
}
