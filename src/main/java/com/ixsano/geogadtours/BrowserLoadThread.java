package com.ixsano.geogadtours;

/**
 * When started, has the UI thread load the owner's urlString into its webView.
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
        
        // Load web page; the WebView takes calls on the UI thread only
        browser.runOnUiThread(new Runnable() {
            public void run() {
                browser.webView.loadUrl(browser.urlString);
            }
        });
        
    }
    
}
