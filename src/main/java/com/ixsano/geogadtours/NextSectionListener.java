/*
 * Button handler that fades out the controls first, then calls skipForward on the player and logs
 * the click.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NextSectionListener implements View.OnClickListener {
   NextSectionListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.fadeOutControls();
      mplayer.skipForward();
      mplayer.logMessage("Next section button clicked");
   }
   final IxsanoMediaPlayer mplayer;
}
