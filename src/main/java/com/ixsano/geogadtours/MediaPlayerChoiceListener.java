/*
 * Records the tapped option index in pendingQuality without applying it;
 * MediaPlayerQualityListener applies it when its button is pressed.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class MediaPlayerChoiceListener implements DialogInterface.OnClickListener {
   MediaPlayerChoiceListener(IxsanoMediaPlayer player) {
      gmp = player;
   }

   public void onClick(DialogInterface dialog, int which) {
      gmp.pendingQuality = which;
   }
   final IxsanoMediaPlayer gmp;
}
