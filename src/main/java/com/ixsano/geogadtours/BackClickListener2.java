/*
 * On a click, opens Mapper with the label "Back", -1 for three numeric arguments and the page's
 * bizPageId, then reports the click through the page's util with its ad, campaign and tracking
 * values.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Handles click event on go back button
 */
class BackClickListener2 implements OnClickListener {
	final BizPage page;

	BackClickListener2(final BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		Mapper.launchWithExtras(this.page, -1, -1, -1, this.page.bizPageId, "Back", this.page.infoIxsano);
		this.page.util.reportAdMapClick(this.page, "BizPage", -1, -1, -1, -1, this.page.bizPageId, this.page.clickedAdId, this.page.campId, this.page.trackingCode);
	}

}
