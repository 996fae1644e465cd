/*
 * Pause button handler: calls refreshPlayback, logs the click, then fades out the controls, in
 * that order.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PauseButtonListener implements View.OnClickListener {
   PauseButtonListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.refreshPlayback();
      mplayer.logMessage("Pause button clicked");
      mplayer.fadeOutControls();
   }
   final IxsanoMediaPlayer mplayer;
}
