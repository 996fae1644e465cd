/*
 * List item listener that opens the tapped entry by passing its adapter position to
 * MyPurchases.openTour; the clicked view and row id are not used.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

class PurchaseItemClickListener implements AdapterView.OnItemClickListener {

    final MyPurchases purchases;
        
    PurchaseItemClickListener(MyPurchases purchases) {
        this.purchases = purchases;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		purchases.openTour(position);
		
	}
}
