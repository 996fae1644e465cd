/*
 * Click listener that asks MyPrefs to show the dialog with id 2 through showDialog.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ShowDialog2ClickListener implements View.OnClickListener {

    final MyPrefs prefs;
    
    ShowDialog2ClickListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
    	prefs.showDialog(2);
    }
}
