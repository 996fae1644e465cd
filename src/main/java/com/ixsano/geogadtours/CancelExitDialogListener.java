/*
 * Dialog button listener that cancels the clicked dialog whatever button index is pressed, while
 * holding a MyPrefs reference.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CancelExitDialogListener implements DialogInterface.OnClickListener {

	final MyPrefs prefs;
	
	CancelExitDialogListener(MyPrefs prefs) {
		this.prefs = prefs;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int indexButton) {
        dialog.cancel();
    }
	
	
}
