package com.ixsano.geogadtours;

import android.content.Intent;
import android.view.View;

class PrivacyClickListener implements View.OnClickListener {

    //declaration
    final NewAccount account;

    //constructor
    PrivacyClickListener(NewAccount account) {
        this.account = account;
    }


    @Override
    public void onClick(View v) {
        IxsanoConstants gc = new IxsanoConstants();
        // Opens the in-app browser on the URL stored under "privacyIxsanoURL". The URL is looked
        // up again on each click.
        Intent i = new Intent(account, GetBrowser.class);
        i.putExtra("URLString", gc.string2FromJNI("privacyIxsanoURL"));
        account.startActivity(i);

    }
}
