/*
 * Progress tick for the current stop. Each run reads the position from the audio player or the
 * video view, as the stop's mediaType chooses. A stop that is not playable ends, and the next stop
 * loads, once its time reaches 100 percent. While the controls container is visible, the bar and
 * clock are updated. The run then reposts progressRunnable to progressHandler after 250 ms.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ProgressTickTask implements java.lang.Runnable
{
   ProgressTickTask(IxsanoMediaPlayer player)
   {
      super();
      mplayer = player;
   }

   public void run()
   {
      String s;
      int percent;
      int currentMs;

      // Removing any queued progressRunnable first keeps only one tick pending, even if other code
      // has also posted it.
      mplayer.progressHandler.removeCallbacks(mplayer.progressRunnable);
     
      s = mplayer.tourStops[mplayer.stopIndex].mediaType;
      if ("audio".equalsIgnoreCase(s))
      {
         if (mplayer.audioPlayer.isPlaying())
         {
            currentMs = mplayer.audioPlayer.getCurrentPosition();
            // The percentage rounds up: 4,501 ms of a 9,000 ms durationMs gives 50.01, so 51. With
            // a durationMs of 0, any positive position gives Integer.MAX_VALUE.
            percent = (int) Math.ceil(((double) currentMs / mplayer.durationMs) * 100);

	    /*stop when the tour stop time has elapsed*/
            if (!mplayer.tourStops[mplayer.stopIndex].playable && percent >= 100)
            {
               mplayer.stopPlayback();
               // The return skips the 250 ms repost, so ticking stops until progressRunnable is
               // posted again.
               mplayer.loadStop(mplayer.stopIndex + 1);
               return;
            }

	    /*skipping updates when hideContainer is invisible*/
            if (mplayer.hideContainer.getVisibility() == View.VISIBLE)
            {
               mplayer.progressBar.setProgress(percent);
               mplayer.timeCurrentText.setText(mplayer.formatTime(currentMs));
            }
         }
      }
      else
      {
         if (mplayer.videoView.isPlaying())
         {
            currentMs = mplayer.videoView.getCurrentPosition();
            // Same round-up as the audio branch: 4,501 ms of 9,000 ms gives 51.
            percent = (int) Math.ceil(((double) currentMs / mplayer.durationMs) * 100);

	    /*stop when the tour stop time has elapsed*/
            if (!mplayer.tourStops[mplayer.stopIndex].playable && percent >= 100)
            {
               mplayer.stopPlayback();
               mplayer.loadStop(mplayer.stopIndex + 1);
               return;
            }

	    /*skipping updates when hideContainer is invisible*/
            if (mplayer.hideContainer.getVisibility() == View.VISIBLE)
            {
               mplayer.progressBar.setProgress(percent);
               mplayer.timeCurrentText.setText(mplayer.formatTime(currentMs));
            }
         }
      }

      // This line is also reached when nothing is playing, so a paused player keeps being polled
      // every 250 ms.
      mplayer.progressHandler.postDelayed(mplayer.progressRunnable, 250L);
   }
   final IxsanoMediaPlayer mplayer;
}
