/*
 * Handles a click on a NewAccount screen button. It reads the activity's nextActivity string and,
 * for any of ten listed values, launches Explore from the activity. It then finishes NewAccount
 * whether or not anything was launched.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final NewAccount account;

    //constructor
    CancelClickListener(NewAccount account) {
        this.account = account;
    }


    @Override
    public void onClick(View v) {

        // A null nextActivity skips the whole chain, and a value outside the ten strings launches
        // nothing, so the activity just closes. Every matched branch makes the same Explore.launch
        // call.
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

        // Runs after any launch, so Explore is started before NewAccount closes. It also runs when
        // no branch matched.
        account.finish();
    }
}
