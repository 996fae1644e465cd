package com.ixsano.geogadtours;

import android.os.MessageQueue;

class IxsanoIdleHandler implements MessageQueue.IdleHandler {
   public IxsanoIdleHandler(Ixsano ixsano) {
      this.ixsano = ixsano;
   }

   public final boolean queueIdle() {
      if(ixsano.deferredTask != null) ixsano.deferredTask.b();
      // Returning false unregisters this idle handler, so deferredTask runs at most once.
      return false;
   }
   final Ixsano ixsano;
}
