package com.ixsano.geogadtours;

import android.content.DialogInterface;

class ResetPrefsDialogListener implements DialogInterface.OnClickListener {

    final MyPrefs prefs;
        
    ResetPrefsDialogListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int indexButton) {
        // Closes the dialog first, then clears the stored search and address history through the
        // helper.
        dialog.cancel();
        prefs.helper.clearSearches(prefs.getApplicationContext());
        prefs.helper.clearAddresses(prefs.getApplicationContext());
    }
}
