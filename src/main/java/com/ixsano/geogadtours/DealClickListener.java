/*
 * Click handler that shares the deal JSON captured at construction through prefs.shareItem,
 * together with the player's current stop, custom tour and tour ids.
 */
package com.ixsano.geogadtours;

import android.view.View;

class DealClickListener implements View.OnClickListener {
   DealClickListener(IxsanoMediaPlayer o, org.json.JSONObject j) {
      mplayer = o;
      deal = j;
   }

   public void onClick(View v) {
      mplayer.prefs.shareItem(mplayer, mplayer.tourStopId, mplayer.customTourId, mplayer.tourId, -1, -1, -1, -1, deal);
   }
   private final org.json.JSONObject deal;
   final IxsanoMediaPlayer mplayer;
}
