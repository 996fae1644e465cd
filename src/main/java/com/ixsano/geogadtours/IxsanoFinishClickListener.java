package com.ixsano.geogadtours;

import android.view.View;

class IxsanoFinishClickListener implements View.OnClickListener {
   IxsanoFinishClickListener(Ixsano g) {
      ixsano = g;
   }

   /**
    * Any click closes the activity directly, without the cleanUp call IxsanoExitTask makes.
    */
   public void onClick(View view) {
      ixsano.finish();
   }
   final Ixsano ixsano;
}
