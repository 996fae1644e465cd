package com.ixsano.geogadtours;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
   ErrorListener(IxsanoMediaPlayer o) {
      mplayer = o;
   }

   public boolean onError(MediaPlayer mp, int what, int extra) {
      // Codes 1, 100 and 200 (unknown, server died, not valid for progressive playback) warn and
      // skip ahead.
      switch(what) {
         case 1:
            mplayer.prefs.showCustomToast(mplayer, R.string.networkconnprob, R.drawable.warning);
            mplayer.playNextStop();
            break;
         case 100:
            mplayer.prefs.showCustomToast(mplayer, R.string.networkconnprob, R.drawable.warning);
            mplayer.playNextStop();
            break;
         case 200:
            mplayer.prefs.showCustomToast(mplayer, R.string.networkconnprob, R.drawable.warning);
            mplayer.playNextStop();
            break;
         default:
            return false;
      } 

      // Returning false means the MediaPlayer still calls its OnCompletionListener afterwards.
      return false;
   }
   final IxsanoMediaPlayer mplayer;
}
