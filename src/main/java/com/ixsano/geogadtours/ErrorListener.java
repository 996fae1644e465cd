/*
 * Media error handler. Three error codes show a network-problem toast and move on to the next
 * stop, and any other code does nothing.
 */
package com.ixsano.geogadtours;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
   ErrorListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public boolean onError(MediaPlayer mp, int what, int extra) {
      // Unknown, server-died and not-valid-for-progressive-playback errors warn and skip ahead.
      switch(what) {
         case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            mplayer.prefs.showCustomToast(mplayer, R.string.networkconnprob, R.drawable.warning);
            mplayer.playNextStop();
            break;
         case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            mplayer.prefs.showCustomToast(mplayer, R.string.networkconnprob, R.drawable.warning);
            mplayer.playNextStop();
            break;
         case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            mplayer.prefs.showCustomToast(mplayer, R.string.networkconnprob, R.drawable.warning);
            mplayer.playNextStop();
            break;
         // Other codes get no toast and no skip.
         default:
            return false;
      } 

      // False is returned even for the handled codes, which tells MediaPlayer the error was not
      // handled; the platform then calls its completion listener if one is registered.
      return false;
   }
   final IxsanoMediaPlayer mplayer;
}
