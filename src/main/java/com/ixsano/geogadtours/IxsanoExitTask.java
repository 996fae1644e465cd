package com.ixsano.geogadtours;

class IxsanoExitTask implements Runnable {
   IxsanoExitTask(Ixsano g) {
      ixsano = g;
   }

   public void run() {
      // Cancel the queued finishRunnable first so it cannot fire after this exit has already run
      // cleanUp and finish.
      ixsano.finishHandler.removeCallbacks(ixsano.finishRunnable);
      ixsano.cleanUp();
      ixsano.finish();
   }
   final Ixsano ixsano;
}
