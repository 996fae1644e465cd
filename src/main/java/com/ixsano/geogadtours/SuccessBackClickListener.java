/*
 * Handles a click on a NewAccount screen. It tests nextActivity against ten named values and
 * launches Explore on a match. It then finishes NewAccount in every case, so the screen closes
 * whether or not Explore was started.
 */
package com.ixsano.geogadtours;

import android.view.View;

class SuccessBackClickListener implements View.OnClickListener {

    //declaration
    final NewAccount account;

    //constructor
    SuccessBackClickListener(NewAccount account) {
        this.account = account;
    }

    //handler
    @Override
    public void onClick(View v) {

        // A null value skips all the comparisons, and an unmatched value falls through without
        // launching. Each of the ten branches performs the same Explore.launch call, so adding a
        // value only changes whether Explore opens.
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

        // Always runs, after any launch, so the new screen is started before NewAccount finishes.
        account.finish();
    }


}
