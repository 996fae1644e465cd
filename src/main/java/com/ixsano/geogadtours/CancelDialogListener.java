/*
 * Dialog button handler that only cancels the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
   CancelDialogListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
   final IxsanoMediaPlayer mplayer;
}
