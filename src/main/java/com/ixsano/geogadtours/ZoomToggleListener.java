/*
 * Zoom button handler that switches between the gallery and the normal view according to
 * galleryMode, which is only read here. Closing shows the gallery icon and opening shows the
 * zoom-out icon. Both paths toggle the controls before the gallery changes.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ZoomToggleListener implements View.OnClickListener {
   ZoomToggleListener(IxsanoMediaPlayer player) {
      gmp = player;
   }

   public void onClick(View view) {
      if(gmp.galleryMode) {
         gmp.zoomButton.setImageDrawable(gmp.getResources().getDrawable(R.drawable.gallerybutton));
         gmp.toggleControls();
         gmp.closeGallery();
      } else {
         gmp.zoomButton.setImageDrawable(gmp.getResources().getDrawable(R.drawable.zoomout));
         gmp.toggleControls();
         gmp.openGallery();
      }

      gmp.logMessage("Zoom Button clicked");
      // Drop any queued hideRunnable so it cannot act on the toggled controls.
      gmp.controlsHandler.removeCallbacks(gmp.hideRunnable);
   }
   final IxsanoMediaPlayer gmp;
}
