package com.ixsano.geogadtours;

class IxsanoPostThread extends Thread {
   IxsanoPostThread(Ixsano g) 
   {
      ixsano = g;
   }

   public void run() {
      // Schedules loaderRunnable after pollInterval ms; IxsanoExitTask removes it again with
      // removeCallbacks.
      ixsano.loaderHandler.postDelayed(ixsano.loaderRunnable, ixsano.pollInterval);
   }
   final Ixsano ixsano;
}
