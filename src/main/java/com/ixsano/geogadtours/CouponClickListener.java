/*
 * Click handler that shows the deal's coupon barcode when one is present and logs a coupon action
 * either way.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CouponClickListener implements View.OnClickListener {
	final Deal deal;

	CouponClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		String barcode = deal.dealJson.optString("Barcode", null); 
		String barcodeType = deal.dealJson.optString("BarcodeType", null);
		// If either JSON field is missing, no coupon is shown, but the action is still logged
		// below.
		if ((barcode != null) && (barcodeType != null))
			ShowCoupon.show(deal, barcode, barcodeType);
		
		//Log an open coupon action in analytics
		deal.helper.logAction(deal, "Deal:Coupon", -1, -1, -1, 
				deal.dealName, deal.dealId, deal.dealCategory, deal.dealLabel, 
				deal.dealSource);
	}
}
