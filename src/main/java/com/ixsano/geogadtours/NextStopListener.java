/*
 * Button handler that fades out the controls, calls the player's nextSection and logs the click as
 * a next tour stop.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NextStopListener implements View.OnClickListener {
   NextStopListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.fadeOutControls();
      mplayer.nextSection();
      mplayer.logMessage("Next tour stop button clicked");
   }
   final IxsanoMediaPlayer mplayer;
}
