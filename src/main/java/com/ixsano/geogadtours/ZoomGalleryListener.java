/*
 * Zoom button handler that resets the icon to the gallery image, closes the gallery, logs the
 * click and drops any queued hideRunnable from controlsHandler.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ZoomGalleryListener implements View.OnClickListener {
   ZoomGalleryListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(View view) {
      mplayer.zoomButton.setImageDrawable(mplayer.getResources().getDrawable(R.drawable.gallerybutton));
      mplayer.closeGallery();

      mplayer.logMessage("ZoomGallery Button clicked");
      mplayer.controlsHandler.removeCallbacks(mplayer.hideRunnable);
   }
   final IxsanoMediaPlayer mplayer;
}
