/*
 * Starts the MediaPlayer that reported the finished seek again, so playback resumes at the new
 * position.
 */
package com.ixsano.geogadtours;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
   SeekCompleteListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onSeekComplete(MediaPlayer mp) {
      mp.start();
   }

   final IxsanoMediaPlayer mplayer;
}
