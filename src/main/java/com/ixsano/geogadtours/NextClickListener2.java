/*
 * Click handler that advances the selected balloon to the next marker and selects it; with
 * overlayCount 3, index 2 wraps around to 0.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NextClickListener2 implements View.OnClickListener
{
	final TourStops stops;
	NextClickListener2(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		if((stops.balloonNum + 1) >= stops.overlayCount)
			stops.balloonNum = 0;
		else
			stops.balloonNum++;

		StopOverlay tempStopOverlay = stops.markers.get(stops.balloonNum);
		tempStopOverlay.selectStop();
	}
}
