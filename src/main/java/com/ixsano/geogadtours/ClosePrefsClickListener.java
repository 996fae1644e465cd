/*
 * Click listener that closes the MyPrefs screen by calling finish on it.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ClosePrefsClickListener implements View.OnClickListener {

    final MyPrefs prefs;
    	
    ClosePrefsClickListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
    	prefs.finish();
    }
}
