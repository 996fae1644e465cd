package com.ixsano.geogadtours;

class MediaPlayerUpdateTask implements java.lang.Runnable
{
   MediaPlayerUpdateTask(IxsanoMediaPlayer player)
   {
      super();
      mplayer = player;
   }

   public void run()
   {
      // Remove any queued hideRunnable, then fade the controls immediately.
      mplayer.controlsHandler.removeCallbacks(mplayer.hideRunnable);
      mplayer.fadeOutControls();
   }
   final IxsanoMediaPlayer mplayer;
}
