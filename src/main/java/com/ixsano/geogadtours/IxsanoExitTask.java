package com.ixsano.geogadtours;

class IxsanoExitTask implements Runnable {
   IxsanoExitTask(Ixsano g) {
      ixsano = g;
   }

   public void run() {
      // Cancel the queued loaderRunnable first so it cannot fire after this exit has already sent
      // the user to pick a location and finished.
      ixsano.loaderHandler.removeCallbacks(ixsano.loaderRunnable);
      ixsano.showLocationNotFound();
      ixsano.finish();
   }
   final Ixsano ixsano;
}
