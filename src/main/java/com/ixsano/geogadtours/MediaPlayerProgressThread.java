/*
 * Thread that posts progressRunnable once to progressHandler, so the runnable runs on that
 * handler's thread.
 */
package com.ixsano.geogadtours;

class MediaPlayerProgressThread extends Thread {
   MediaPlayerProgressThread(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void run() {
      mplayer.progressHandler.post(mplayer.progressRunnable);
   }
   final IxsanoMediaPlayer mplayer;
}
