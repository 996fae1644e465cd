package com.ixsano.geogadtours;

import android.view.View;

class NextPurchasesClickListener implements View.OnClickListener {

    final MyPurchases purchases;
    	
    NextPurchasesClickListener(MyPurchases purchases) {
        this.purchases = purchases;
    }

    @Override
    public void onClick(View v) {
    	// Stores pageNum plus one through launchPage, then closes this screen.
    	MyPurchases.launchPage(purchases, purchases.pageNum+1);
		purchases.finish();
    }
}
