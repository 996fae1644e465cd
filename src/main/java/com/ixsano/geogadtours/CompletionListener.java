/*
 * When a stop's media completes, copies the total time into the current-time text so the clock
 * reads the end, stops playback and loads the next stop index.
 */
package com.ixsano.geogadtours;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener 
{
   CompletionListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onCompletion(MediaPlayer mp) 
   {
      mplayer.timeCurrentText.setText(mplayer.timeText.getText());
      mplayer.stopPlayback();
      mplayer.loadStop(mplayer.stopIndex + 1);
   }

   final IxsanoMediaPlayer mplayer;
}
