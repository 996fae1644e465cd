/*
 * Button handler that fades out the controls, steps back with the player's previousSection and
 * logs the click.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PreviousSectionListener implements View.OnClickListener {
   PreviousSectionListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.fadeOutControls();
      mplayer.previousSection();
      mplayer.logMessage("Previous section button clicked");
   }
   final IxsanoMediaPlayer mplayer;
}
