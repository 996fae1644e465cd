package com.ixsano.geogadtours;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Key listener for addressField. It uses the same clear-button rule as SearchKeyListener, but with
 * clearAddressButton. When Enter is released it hides the keyboard and moves focus to goButton.
 */
class SearchEnterKeyListener implements View.OnKeyListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchEnterKeyListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for enter keys
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        
        // Show the clear button only while the field has text
        int len = search.addressField.getText().length();
        
        // Checked on every key event, so the button shows once the field has text and hides once
        // it is empty.
        if (len > 0) {
            
            if (search.clearAddressButton.getVisibility() == View.GONE) {
                
                search.clearAddressButton.setVisibility(View.VISIBLE);
                
            }
            
        } else {
            
            if (search.clearAddressButton.getVisibility() == View.VISIBLE) {
                
                search.clearAddressButton.setVisibility(View.GONE);
                
            }
            
        }
        
        boolean isHandled = false;
        
        // Only the release of Enter is consumed. The press and every other key return false and go
        // on to the field.
        if (event.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_ENTER) {
            
            // Find the view that will respond to this action
            InputMethodManager mgr = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
            
            // Hide the keyboard
            mgr.hideSoftInputFromWindow(search.searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            
            // Set focus on the GO button
            search.goButton.requestFocus();
            
            // Signal processing complete
            isHandled = true;
            
        }
        
        // Returning true on the Enter release stops the field from handling that key itself.
        return isHandled;
        
    }
    
}
