/*
 * Mirrors the media buffering percentage into the progress bar's secondary progress. The update is
 * skipped while the bar is indeterminate or the tour has finished.
 */
package com.ixsano.geogadtours;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
   BufferingUpdateListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onBufferingUpdate(MediaPlayer mp, int percent) {
      if(!mplayer.progressBar.isIndeterminate() && !mplayer.tourFinished) mplayer.progressBar.setSecondaryProgress(percent);
   }

   final IxsanoMediaPlayer mplayer;
}
