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
      // Remove any queued controlsRunnable, then fade the controls immediately.
      mplayer.controlsHandler.removeCallbacks(mplayer.controlsRunnable);
      mplayer.fadeOutControls();
   }
   final IxsanoMediaPlayer mplayer;
}
