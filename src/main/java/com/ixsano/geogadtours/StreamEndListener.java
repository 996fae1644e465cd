package com.ixsano.geogadtours;

import android.view.View;

class StreamEndListener implements View.OnClickListener {
   StreamEndListener(IxsanoMediaPlayer o) {
      mplayer = o;
   }

   public void onClick(View v) {
      // tourFinished is set before closing; 8 is View.GONE, hiding hideContainer.
      mplayer.tourFinished = true;
      mplayer.hideContainer.setVisibility(8);
      mplayer.logMessage("Stream ended: Done with media player");
      mplayer.finish();
   }
   final IxsanoMediaPlayer mplayer;
}
