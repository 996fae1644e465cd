/*
 * Dialog button listener that cancels the dialog; the stored deal is not used when it is clicked.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final Deal deal;

	DialogCancelListener(Deal s) {
		deal = s;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
