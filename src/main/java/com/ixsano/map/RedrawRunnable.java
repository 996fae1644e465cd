/*
 * Cancels any pending reset callback. It then reposts it after resetDelay milliseconds, or, when
 * the delay is zero or less, invalidates the view at once so it redraws.
 */
package com.ixsano.map;

class RedrawRunnable implements Runnable {

    final ARView view;

    RedrawRunnable(ARView view1)
    {
        view = view1;
    }

    public void run()
    {
        // Removing first keeps at most one reset queued, however often this runs.
        view.resetHandler.removeCallbacks(view.resetRunnable);
        if (view.resetDelay > 0L)
        {
            view.resetHandler.postDelayed(view.resetRunnable, view.resetDelay);
            return;
        } else
        {
            view.invalidate();
            return;
        }
    }
}
