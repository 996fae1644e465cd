package com.ixsano.geogadtours;

import android.content.DialogInterface;

class ResetPrefsDialogListener implements DialogInterface.OnClickListener {

    final MyPrefs prefs;
        
    ResetPrefsDialogListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int indexButton) {
        // Closes the dialog first, then resets both stored preferences and settings through the
        // helper.
        dialog.cancel();
        prefs.helper.resetPrefs(prefs.getApplicationContext());
        prefs.helper.resetSettings(prefs.getApplicationContext());
    }
}
