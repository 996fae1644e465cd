/*
 * Click handler that launches LogoutPage for the held Account and then finishes that Account, so
 * the launch happens while it is still alive.
 */
package com.ixsano.geogadtours;

import android.view.View;

class AccountLogoutListener implements View.OnClickListener {
   AccountLogoutListener(Account a) {
      acct = a;
   }

   public void onClick(View view) 
   {
      LogoutPage.launch(acct);
      acct.finish();
   }
   final Account acct;
}
