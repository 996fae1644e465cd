package com.ixsano.geogadtours;

class IxsanoPostThread extends Thread {
   IxsanoPostThread(Ixsano g) 
   {
      ixsano = g;
   }

   public void run() {
      // Schedules finishRunnable after finishDelay ms; IxsanoExitTask removes it again with
      // removeCallbacks.
      ixsano.finishHandler.postDelayed(ixsano.finishRunnable, ixsano.finishDelay);
   }
   final Ixsano ixsano;
}
