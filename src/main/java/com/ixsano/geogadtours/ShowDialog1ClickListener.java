/*
 * Click listener that asks MyPrefs to show the dialog with id 1 through showDialog.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ShowDialog1ClickListener implements View.OnClickListener {

    final MyPrefs prefs;
    
    ShowDialog1ClickListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
    	prefs.showDialog(1);
    }
}
