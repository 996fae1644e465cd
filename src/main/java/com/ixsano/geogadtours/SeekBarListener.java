/*
 * Handles drags on the progress bar for stops that are not ads. Starting a drag calls
 * refreshPlayback. Releasing turns the bar's percentage into a millisecond position and seeks the
 * audio player or video view there. It then restarts progress ticks through SeekRestartThread and
 * refreshes the display. Ads, marked by isAd or a title reading Advertisement, ignore both steps.
 */
package com.ixsano.geogadtours;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   SeekBarListener(IxsanoMediaPlayer player) 
   {
      mplayer = player;
   
   }

   /**
    * Changes during the drag are ignored; only the release seeks.
    */
   public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
   {
   }

   public void onStartTrackingTouch(SeekBar bar)
   {     
      String s = "";
       
      s = mplayer.mediaTitleText.getText().toString();
      if(!mplayer.tourStops[mplayer.stopIndex].isAd && (s == null || !s.equals("Advertisement")))
         mplayer.refreshPlayback();
   }

   public void onStopTrackingTouch(SeekBar bar)
   {
      int duration = 0;
      Integer progressPercent = 0;
      String s = "";
      
      s = mplayer.mediaTitleText.getText().toString();
      if(!mplayer.tourStops[mplayer.stopIndex].isAd && (s== null || !s.equals("Advertisement")))
      {
         progressPercent = mplayer.progressBar.getProgress();
         duration = 0;
         s = mplayer.tourStops[mplayer.stopIndex].mediaType;
         if ("audio".equalsIgnoreCase(s))
         {
            if (mplayer.audioPlayer != null)
            {
               // A playable stop uses the player's own duration. Any other stop uses
               // durationSeconds, so 90 seconds gives 90,000 ms.
               if (mplayer.tourStops[mplayer.stopIndex].playable) duration = mplayer.audioPlayer.getDuration();
               else duration = mplayer.tourStops[mplayer.stopIndex].durationSeconds * 1000;
            }
         }
         else
         {
            if (mplayer.videoView != null)
            {
               if (mplayer.tourStops[mplayer.stopIndex].playable) duration = mplayer.videoView.getDuration();
               else duration = mplayer.tourStops[mplayer.stopIndex].durationSeconds * 1000;
            }
         }

         // Progress 25 on a 90,000 ms duration gives 22,500 ms. When the player is null, duration
         // stays 0 and the target is 0.
         int seekMs = (int) ((progressPercent.doubleValue() / 100) * duration);

         s = mplayer.tourStops[mplayer.stopIndex].mediaType;
         if ("audio".equalsIgnoreCase(s))
         {
            if (mplayer.audioPlayer != null) mplayer.audioPlayer.seekTo(seekMs);
         }
         else
         {
            if (mplayer.videoView != null)
            {
               mplayer.videoView.seekTo(seekMs);
               // The video view is started again after seeking, while the audio branch only seeks.
               mplayer.videoView.start();
            }
         }

         // A fresh thread posts progressRunnable to progressHandler, which resumes ticks that may
         // have stopped.
         Thread t = new SeekRestartThread(this);
         t.start();
         mplayer.updateStopDisplay();
         mplayer.showPauseBlock();
      }
   }
   final IxsanoMediaPlayer mplayer;
}
