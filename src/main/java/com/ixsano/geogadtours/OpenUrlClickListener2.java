/*
 * Click handler that opens the Mapper's routeUrl with an ACTION_VIEW intent, leaving the choice of
 * app to the system.
 */
package com.ixsano.geogadtours;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlClickListener2 implements View.OnClickListener {
    final Mapper mapper;
    
    OpenUrlClickListener2(Mapper mapper) {
        this.mapper = mapper;        
    }
    
    @Override
    public void onClick(View v) {
    	mapper.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapper.routeUrl)));
    }
}
