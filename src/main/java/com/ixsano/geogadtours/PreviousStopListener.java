/*
 * Button handler that fades out the controls, calls skipBack on the player and logs the click as a
 * previous tour stop.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PreviousStopListener implements View.OnClickListener {
   PreviousStopListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.fadeOutControls();
      mplayer.skipBack();
      mplayer.logMessage("Previous tour stop button clicked");
   }
   final IxsanoMediaPlayer mplayer;
}
