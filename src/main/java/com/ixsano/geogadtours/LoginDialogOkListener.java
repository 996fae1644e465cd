/*
 * Dialog button listener that cancels the dialog and then calls LoginCall.launch with the stored
 * deal.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class LoginDialogOkListener implements DialogInterface.OnClickListener {
	final Deal deal;

	LoginDialogOkListener(Deal s) {
		deal = s;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		LoginCall.launch(deal);
	}
}
