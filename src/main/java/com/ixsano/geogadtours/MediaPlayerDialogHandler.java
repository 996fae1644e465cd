/*
 * Handler that shows the player dialog whose id is taken from the message's arg1. The no-argument
 * constructor binds it to the looper of the thread that creates it.
 */
package com.ixsano.geogadtours;

import android.os.Handler;
import android.os.Message;

class MediaPlayerDialogHandler extends Handler
{
   MediaPlayerDialogHandler(IxsanoMediaPlayer player)
   {
      super();
      mplayer = player;
   }

   public void handleMessage(Message msg)
   {
      int foo = msg.arg1;
      mplayer.showDialog(foo);
   }
   final IxsanoMediaPlayer mplayer;
}
