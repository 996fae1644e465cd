package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handles click events on the rows of the deal list
 */
class TagClickListener2 implements View.OnClickListener {
	final DealAdapter adapter;

	TagClickListener2(DealAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		// The row's tag must be a ViewHolder2, or the cast throws ClassCastException.
		ViewHolder2 id = (ViewHolder2) v.getTag();
		this.adapter.openDeal(id);			
		
		
	}
}
