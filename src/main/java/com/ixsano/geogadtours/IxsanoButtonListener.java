package com.ixsano.geogadtours;

import android.view.View;

class IxsanoButtonListener implements com.b.a.h {
   IxsanoButtonListener(Ixsano g) {
      ixsano = g;
   }

   public void a(View view) {
      // The click is handled first, while the activity is still alive, then it closes.
      ixsano.handleViewClick();
      ixsano.finish();
   }
   final Ixsano ixsano;
}
