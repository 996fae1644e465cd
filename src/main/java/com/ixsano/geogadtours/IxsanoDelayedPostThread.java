package com.ixsano.geogadtours;

class IxsanoDelayedPostThread extends Thread {
   IxsanoDelayedPostThread(Ixsano g) {
      ixsano = g;
   }

   public void run() {
      // This only queues delayRunnable; it runs on delayHandler's thread 2000 ms later, not on
      // this thread.
      ixsano.delayHandler.postDelayed(ixsano.delayRunnable, 2000L);
   }
   final Ixsano ixsano;
}
