/*
 * Displays a web page whose address comes either from the URLString intent extra built by launch
 * or, after recreation, from saved state. onCreate resolves the address first and, only when it is
 * non-empty, sets the browser layout, starts a NetworkCheckThread, looks up webView and starts a
 * BrowserLoadThread given this activity. Options-menu work is delegated to AppHelper, and
 * onDestroy interrupts whichever of the two threads is still alive.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows a page in a WebView. The page is fetched by BrowserLoadThread, which is given this
 * activity.
 */
public class GetBrowser extends Activity {
	
	WebView webView;
	Menu optionsMenu = null;
	AppHelper appHelper = new AppHelper();
	private NetworkCheckThread configThread = null;
	String urlString = null;
	Activity activity =  null;
	Thread loaderThread = null;
	
	static void launch(Activity activity, String urlString) {
		Intent intent = new Intent(activity, GetBrowser.class);
		intent.putExtra("URLString", urlString);
		activity.startActivity(intent);
	} 	
	/**
	 * Saved state takes priority over the intent, so a recreated activity reuses the address
	 * written in onSaveInstanceState. Returns false when neither source yields a non-empty string;
	 * for example, a missing extra or an empty string both fail.
	 */
	private boolean loadUrl(Bundle savedInstanceState) {		
		if ( savedInstanceState!= null ) {
			urlString = savedInstanceState.getString("com.ixsano.getbrowser.state_url");
		} else {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				urlString = extras.containsKey("URLString") ? extras.getString("URLString") : null;	
			} 
		}
		if (urlString == null || urlString.length() < 1)
			return false;
		return true;
	}
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		boolean success = loadUrl(savedInstanceState);
		// On failure no layout is set, so only the AppHelper message dialog is shown and no thread
		// starts.
		if (!success) {	
			String message = getResources().getString(R.string.data_error_message);
			appHelper.showMessageDialog(activity, message, false);
		} else {
			setContentView(R.layout.browser);			
			if (configThread != null)
				configThread.interrupt();
			configThread = new NetworkCheckThread(activity, true, "GetBrowser");
			configThread.start();
			// webView is assigned before the loader thread is started, so it is already set when
			// that thread runs.
			webView = (WebView) findViewById(R.id.webkit);	
			BrowserLoadThread myThread = new BrowserLoadThread(GetBrowser.this);	
			loaderThread = myThread;
			myThread.start();	
		}
	}   

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		appHelper.updateLoginMenu(this, menu);
    	// The menu is kept so onMenuItemSelected can pass the same menu to AppHelper.
    	optionsMenu = menu;   	   
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (configThread != null && configThread.isAlive())
			configThread.interrupt();
		// Interrupts the loader only while it is still running, so the thread is not left working
		// after the activity is gone.
		if (loaderThread != null && loaderThread.isAlive())
			loaderThread.interrupt();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		appHelper.handleMenuItem(this, optionsMenu, item);
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
		appHelper.updateLoginMenu(this, menu); 	 	    	
		return super.onPrepareOptionsMenu(menu); 
	} 
	
	@Override  
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that loadUrl reads back when the activity is recreated.
		outState.putString("com.ixsano.getbrowser.state_url", urlString);
    } 
}
