package com.ixsano.geogadtours;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {
   ControlsClickListener(IxsanoMediaPlayer o) {
      mplayer = o;
   }

   public void onClick(View v) {
      // Each click calls toggleControls; ControlsTapListener behaves the same way.
      mplayer.toggleControls();
   }
   final IxsanoMediaPlayer mplayer;
}
