package com.ixsano.geogadtours;

import android.media.MediaPlayer;
import android.view.View;

class PreparedListener implements MediaPlayer.OnPreparedListener {
   PreparedListener(IxsanoMediaPlayer player) {
      gmp = player;
   }

   public void onPrepared(MediaPlayer mp) {
      // A stop with a videoUrl plays as video (mediaType 2); otherwise as audio (mediaType 1)
      // with the still image shown.
      if(gmp.tourStops[gmp.stopIndex].videoUrl != null) {
         gmp.mediaType = 2;
         gmp.videoView.start();
      } else {
         gmp.mediaType = 1;
         gmp.audioPlayer.start();
         gmp.stillImage.setVisibility(View.VISIBLE);
      } 
      gmp.updateStopDisplay();
      gmp.showPauseBlock();
      // A saved resumePosition is applied once, then reset to -1.
      if(gmp.resumePosition > -1) {
         String s = gmp.tourStops[gmp.stopIndex].mediaType;
         if("audio".equalsIgnoreCase(s)) {
            gmp.audioPlayer.seekTo(gmp.resumePosition);
         } else {
            gmp.videoView.seekTo(gmp.resumePosition);
            gmp.videoView.start();
         } 
         gmp.resumePosition = -1;
      } 
      // The wait panel hides once playback has started.
      gmp.waitImagePanel.setVisibility(View.GONE);
   }
   final IxsanoMediaPlayer gmp;
}
