/*
 * Click handler that asks the owning BizPage to play the ad named by that page's own adId field.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class ActionClickListener2 implements OnClickListener {
	final BizPage page;

	ActionClickListener2(BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		page.playAd(this.page.adId);
	}

}
