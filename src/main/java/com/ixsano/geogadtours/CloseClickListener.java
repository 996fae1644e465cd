/*
 * Click handler that simply finishes the Deal activity it was built with.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final Deal deal;
	
	CloseClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		deal.finish();
	}
}
