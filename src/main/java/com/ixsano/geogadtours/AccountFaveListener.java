/*
 * Click handler that opens MyFaveDeal for the Account it was built with, whichever view was
 * clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class AccountFaveListener implements View.OnClickListener {
   AccountFaveListener(Account a) {
      acct = a;
   }

   public void onClick(View view) {
      MyFaveDeal.launch(acct);
   }
   final Account acct;
}
