/*
 * Click handler that calls finish() on the given ShowCoupon, whichever view was clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CouponCloseListener implements View.OnClickListener {

	final ShowCoupon coupon;

	CouponCloseListener(ShowCoupon call) {
		coupon = call;
	}

	@Override
	public void onClick(View v) {
		coupon.finish();

	}

}
