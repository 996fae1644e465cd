/*
 * Shows a coupon screen. show packs the barcode and its type into intent extras, and onCreate
 * reads them back into two text views and wires the header button to close the screen.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a deal's coupon: its barcode value and the barcode type.
 */
public class ShowCoupon extends Activity {

	static void show(Activity deal, String barcode, String barcodeType) {
		Intent i = new Intent(deal, ShowCoupon.class);
		// These extra keys must match the ones onCreate reads, because a mismatched key makes
		// getStringExtra return null.
		i.putExtra("com.ixsano.coupon.barcode", barcode);
		i.putExtra("com.ixsano.coupon.barcodetype", barcodeType);
		deal.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		findViewById(R.id.header_left_button).setOnClickListener(new CouponCloseListener(this));
		((TextView) findViewById(R.id.barcode)).setText(getIntent().getStringExtra("com.ixsano.coupon.barcode"));
		((TextView) findViewById(R.id.barcode_type)).setText(getIntent().getStringExtra("com.ixsano.coupon.barcodetype"));
	}
}
