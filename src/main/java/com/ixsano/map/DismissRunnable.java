/*
 * Cancels the view's pending refresh callback on its handler, then registers the view's sensors
 * again.
 */
package com.ixsano.map;

class DismissRunnable implements Runnable {

    final ARView view;

    DismissRunnable(ARView view1)
    {
        view = view1;
    }

    public void run()
    {
        view.refreshHandler.removeCallbacks(view.refreshRunnable);
        view.registerSensors();
    }
}
