/*
 * Play button handler. After the tour has finished, it clears the flag and restarts from the first
 * stop. Otherwise it resumes the current stop on the audio player or video view and refreshes the
 * stop display. Either way it logs the click and shows the pause block.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PlayButtonListener implements View.OnClickListener {
   PlayButtonListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.fadeOutControls();
      if(mplayer.tourFinished) {
         mplayer.tourFinished = false;
         mplayer.playFirstStop();
      } else {
         // mediaType "audio" resumes audioPlayer; any other kind, including null, resumes
         // videoView.
         String s = mplayer.tourStops[mplayer.stopIndex].mediaType;
         if("audio".equalsIgnoreCase(s)) {
            // If the chosen player is null, nothing resumes, but the display is still updated.
            if(mplayer.audioPlayer != null) mplayer.audioPlayer.start();
         } else {
            if(mplayer.videoView != null) mplayer.videoView.start(); 
         } 
         mplayer.updateStopDisplay();
      } 

      mplayer.logMessage("Play button clicked");
      mplayer.showPauseBlock();
   }
   final IxsanoMediaPlayer mplayer;
}
