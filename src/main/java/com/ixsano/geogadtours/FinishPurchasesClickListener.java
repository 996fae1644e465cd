/*
 * Click listener that finishes the MyPurchases screen on each click, whichever view it is attached
 * to.
 */
package com.ixsano.geogadtours;

import android.view.View;

class FinishPurchasesClickListener implements View.OnClickListener {

    final MyPurchases purchases;
    
    FinishPurchasesClickListener(MyPurchases purchases) {
        this.purchases = purchases;
    }

    @Override
    public void onClick(View v) {
    	purchases.finish();
    }
}
