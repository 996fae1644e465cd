/*
 * Handles a click on a NewAccount screen. It checks the activity's nextActivity string, launches
 * Explore for any of ten named values, and always finishes NewAccount afterwards.
 */
package com.ixsano.geogadtours;

import android.view.View;

class HeaderBackClickListener2 implements View.OnClickListener {

     //declaration
    final NewAccount account;

    //constructor
    HeaderBackClickListener2(NewAccount account) {
        this.account = account;
    }


    @Override
    public void onClick(View v) {
        // Null skips the chain entirely. An unlisted value matches no branch and launches nothing.
        // All ten matches make the identical Explore.launch call, so the string only decides
        // whether Explore opens, not which screen opens.
        if (account.nextActivity != null) {
            if (account.nextActivity.equals("Account")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyTS")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyT")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyCT")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyFaveDeal")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyFaveTS")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyFaveT")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("MyFaveCT")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("Uploads")) {
                Explore.launch(account);
            }
            else if (account.nextActivity.equals("GetVideoFile")) {
                Explore.launch(account);
            }
        }

        // Reached on every path, after any launch, so NewAccount closes even when nothing was
        // started.
        account.finish();
    }


}
