package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the business page's destination URL in the browser screen and reports the click.
 */
class UrlClickListener implements OnClickListener {
	final BizPage page;

	UrlClickListener(BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		page.util.openBrowser(page, page.destinationUrl);
		page.util.reportAdClick(page, "BizPage:URL", -1, -1, -1, -1, page.bizPageId, page.clickedAdId, page.campId, page.trackingCode);
	}
}
