/*
 * Reads the preference radio buttons, stores the choices through the helper and, when a session
 * exists, sends them to the server. A saving toast is shown first, then each setting starts at a
 * default and is switched by its button, and all four values are saved locally before the session
 * check. Without a session id the screen returns after a delay; otherwise a SavePrefsTask receives
 * the values and is kept in prefs.prefsTask.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.widget.RadioButton;

class SavePrefsClickListener implements View.OnClickListener {

    final MyPrefs prefs;
    	
    SavePrefsClickListener(MyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        
    	RadioButton unitsChoice, geoLocTimeChoice, locAccessChoice, resChoice;
        // Each default stands while its button is checked; with the mi button unchecked, units
        // becomes "km".
        String units="mi";
        String geoLocTime="short";
        String locAccess="always";
        String res="high";
        prefs.helper.showToast(prefs, R.string.saving_message);
        unitsChoice = (RadioButton) prefs.findViewById(R.id.mi);
        if (!unitsChoice.isChecked()) units = "km";
        geoLocTimeChoice = (RadioButton) prefs.findViewById(R.id.one);
        if (!geoLocTimeChoice.isChecked()) geoLocTime = "long";
        locAccessChoice = (RadioButton) prefs.findViewById(R.id.always);
        if (!locAccessChoice.isChecked()) locAccess = "check";
        resChoice = (RadioButton) prefs.findViewById(R.id.low);
        // Low is checked before medium; with neither checked, res stays "high", so no high button
        // is read.
        if (resChoice.isChecked()) res = "low"; else {
        	resChoice = (RadioButton) prefs.findViewById(R.id.medium);
        	if (resChoice.isChecked()) res = "medium"; else res = "high";
        }
        prefs.helper.setLengthUnit(prefs.getApplicationContext(), units);
        prefs.helper.setGeoLocTime(prefs.getApplicationContext(), geoLocTime);
        prefs.helper.setCurrLocAccess(prefs.getApplicationContext(), locAccess);
        prefs.helper.setVideoRes(prefs.getApplicationContext(), res);
        String currentToken = prefs.helper.getSessionId(prefs.getApplicationContext());
        // Argument order must match sendSavePrefs, which reads indexes 0 to 3 as lu, time, cl and
        // res.
        if (currentToken == null) prefs.returnAfterDelay(); 
            else prefs.prefsTask = new SavePrefsTask(prefs).execute(units, geoLocTime, locAccess, res);
    }
}
