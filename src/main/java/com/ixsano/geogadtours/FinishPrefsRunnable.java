/*
 * Runnable that finishes the MyPrefs screen each time it is run.
 */
package com.ixsano.geogadtours;

class FinishPrefsRunnable implements Runnable {

    final MyPrefs prefs;
        
    FinishPrefsRunnable(MyPrefs prefs) {
        this.prefs = prefs;
    }
        
    @Override
    public void run() {  
    	prefs.finish();
    }
}
