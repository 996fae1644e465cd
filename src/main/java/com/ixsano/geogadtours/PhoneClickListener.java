package com.ixsano.geogadtours;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the dialer with the business page's phone number and reports the call click.
 */
class PhoneClickListener implements OnClickListener {
	final BizPage page;

	PhoneClickListener(BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		page.util.reportAdCallClick(page, "BizPage", -1, -1, -1, -1, page.bizPageId, page.clickedAdId, page.campId, page.trackingCode);
		page.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + page.phone.replaceAll("[^0-9]+", ""))));
	}
}
