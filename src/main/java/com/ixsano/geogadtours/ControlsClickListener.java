/*
 * Click handler that toggles the media player's controls, whichever view was clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {
   ControlsClickListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View v) {
      mplayer.toggleControls();
   }
   final IxsanoMediaPlayer mplayer;
}
