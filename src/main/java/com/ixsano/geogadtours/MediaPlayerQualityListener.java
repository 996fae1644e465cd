/*
 * Applies the quality picked in the dialog when its button is pressed, then cancels the dialog.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class MediaPlayerQualityListener implements DialogInterface.OnClickListener {
   MediaPlayerQualityListener(IxsanoMediaPlayer player) {
      gmp = player;
   }

   public void onClick(DialogInterface dialog, int which) {
      // A pendingQuality of -1 means nothing was picked. Picking the current quality again also
      // skips the reload.
      if(gmp.pendingQuality > -1 && gmp.qualityIndex != gmp.pendingQuality) {
         String q = gmp.qualityOptions[gmp.pendingQuality].toLowerCase();
         // On a device that is not a tablet, option 1 is stored as medium, whatever its label
         // says.
         if(!gmp.isTablet && gmp.pendingQuality == 1) q = "medium";
         gmp.prefs.setVideoRes(gmp, q);
         gmp.qualityIndex = gmp.pendingQuality;
         gmp.reloadStop();
      } 

      dialog.cancel();
   }
   final IxsanoMediaPlayer gmp;
}
