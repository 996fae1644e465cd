/*
 * Click handler that toggles the media player's controls on any tap, whichever view was tapped.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ControlsTapListener implements View.OnClickListener {
   ControlsTapListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View v) {
      mplayer.toggleControls();
   }
   final IxsanoMediaPlayer mplayer;
}
