/*
 * Shows a waiting screen while the device location is found, then opens the activity named by
 * nextActivity. Routing values come from intent extras built by goToLatLngView or from saved
 * state, and onSaveInstanceState writes them back. onStart starts a NetworkCheckThread. onResume
 * picks a poll interval and sends the user to GetLatLngFromMap when neither the network nor the
 * GPS provider is enabled. Otherwise, if the checker reports the network available, it builds the
 * layout, starts GPS updates and starts a GpsWatchThread and a DataLoaderThread. onPause and
 * onDestroy stop the updates and remove pending repeats from both handlers.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Ixsano extends Activity {
	com.b.a.e mapView = null;
	FlyingImageSpawner introScreen = null;
	private int photoNum = 0;
	Handler loaderHandler;
	Handler watchHandler;	
	private AppHelper appHelper = new AppHelper();
	GpsChecker gpsChecker = null;
	int unusedValue = -1;
	String unusedText = null;
	String unusedDetail = null;
	boolean unusedFlag = false;
	Menu optionsMenu = null;
	String nextActivity = "Explore";
	int displayType = -1;
	int tsid = -1;
	int ctid = -1;
	int tid = -1;
	String backActivity = null;
	/**
	 * onResume resets this on every resume to shortInterval or longInterval, so this starting
	 * value only matters before the first resume.
	 */
	int pollInterval = 62000; // about 1 minute
	final private int shortInterval = 62000;
	/**
	 * 5*60000+2000 = 302000 ms, which is five minutes and two seconds.
	 */
	final private int longInterval = 5*60000+2000; // about 5 minutes
	RelativeLayout container = null;
	private NetworkCheckThread configThread = null;
	/**
	 * It reposts itself before starting a thread, so once posted it repeats until removeCallbacks
	 * runs. pollInterval is read on each run, so a changed interval takes effect at the next
	 * repost.
	 */
	final Runnable watchRunnable = new Runnable() {
	    public void run() {
	    	watchHandler.postDelayed(this, pollInterval);
	    	new GpsWatchThread(Ixsano.this).start();
	    }
	};	
	final Runnable loaderRunnable = new Runnable() {
	    public void run() {
	    	loaderHandler.postDelayed(this, pollInterval);
	    	new DataLoaderThread(Ixsano.this).start();
	    }
	};

	static void goToLatLngView(Activity activity) {
		goToLatLngView(activity, null, -1);
	}

	static void goToLatLngView(Activity activity, String nextActivity, int displayType) {
		goToLatLngView(activity, nextActivity, displayType, null, -1, -1, -1);
	}
	
	/**
	 * Only values that are set (non-null or above -1) become extras, so restoreState's null and -1
	 * defaults cover anything left out.
	 */
	static void goToLatLngView(Activity activity, String nextActivity, int displayType, String backActivity, int tsid, int ctid, int tid) {
		Intent intent = new Intent(activity, Ixsano.class);
		if (nextActivity != null)
			intent.putExtra("NextActivity", nextActivity);
		if (displayType > -1)
			intent.putExtra("DisplayType", displayType);
		if (backActivity != null)
			intent.putExtra("BackActivity", backActivity);
		if (tsid > -1)
			intent.putExtra("TSID", tsid);
		if (ctid > -1)
			intent.putExtra("CTID", ctid);
		if (tid > -1)
			intent.putExtra("TID", tid);
		activity.startActivity(intent);
	} 	
	 
	/**
	 * Saved state takes priority. If extras exist but lack NextActivity, nextActivity becomes
	 * null. If there are no extras at all, it keeps its default "Explore".
	 */
	private void restoreState (Bundle bundle) {
		Bundle extras = null;
		if ( bundle != null ) {
			// onSaveInstanceState always writes photoNum. The other keys are written only when
			// set, which is why they read with a -1 default.
			photoNum = bundle.getInt("state_photonum");
			nextActivity = bundle.getString("state_nextactivity");
			displayType = bundle.getInt("state_displaytype", -1);
			backActivity = bundle.getString("state_backactivity");
			tid = bundle.getInt("state_tid", -1);
			ctid = bundle.getInt("state_ctid", -1);
			tsid = bundle.getInt("state_tsid", -1);	
		} else {
			Intent intent = getIntent();
			extras = intent.getExtras();
			if (extras != null) {
				nextActivity = extras.containsKey("NextActivity") ? extras.getString("NextActivity") : null;
				displayType = extras.containsKey("DisplayType") ? extras.getInt("DisplayType") : -1;
				backActivity = extras.containsKey("BackActivity") ? extras.getString("BackActivity") : null;
				tid = extras.containsKey("TID") ? extras.getInt("TID") : -1;
				ctid = extras.containsKey("CTID") ? extras.getInt("CTID") : -1;
				tsid = extras.containsKey("TSID") ? extras.getInt("TSID") : -1;
			}
		}
	}
	
	/**
	 * nextActivity must match exactly. Any other non-null name is started in a new task as a class
	 * of this package, so a value X becomes com.ixsano.geogadtours.X. A null value starts nothing.
	 */
	final void openNextActivity() {
		if (nextActivity != null) {
			if (nextActivity.equals("TourStops")) {
				TourStops.launch(this, displayType, 1);
			} else if (nextActivity.equals("Tour"))  {
				Tour.launch(this, -1, -1, tid, null, false, backActivity, null);
			} else if (nextActivity.equals("CustomTour"))  {
				CustomTour.launch(this, -1, ctid, -1, null, false, backActivity, null);
			} else if (nextActivity.equals("TourStop"))  {
				TourStop.launch(this, tsid, -1, -1, null, false, false, backActivity, null);		
			} else if (nextActivity.equals("Explore")) {
				Explore.launch(this);
			} else if (nextActivity.equals("Upload")) {
				
			} else {
				Intent intent = new Intent();
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName("com.ixsano.geogadtours", "com.ixsano.geogadtours." + nextActivity);
		    	startActivity(intent);
			}
		}
	}

    final void showLocationNotFound() {
    	// Hands every routing value and the not-found message to GetLatLngFromMap, then finishes
    	// this screen.
    	GetLatLngFromMap.launch(this, getString(R.string.location_not_found), nextActivity, displayType, backActivity, tsid, ctid, tid);
		finish();
    }
   
    public void setupLayout() {
		setContentView(R.layout.introscreen);		
		// set text for back button and header
		Button btnBack = (Button) findViewById(R.id.header_left_button);    	  
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new IxsanoFinishClickListener(this));   	  
		TextView header = (TextView)findViewById(R.id.header_label); 
		header.setVisibility(View.VISIBLE);
		header.setText(R.string.gps_wait);
    	// now show the map or the photos, based on screen res. 
		container = (RelativeLayout) findViewById(R.id.container); 
		// Missing metrics fall back to 900x900, which counts as high-res. The map is used only
		// when both sides are below 900: 480x800 gets the map, while 800x1280 gets the photos.
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = 0;
        int screenHeight = 0; 
		if (dm != null) {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
		} else {
			screenWidth = 900;
			screenHeight = 900;
		}
		boolean isHighRes = true;
		if (screenWidth < 900 && screenHeight < 900)
			isHighRes = false;
		if (!isHighRes) {
			// The map and the spawner are each built once per instance. On later calls the map
			// only gets a fresh idle handler, and the spawner is moved to the photoNum saved in
			// onPause.
			if (mapView == null) {
				mapView = new com.b.a.e(this);
				mapView.setOnGoToLatLngFinishedListener(new IxsanoButtonListener(this));
				Looper.myQueue().addIdleHandler(new IxsanoIdleHandler(this));
				container.addView(mapView);
			} else {
				Looper.myQueue().addIdleHandler(new IxsanoIdleHandler(this));
		    } 
		} else {
			// show photo and carousel
			if (introScreen == null) {
				introScreen = new FlyingImageSpawner();
				introScreen.start(this, container);
			} else {
				introScreen.setIndex(photoNum);
			}
		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreState(savedInstanceState);
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		if (configThread != null && configThread.isAlive())
			configThread.interrupt();
		if (loaderHandler != null) 
			loaderHandler.removeCallbacks(loaderRunnable);	
		if (watchHandler != null) 
			watchHandler.removeCallbacks(watchRunnable);
    	if (mapView != null) 
    		mapView.e(); 
		if (introScreen != null)
			introScreen.stop();
		if (gpsChecker != null) 
			gpsChecker.stopUpdates(); 
	}
	
	@Override
	protected void onPause() {		
		super.onPause();		
		if (gpsChecker != null) 
			gpsChecker.stopUpdates();
		if (loaderHandler != null) 
			loaderHandler.removeCallbacks(loaderRunnable);	
		if (watchHandler != null) 
			watchHandler.removeCallbacks(watchRunnable);
    	if (mapView != null) 
    		mapView.d(); 
		// Stores the current photo so the next setupLayout resumes there and onSaveInstanceState
		// can persist it.
		if (introScreen != null)
			photoNum = introScreen.getIndex();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
        String value = appHelper.getGeoLocTime(getApplicationContext());
		// Any setting other than "long" (in any case) selects the short interval.
		if (value.equalsIgnoreCase("long"))
			pollInterval = longInterval;
		else
			pollInterval = shortInterval;
			
		gpsChecker = new GpsChecker(getApplicationContext());
		boolean isAnyEnabled = true;
		if (!gpsChecker.isNetworkEnabled() && !gpsChecker.isGpsEnabled()) {
			isAnyEnabled = false;
		}
		// The return stops layout setup and thread start once the activity is finishing.
		if (!isAnyEnabled) {
			showLocationNotFound();
			finish();
			return;
		} 
		// configThread is created in onStart, which runs before onResume. If it has not reported
		// the network as available, nothing is set up on this resume.
		if (configThread != null && configThread.isNetworkAvailable()) {
			setupLayout();
			gpsChecker.startUpdates();
			// The handlers are created here on the main thread, so runnables posted to them run on
			// the main looper. The first watch and loader threads start at once, not through the
			// runnables.
			watchHandler = new Handler();	 
			Thread watchThread = new GpsWatchThread(Ixsano.this);
			watchThread.start();
			loaderHandler = new Handler();	 
			Thread loaderThread = new DataLoaderThread(Ixsano.this);
			loaderThread.start();
		}
	}
	
	@Override  
	protected void onSaveInstanceState(Bundle outState) {
		// Only values that are set are saved, which matches restoreState's defaults. super is
		// called after the fields are written.
		outState.putInt("state_photonum", photoNum);
		if (nextActivity != null)
			outState.putString("state_nextactivity", nextActivity);
		if (displayType > -1)
			outState.putInt("state_displaytype", displayType);
		if (backActivity != null)
			outState.putString("state_backactivity", backActivity);
		if (tid > -1)
			outState.putInt("state_tid", tid);
		if (ctid > -1)
			outState.putInt("state_ctid", ctid);
		if (tsid > -1)
			outState.putInt("state_tsid", tsid);
        super.onSaveInstanceState(outState);  
    } 		
	@Override
	protected void onStart() {
		super.onStart();		
		// A restart interrupts the previous checker before replacing it, so the old thread is not
		// left running.
		if (configThread != null)
			configThread.interrupt();
		configThread = new NetworkCheckThread(this, true, "Ixsano");
		configThread.start();
	}
}
