package com.ixsano.geogadtours;

class IxsanoDelayedPostThread extends Thread {
   IxsanoDelayedPostThread(Ixsano g) {
      ixsano = g;
   }

   public void run() {
      // This only queues watchRunnable; it runs on watchHandler's thread 2000 ms later, not on
      // this thread.
      ixsano.watchHandler.postDelayed(ixsano.watchRunnable, 2000L);
   }
   final Ixsano ixsano;
}
