/*
 * Click listener that closes the NetworkError screen by calling finish on it when the attached
 * view is clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NetworkErrorClickListener implements View.OnClickListener {

     final NetworkError networkError;
    
     NetworkErrorClickListener(NetworkError networkError) {
         this.networkError = networkError;
     }

     @Override
     public void onClick(View v) {
    	 networkError.finish();
     }
}
