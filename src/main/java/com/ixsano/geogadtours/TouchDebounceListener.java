/*
 * Touch handler that consumes every event and toggles the controls on a press only when at least
 * 200 ms have passed since the previous touch event.
 */
package com.ixsano.geogadtours;

import android.view.MotionEvent;
import android.view.View;

class TouchDebounceListener implements View.OnTouchListener {
   TouchDebounceListener(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public boolean onTouch(View v, MotionEvent motionEvent) {
      long diff = 0;
      diff = motionEvent.getEventTime() - mplayer.startTime;
      // startTime moves on every event, moves included, so a press 150 ms after a move is ignored.
      mplayer.startTime = motionEvent.getEventTime();
      if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && diff >= 200) mplayer.toggleControls(); 

      return true;
   }
   final IxsanoMediaPlayer mplayer;
}
