/*
 * Runnable that drops any queued pendingStartRunnable from startHandler and then calls setUpViews.
 */
package com.ixsano.geogadtours;

class MediaPlayerStopTask implements java.lang.Runnable
{
   MediaPlayerStopTask(IxsanoMediaPlayer player)
   {
      super();
      mplayer = player;
   }

   public void run()
   {
      mplayer.startHandler.removeCallbacks(mplayer.pendingStartRunnable);
      mplayer.setUpViews();
   }
   final IxsanoMediaPlayer mplayer;
}
