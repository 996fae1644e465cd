package com.ixsano.geogadtours;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Key listener for searchField. It keeps the clear button in step with the text, and when Enter is
 * released it hides the keyboard and moves focus to addressField.
 */
class SearchKeyListener implements View.OnKeyListener {
    
    // Hold reference to owner
    final GetSearch search;
    
    
    // Constructor
    SearchKeyListener(GetSearch p) {
        
        this.search = p;
        
    }
    
    
    // Listen for enter keys
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        
        // Show the clear button only while the field has text
        int len = search.searchField.getText().length();
        
        if (len > 0) {
            
            // Visibility changes only when it is actually wrong, so repeated key events leave the
            // button alone.
            if (search.clearSearchButton.getVisibility() == View.GONE) {
                
                search.clearSearchButton.setVisibility(View.VISIBLE);
                
            }
            
        } else {
            
            if (search.clearSearchButton.getVisibility() == View.VISIBLE) {
                
                search.clearSearchButton.setVisibility(View.GONE);
                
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
            
            // Set focus on text field
            search.addressField.requestFocus();
            
            // Signal processing complete
            isHandled = true;
            
        }
        
        return isHandled;
        
    }
    
}
