/*
 * Replaces the overlay's points with touchables converted from holder.dealInfo, then asks it to
 * redraw. A null or empty reply, or an empty conversion, leaves the current points in place.
 */
package com.ixsano.geogadtours;

import android.text.TextUtils;

import java.util.ArrayList;

class TouchablesRefreshRunnable implements Runnable {
	final HoldMeUp holder;

	TouchablesRefreshRunnable(HoldMeUp holder) {
			this.holder = holder;
	}
		
	public void run() {
		holder.mainHandler.removeCallbacks(holder.cleanupRunnable);
		if (!TextUtils.isEmpty(holder.dealInfo)) {
			ArrayList<Touchable> newTs = holder.convertDealInfo2Vector();
			if ((newTs != null) && (newTs.size() > 0)) {
				holder.overlay.removeAllPoints();
				holder.overlay.addTouchables(newTs);
				holder.overlay.postInvalidate();
			}
		}
	}
}
