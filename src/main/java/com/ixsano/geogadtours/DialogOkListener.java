/*
 * Closes the given activity when a dialog button is clicked, first setting RESULT_OK so the
 * activity that started it gets a success result; the button index in which is not examined.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    final AppHelper utils;

    // Constructor
    DialogOkListener(AppHelper u, Activity a) {

        this.utils = u;
        this.activity = a;

    }

    // Display appropriate UI
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Finish out with an OK result
        activity.setResult(Activity.RESULT_OK);
        activity.finish();

    }
}
