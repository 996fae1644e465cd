package com.ixsano.geogadtours;

class SeekRestartThread extends Thread {
   SeekRestartThread(SeekBarListener o) {
      mListener = o;
   }
 
   public void run() {
      // Only posts progressRunnable; it executes on progressHandler's thread.
      mListener.mplayer.progressHandler.post(mListener.mplayer.progressRunnable);
   }

   final SeekBarListener mListener;
}
