/*
 * Routes a click on the player: ad content calls onMoreInfoClick, and anything else shows dialog
 * 4.
 */
package com.ixsano.geogadtours;

import android.view.View;

class AdvertisementClickListener implements View.OnClickListener {
   AdvertisementClickListener(IxsanoMediaPlayer player) 
   {
      mplayer = player;
   }

   public void onClick(View v)
   {
      String s1 = mplayer.mediaTitleText.getText().toString();
      // A stop counts as an ad when its isAd is set or the title reads exactly Advertisement; with
      // tourStops null, only the title decides.
      if((mplayer.tourStops == null || !mplayer.tourStops[mplayer.stopIndex].isAd) && (s1 == null || !s1.equals("Advertisement")))
         mplayer.showDialog(4);
      else
         mplayer.onMoreInfoClick();
   }
   final IxsanoMediaPlayer mplayer;
}
