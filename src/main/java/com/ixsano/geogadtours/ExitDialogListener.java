package com.ixsano.geogadtours;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
   ExitDialogListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The dialog is cancelled before the player activity is finished.
      dialog.cancel();
      mplayer.finish();
   }
   final IxsanoMediaPlayer mplayer;
}
