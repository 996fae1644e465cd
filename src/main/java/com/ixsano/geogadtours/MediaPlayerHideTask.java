/*
 * Runnable that removes the queued progressTickRunnable from progressTickHandler and then loads
 * the still image.
 */
package com.ixsano.geogadtours;

class MediaPlayerHideTask implements java.lang.Runnable
{
   MediaPlayerHideTask(IxsanoMediaPlayer player)
   {
      super();
      mplayer = player;
   }

   public void run()
   {
      mplayer.progressTickHandler.removeCallbacks(mplayer.progressTickRunnable);
      mplayer.loadStillImage();
   }
   final IxsanoMediaPlayer mplayer;
}
