package com.ixsano.geogadtours;

class MediaPlayerUpdateTask implements java.lang.Runnable
{
   MediaPlayerUpdateTask(IxsanoMediaPlayer o)
   {
      super();
      mplayer = o;
   }

   public void run()
   {
      // Remove any queued hideRunnable, then fade the controls immediately.
      mplayer.controlsHandler.removeCallbacks(mplayer.hideRunnable);
      mplayer.fadeOutControls();
   }
   final IxsanoMediaPlayer mplayer;
}
