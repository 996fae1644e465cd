/*
 * Click handler for the end of the stream: hides the controls container, logs, and finishes the
 * player activity.
 */
package com.ixsano.geogadtours;

import android.view.View;

class StreamEndListener implements View.OnClickListener {
   StreamEndListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View v) {
      // tourFinished is set before closing.
      mplayer.tourFinished = true;
      mplayer.hideContainer.setVisibility(View.GONE);
      mplayer.logMessage("Stream ended: Done with media player");
      mplayer.finish();
   }
   final IxsanoMediaPlayer mplayer;
}
