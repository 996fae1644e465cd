package com.ixsano.geogadtours;

class MediaPlayerProgressThread extends Thread {
   MediaPlayerProgressThread(IxsanoMediaPlayer o) {
      mplayer = o;
   }

   public void run() {
      // Only queues progressRunnable; it executes on progressHandler's thread, not this one.
      mplayer.progressHandler.post(mplayer.progressRunnable);
   }
   final IxsanoMediaPlayer mplayer;
}
