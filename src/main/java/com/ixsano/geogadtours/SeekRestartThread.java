/*
 * Thread that posts the player's progressRunnable once to its progressHandler, reached through the
 * SeekBarListener, to resume ticks after a seek.
 */
package com.ixsano.geogadtours;

class SeekRestartThread extends Thread {
   SeekRestartThread(SeekBarListener listener) {
      mListener = listener;
   }
 
   public void run() {
      mListener.mplayer.progressHandler.post(mListener.mplayer.progressRunnable);
   }

   final SeekBarListener mListener;
}
