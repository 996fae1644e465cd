/*
 * Plays the gallery item that was tapped and returns to the normal view. It clears tourFinished,
 * plays the stop at the tapped position, resets the zoom button to the gallery icon, closes the
 * gallery and fades out the controls.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
   GalleryItemClickListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onItemClick(AdapterView parent, View view, int position, long id) {
      mplayer.tourFinished = false;
      // The adapter position passes unchanged as the stop index, so item 0 plays stop 0.
      mplayer.playStop(position); 
      mplayer.zoomButton.setImageDrawable(mplayer.getResources().getDrawable(R.drawable.gallerybutton));
      mplayer.closeGallery();
      mplayer.logMessage("Tour Stop " + position + " clicked in Gallery");
      mplayer.fadeOutControls();
      // Drop the queued hideRunnable, since the controls were already faded here.
      mplayer.controlsHandler.removeCallbacks(mplayer.hideRunnable);
   }
   final IxsanoMediaPlayer mplayer;
}
