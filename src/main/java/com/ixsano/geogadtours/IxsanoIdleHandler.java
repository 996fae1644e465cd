package com.ixsano.geogadtours;

import android.os.MessageQueue;

class IxsanoIdleHandler implements MessageQueue.IdleHandler {
   public IxsanoIdleHandler(Ixsano ixsano) {
      this.ixsano = ixsano;
   }

   public final boolean queueIdle() {
      if(ixsano.mapView != null) ixsano.mapView.b();
      // Returning false unregisters this idle handler, so the paused map resumes at most once.
      return false;
   }
   final Ixsano ixsano;
}
