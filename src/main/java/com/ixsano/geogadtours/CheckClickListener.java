/*
 * Flips the deal adapter's checked flag for the row whose checkbox was clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

/**
 * Toggles the checked state of a deal row
 */
class CheckClickListener implements View.OnClickListener {
	final DealAdapter adapter;

	CheckClickListener(DealAdapter aThis) {
		this.adapter = aThis;
	}

	public void onClick(View v) {
		// The ViewHolder2 tag sits on the view two levels above the clicked one; if that view has
		// no tag, the click is ignored. The holder's position must index the adapter's checked
		// array.
		ViewHolder2 id = (ViewHolder2) ((View) ((View) v.getParent()).getParent()).getTag();
		if(id != null){
			int idx = id.position;
			this.adapter.checked[idx] = !this.adapter.checked[idx];
		}		
		
	}
}
