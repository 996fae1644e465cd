/*
 * Background thread that loads the tour info and, only when that returns true, posts
 * pendingStartRunnable to startHandler.
 */
package com.ixsano.geogadtours;

class MediaPlayerPostThread extends Thread {
   MediaPlayerPostThread(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void run() {
      if(mplayer.loadTourInfo()) mplayer.startHandler.post(mplayer.pendingStartRunnable);
   }
   final IxsanoMediaPlayer mplayer;
}
