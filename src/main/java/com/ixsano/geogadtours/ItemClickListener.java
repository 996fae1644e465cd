/*
 * List item click handler that passes the clicked adapter position to stops.openItem and ignores
 * the view and row id.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener
{
	final TourStops stops;
	ItemClickListener(TourStops stops) {
		this.stops = stops;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
    	stops.openItem(position);
    }
}
