package com.ixsano.geogadtours;

import android.content.Intent;
import android.view.View;

class ReturnsClickListener implements View.OnClickListener {

    //declaration
    final NewAccount account;

    //constructor
    ReturnsClickListener(NewAccount account) {
        this.account = account;
    }

    //handler
    @Override
    public void onClick(View v) {
        IxsanoConstants gc = new IxsanoConstants();
        // Opens the in-app browser on the URL stored under "returnsIxsanoURL", looked up on each
        // click.
        Intent i = new Intent(account, GetBrowser.class);
        i.putExtra("URLString", gc.string2FromJNI("returnsIxsanoURL"));
        account.startActivity(i);

    }
}
