/*
 * Background thread that caches the media file and, once caching returns, posts
 * progressTickRunnable to progressTickHandler.
 */
package com.ixsano.geogadtours;

class MediaPlayerPrepareThread extends Thread {
   MediaPlayerPrepareThread(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void run() {
      mplayer.cacheMediaFile();
      mplayer.progressTickHandler.post(mplayer.progressTickRunnable);
   }
   final IxsanoMediaPlayer mplayer;
}
