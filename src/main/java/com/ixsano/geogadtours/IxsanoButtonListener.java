package com.ixsano.geogadtours;

import android.view.View;

class IxsanoButtonListener implements com.b.a.h {
   IxsanoButtonListener(Ixsano g) {
      ixsano = g;
   }

   public void a(View view) {
      // The map has arrived at the fix: the next screen opens first, while the activity is still
      // alive, then it closes.
      ixsano.openNextActivity();
      ixsano.finish();
   }
   final Ixsano ixsano;
}
