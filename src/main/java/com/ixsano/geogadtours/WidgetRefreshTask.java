/*
 * Background task that records the first tour stop id as played in the widget database when the id
 * is positive, and always returns true.
 */
package com.ixsano.geogadtours;

import com.ixsano.widget.WidgetDatabase;

class WidgetRefreshTask extends BackgroundTask {
   WidgetRefreshTask(IxsanoMediaPlayer player) {
      mplayer = player;
   }

   public Boolean refreshWidget(Integer... tourStopIds) {
      // Ids of 0 or below write nothing, and a null first element throws when it is unboxed.
      if(tourStopIds[0].intValue() > 0) {
         WidgetDatabase db = new WidgetDatabase(mplayer.getApplicationContext());
         db.recordPlayed(tourStopIds[0].intValue());
      } 
      return true;
   }
   final IxsanoMediaPlayer mplayer;

   /**
    * The cast needs the caller to pass an Integer array.
    */
   public Object doInBackground(Object ... args) { return refreshWidget((Integer[]) args); }
}
