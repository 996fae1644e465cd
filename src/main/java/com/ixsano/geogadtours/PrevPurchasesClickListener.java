package com.ixsano.geogadtours;

import android.view.View;

class PrevPurchasesClickListener implements View.OnClickListener {

    final MyPurchases purchases;
    
    PrevPurchasesClickListener(MyPurchases purchases) {
        this.purchases = purchases;
    }

    @Override
    public void onClick(View v) {
    	// Stores pageNum minus one through launchPage, then closes this screen.
    	MyPurchases.launchPage(purchases, purchases.pageNum-1);
		purchases.finish();
    }
}
