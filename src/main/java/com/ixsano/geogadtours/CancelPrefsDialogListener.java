/*
 * Dialog button listener for the preferences screen that cancels its dialog on any button and
 * ignores the button index.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CancelPrefsDialogListener implements DialogInterface.OnClickListener {

    final MyPrefs prefs;
        
    CancelPrefsDialogListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int indexButton) {
        dialog.cancel();
    }
}
