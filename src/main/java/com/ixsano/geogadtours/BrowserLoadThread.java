package com.ixsano.geogadtours;

/**
 * When started, loads the owner's url into its webView, reading both fields at that moment.
 */
class BrowserLoadThread extends Thread {

    // Hold reference to owner
    final GetBrowser browser;
    
    
    // Constructor
    BrowserLoadThread(GetBrowser p) {
        
        this.browser = p;
        
    }

    
    // Load the URL in background thread
    @Override
    public void run() {
        
        // Load web page
        browser.webView.loadUrl(browser.url);
        
    }
    
}
