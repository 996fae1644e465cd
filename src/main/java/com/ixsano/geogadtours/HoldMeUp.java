/*
 * Shows an augmented-reality camera screen of nearby tours, stops, points of interest and deals.
 * onCreate restores the content JSON and paging from saved state or launch extras, and finishes
 * the activity when no content is present. onStart places a full-screen CameraView in a
 * FrameLayout and posts showMapRunnable. initView sets up the ARView overlay, turns the JSON
 * results into GeoVenueView points and builds a GLSurfaceView with an ArRenderer layered above the
 * camera. The fields overlay, renderer, frameLayout and the sprite-sheet names are shared by these
 * steps, so mapView and frameLayout must exist, as onStart leaves them, before initView or
 * setupGlSurface runs.
 */
package com.ixsano.geogadtours;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixsano.map.ARView;
import com.ixsano.map.ArRenderer;
import com.ixsano.map.CameraView;
import com.ixsano.map.GeoVenueView;

public class HoldMeUp extends Activity {
	/**
	 * Prefix used in the error text that showError reports.
	 */
	private final String tag = "HoldMeUp";
	
	// Paging of the content
	int pageNum = 1;
	/**
	 * Set to 20 in onCreate and then possibly replaced by readState; it is used with pageNum to
	 * number the items across pages.
	 */
	private int pageLength;
	
	// Type of display.
	private int displayType;
	
	// Content data (from input)
	private String nearbyInfo = null;
	
	// UI state and deal data
	Menu optionsMenu = null;
	FrameLayout frameLayout = null;
	/**
	 * Shared helper for the login menu, menu actions and the stored location and unit settings.
	 */
	AppHelper helper = new AppHelper();
	/**
	 * JSON text holding a Results array of deals. When it is null, convertInfo2Vector starts the
	 * fetch thread instead of parsing deals at once.
	 */
	String dealInfo = null;
	
	// Handlers
	final Handler mainHandler = new Handler();
	final Handler backgroundHandler = new Handler();
	
	// Threads and tasks
	Thread locationThread = null;
	/**
	 * Download of the tour sprite sheet, cancelled in onDestroy if it is still running.
	 */
	private BackgroundTask imageTask;
	/**
	 * Download of the deal sprite sheet, cancelled in onDestroy in the same way.
	 */
	private BackgroundTask dealImageTask;
	
	// Renderer and GL view
	private ArRenderer renderer;
	private GLSurfaceView glView;
	/**
	 * Sprite-sheet file name for deals, such as "Deal12_15.jpg". It is reset to null at the start
	 * of every deal conversion and passed to the renderer.
	 */
	private String dealImageName = null;
	/**
	 * Positions within the deal Results array whose IconURL was present, in the same order as the
	 * comma-joined image list sent for download.
	 */
	private ArrayList dealIndexes = null;
	/**
	 * Sprite-sheet file name for the tour items, built in convertInfo2Vector and passed to
	 * renderer.loadNearbyTours.
	 */
	private String tourImageName = null;
	
	// Cache variables
	String cachePath = null;
	/**
	 * Private app directory "ts", filled by initCacheDir together with its absolute path.
	 */
	File cacheDir = null;
	
	// Camera and overlay views
	CameraView mapView;
	ARView overlay;
	
	// Handlers for rendering
	final Handler mapHandler = new Handler();
	final Handler initHandler = new Handler();
	/**
	 * Posted 100 ms after each onStart.
	 */
	final Runnable showMapRunnable = new HoldMeUpStatusPoller(this);

	// Formatter
	DecimalFormat distanceFormat = new DecimalFormat("#,###,##0.00");
	
	RelativeLayout mainLayout = null;
	/**
	 * Marked volatile so that a write from another thread becomes visible to the UI thread.
	 */
	volatile Location lastLocation = null;
	
	/**
	 * Display rotation read in onStart and copied into overlay.displayMode by initView.
	 */
	int rotation = 0;
	
	/**
	 * Posted 2000 ms after initView finishes its setup.
	 */
	final Runnable initViewRunnable = new DialogDismissPoller(this);
	
	@Override
	public void onBackPressed() {
		// Finishes the activity directly, without any further handling of the back key.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If readState finds no content, the activity finishes before any layout is set.
		super.onCreate(savedInstanceState);

		// Default page length
		pageLength = 20;
		
		// Retrieve running state.
		if (!readState(savedInstanceState)) {
			finish();
		} else {
			// Display map content
			setContentView(R.layout.holdmeup);
			mainLayout = (RelativeLayout)findViewById(R.id.main);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Every dialog id gets the same cancelable progress dialog. onStart requests it with id 0,
		// but only the first time the frame is built.
		ProgressDialog pDialog = new ProgressDialog(this,R.style.CustomDialogBlackBackground);
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(true);
        pDialog.setMessage(getApplicationContext().getString(R.string.screen_login_progress));
		return pDialog;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu so that onMenuItemSelected can pass it to the helper.
		helper.updateLoginMenu(this, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the background fetch thread if it is still alive, because it holds a reference to
		// this activity.
		if (locationThread != null) {
			if (locationThread.isAlive())
				locationThread.interrupt();
		}
		// Removes pending cleanup posts so they do not run after the activity is destroyed.
		if (mainHandler != null)
			mainHandler.removeCallbacks(cleanupRunnable);
		if (imageTask != null && imageTask.getStatus() == TaskStatus.RUNNING)
			imageTask.cancel(true);
		if (dealImageTask != null && dealImageTask.getStatus() == TaskStatus.RUNNING)
			dealImageTask.cancel(true);
		// Releases the camera so that other apps can open it.
		if (mapView != null)
			mapView.releaseCamera();		
		if (overlay != null)
			overlay.pause();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The search item opens the search screen with the current display type and closes this
		// one; the helper handles every other item.
		if (item.getItemId() == R.id.menu_search_info) {
			GetSearch.launchWithExtras(this, "HoldMeUp", displayType);
			finish();
		} else {
			helper.handleMenuItem(this, optionsMenu, item);
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
		// Pause overlay and gl surface
		if (overlay != null)
			overlay.pause();
        if (glView != null)
        	glView.onPause();
        if (renderer != null)
       	 renderer.unregisterSensors();
 
        // Pause the camera
        mapView.pausePreview();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onResume() {
        // Restarts the camera preview first, then the overlay, the sensors and the GL rendering,
        // in the reverse order of onPause.
        super.onResume();
        
    	// Start the camera
        mapView.resumePreview();
        
	 	 if (overlay != null) {
	    		 overlay.resume();
	    		 
	    	 }
	    	 if (renderer != null) {
	    		 renderer.registerSensors();
	    	 }
	         if (glView != null)
	     		glView.onResume();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in readState.
		super.onSaveInstanceState(outState);
        
		// Save state.
		outState.putString("com.ixsano.holdmeup.state_info", nearbyInfo);
		outState.putString("com.ixsano.holdmeup.state_deal_info", dealInfo);
		outState.putInt("com.ixsano.holdmeup.state_pagenum", pageNum);
		outState.putInt("com.ixsano.holdmeup.state_pagelength", pageLength);
		// This key uses a different prefix from the others; readState reads it under the same
		// string.
		outState.putInt("com.ixsano.tourstops.state_displayType", displayType);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Get display rotation and dimensions
		WindowManager wm = (WindowManager) HoldMeUp.this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
	    try {
	        // Calls Display.getRotation through reflection. If the method is missing or the call
	        // fails, it falls back to the older getOrientation value.
	        rotation = (Integer) wm.getDefaultDisplay().getClass().getMethod("getRotation").invoke(display);
	    }
	    catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
	        // Fall back to the older orientation call
	        rotation = display.getOrientation();
	    }

	    // On the first start, shows the progress dialog and creates the frame. On later starts, it
	    // empties the existing frame so that the camera view can be added again.
	    if (frameLayout == null) {
	        showDialog(0);
	        frameLayout = new FrameLayout(getApplicationContext());
	        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	    } else {
	        frameLayout.removeAllViews();
	    }
	          
	    DisplayMetrics dm = new DisplayMetrics();
	    // Screen pixel size, used so that the camera preview fills the whole display.
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	          
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    if (mapView == null) {
	        mapView = new CameraView(this.getApplicationContext());
	    }
	          
	    // The camera view is the bottom child. setupGlSurface later stacks the GL surface and the
	    // overlay above it.
	    frameLayout.addView(mapView, width, height);	
	    mainLayout = (RelativeLayout)findViewById(R.id.main);
	    // Clears the layout before adding the frame, so that repeated starts do not add it twice.
	    mainLayout.removeAllViews();
	    mainLayout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	        
	    // Post the map runnable
	    mapHandler.postDelayed(showMapRunnable, 100);
		    	
	    // Keeps the screen on while the camera view is visible.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
		
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// lastTouchTime is updated for every event, moves included. A down event is handled only
		// if at least 200 ms have passed since the previous event: a down at 1000 after a move at
		// 900 gives 100 and is ignored.
		long timeSinceLastTouch = event.getEventTime() - lastTouchTime;
		lastTouchTime = event.getEventTime();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN  && timeSinceLastTouch >= 200) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			// Skips touches where both coordinates are below 1. A touch at (0, 5) is still
			// handled.
			if (x >= 1 || y >= 1) {
				// Back button bounds
				int backLeft = (int) overlay.backButtonX;
				int backTop = (int) overlay.backButtonY;
				int backRight = (int) overlay.backButtonWidth + backLeft;
				int backBottom = (int) overlay.backButtonHeight + backTop;
				
				// The back-button rectangle includes its edges. A hit marks the overlay as
				// selected and closes the screen.
				if (backTop <= y && y <= backBottom && backLeft <= x && x <= backRight) {
					overlay.selected = true;
					finish();
				} else {
					// Map the touch into the renderer
					float viewPortCoords[] = renderer.screenToWorld(x, y);
					
					// no viewport
					if (viewPortCoords == null) {
						return false;
					} else {
						return renderer.handleTap(viewPortCoords, this);						
					}
				}
			}
		}
		
		// Events that are filtered out or not down events are still reported as handled.
		return true;
	}

	/**
	 * The only use in the shown code is its removal in onDestroy.
	 */
	final Runnable cleanupRunnable = new TouchablesRefreshRunnable(this);
	private long lastTouchTime = 0;

	/**
	 * Starts the fetch thread only when the stored latitude is above -99999999; otherwise no deals
	 * are fetched.
	 */
	private void startLocationThread(float minDistance, float maxDistance) {
		 if (helper.getLat(this) > -99999999) {
		     locationThread = new DealsInfoFetchThread(this);
			 locationThread.start();
		 }		
	}
	
	/**
	 * Writes the extras that readState reads. No deal-info extra is set, so a screen launched this
	 * way starts with dealInfo null and fetches deals on its background thread.
	 */
	public static void launch(Activity callingActivity, String info, int page, int pageLength, int displayType) {
		 Intent launchIntent = new Intent(callingActivity, HoldMeUp.class);
		 launchIntent.putExtra("com.ixsano.holdmeup.extra_info", info);
		 launchIntent.putExtra("com.ixsano.holdmeup.extra_pagenum", page);
		 launchIntent.putExtra("com.ixsano.holdmeup.extra_pagelength", pageLength);
		 launchIntent.putExtra("com.ixsano.tourstops.displayType", displayType);
		 callingActivity.startActivity(launchIntent);
	 }

	/**
	 * Static entry point so that code holding a HoldMeUp reference can report an error through the
	 * private method.
	 */
	static void showError(HoldMeUp holder, String result) {
		holder.showError(result);
	}

	/**
	 * A null result is ignored; any other result is sent to the helper's error report with the tag
	 * prefixed.
	 */
	private void showError(String result) {
		AppHelper helper;
		
	 	if (result != null) {
	 		helper = new AppHelper();
	 		helper.reportError(this, "Problem in Android." + tag + ": " + "Error is " + result);
	    }
	}
	
	/**
	 * If the activity is being re-initialized after previously being shut down then it
	 * can retrieve its last state from the provided Bundle. Otherwise, it can retrieve the
	 * incoming arguments.
	 * 
	 * @param savedInstanceState The Bundle to retrieve state from.
	 * @return True if the state was successfully read, False otherwise.
	 */
	private boolean readState(Bundle savedInstanceState) {
		// Saved state takes priority over the launch extras.
		if (savedInstanceState != null) {
        	nearbyInfo = savedInstanceState.getString("com.ixsano.holdmeup.state_info");
        	dealInfo = savedInstanceState.getString("com.ixsano.holdmeup.state_deal_info");
        	pageNum = savedInstanceState.getInt("com.ixsano.holdmeup.state_pagenum");
        	pageLength = savedInstanceState.getInt("com.ixsano.holdmeup.state_pagelength");
        	displayType = savedInstanceState.getInt("com.ixsano.tourstops.state_displayType");
        } else {
	        final Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	nearbyInfo = extras.containsKey("com.ixsano.holdmeup.extra_info") ? extras.getString("com.ixsano.holdmeup.extra_info") : null;
				dealInfo = extras.containsKey("com.ixsano.holdmeup.extra_deal_info") ? extras.getString("com.ixsano.holdmeup.extra_deal_info") : null;
	        	// Missing extras fall back to page 0, page length 20 and display type -1.
	        	pageNum = extras.containsKey("com.ixsano.holdmeup.extra_pagenum") ? extras.getInt("com.ixsano.holdmeup.extra_pagenum") : 0;
	        	pageLength = extras.containsKey("com.ixsano.holdmeup.extra_pagelength") ? extras.getInt("com.ixsano.holdmeup.extra_pagelength") : 20;
	        	displayType = extras.containsKey("com.ixsano.tourstops.displayType") ? extras.getInt("com.ixsano.tourstops.displayType") : -1;
	        }
        }
		
		// Success depends only on the presence of nearbyInfo. With no saved state and no extras it
		// stays null and the screen closes.
		return (nearbyInfo != null);
	}
	
	/**
	 * Must run after onStart has created mapView and frameLayout, because it reads the camera
	 * angles and setupGlSurface adds views to the frame.
	 */
	final void initView() {
		 DisplayMetrics dm = new DisplayMetrics();
		 WindowManager wm = getWindowManager();
		 Display d = wm.getDefaultDisplay();
		 d.getMetrics(dm);
		 // Scaled density, which reflects the user's font scale, is used as the overlay's zoom
		 // scale.
		 float zoomPixels = dm.scaledDensity;
		 int screenWidth = dm.widthPixels;
		 int screenHeight = dm.heightPixels;
		 
		 // Set up overlay view
		 if (overlay == null)
			 overlay = new ARView(this.getApplicationContext());
		 else
			 overlay.removeAllPoints();
    	 
    	 overlay.screenHeight = screenHeight;
    	 overlay.screenWidth = screenWidth;
    	 overlay.zoomScale = zoomPixels;
    	 overlay.displayMode = rotation;
    	 // The camera's full view angles are halved to give the overlay its field of view on each
    	 // side of center.
    	 overlay.fieldOfViewX = mapView.horizontalAngle / 2.0F;
    	 overlay.fieldOfViewY = mapView.verticalAngle / 2.0F;
    	 overlay.setupPaints();
    	 
         // Adds every point to the overlay and rebuilds the GL surface as side effects, so
         // clusterPoints runs only after all points are present.
         ArrayList info = convertInfo2Vector();
         overlay.clusterPoints();
         overlay.addTouchables((List<Touchable>) info);
    	 
    	 // Set up initial renderer
    	 setupGlSurface();
    	 
    	 // Post the delayed dialog dismissal
		  initHandler.postDelayed(initViewRunnable, 2000);	
	}

	/**
	 * Replaces any previous GL surface and overlay in the frame with a new GLSurfaceView and
	 * ArRenderer. The indexes are read before glView is reassigned so that the old views can still
	 * be found.
	 */
	@SuppressLint("NewApi")
	final void setupGlSurface() {
		// Create GL surface and renderer	    
		int surfaceIndex = frameLayout.indexOfChild(glView);
		int overlayIndex = frameLayout.indexOfChild(overlay);		
	    glView = new GLSurfaceView(getApplicationContext());
	    // RGBA 8-8-8-8 color with a 16-bit depth buffer and no stencil. The alpha channel is
	    // needed for the transparent format set below.
	    glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
	    renderer = new ArRenderer(this);
	    
	    if (mapView != null) {
	    	// Gives the renderer the same half-angle field of view as the overlay.
	    	renderer.setOffset(mapView.horizontalAngle / 2.0F, mapView.verticalAngle / 2.0F);
	    }
	    
	    // Load tours, then deals
	    renderer.loadNearbyTours(pageNum, pageLength, "ts", tourImageName, 100, 100, nearbyInfo);	    
	    renderer.loadNearbyDeals("ts", dealImageName, 64, 64, dealInfo);
	    renderer.spreadOverlappingItems();
		
        // Set the renderer
	    glView.setRenderer(renderer);
	    glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);	    
	    
	    // Set transparency
        glView.getHolder().setFormat(android.graphics.PixelFormat.TRANSPARENT);
	    
	    // Place the GL surface as a media overlay
	    glView.setZOrderMediaOverlay(true);

	    // Add new GL surface and overlay		
		if (surfaceIndex > -1 && overlayIndex > -1) {
			// Both removals take the lower index, because the higher view shifts down by one after
			// the first removal. With the surface at 1 and the overlay at 2, index 1 is removed
			// twice: first the surface, then the overlay.
			frameLayout.removeViewAt(surfaceIndex > overlayIndex ? overlayIndex : surfaceIndex);
			frameLayout.removeViewAt(surfaceIndex >= overlayIndex ? overlayIndex : surfaceIndex);
		}		
		else {
			// Only one of the two old views is present, so only that one is removed.
			if (surfaceIndex > -1) {
				frameLayout.removeViewAt(surfaceIndex);				
			}
			if (overlayIndex > -1) {
				frameLayout.removeViewAt(overlayIndex);				
			}
		}

		// The GL surface is added before the overlay, so the overlay is the top child of the
		// frame.
		frameLayout.addView(glView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	    frameLayout.addView(overlay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
	}
	
	/**
	 * Parses nearbyInfo into GeoVenueView points with bearing, distance, IDs and display text. It
	 * adds each point to the overlay, names and downloads the tour sprite sheet, then loads or
	 * fetches deals. Any parse failure is reported and returns null.
	 */
	private ArrayList convertInfo2Vector() {
	 	 AppHelper helper = new  AppHelper();
		 float lat = helper.getLat(this);
		 // The helper's value is divided by 1E6, so 51500000 becomes 51.5 degrees.
		 lat = lat / 1E6f;
   	     float lng = helper.getLng(this);
   	     lng = lng / 1E6f;
   	     double altitude = helper.getAltitude(this);
   	     
   	     Location currentLocation = new Location("CurrentLocation");
   	     currentLocation.setLatitude(lat);
   	     currentLocation.setLongitude(lng);
   	     currentLocation.setAltitude(altitude);
	    	    
	     String unitOfLength = helper.getLengthUnit(this);
	     ArrayList arObjects = new ArrayList();
	     JSONObject jsonObj;
	     StringBuffer tourIDs = null;
	     
	     try {
	    	 // Read JSon
	    	 jsonObj = new JSONObject(nearbyInfo);
	    	 // Takes the first of these objects that is present, in this order. The last lookup
	    	 // throws if the key is missing, which leads to the error report and a null result.
	    	 JSONObject combinedTours = jsonObj.optJSONObject("NearbyCombinedTours");
	    	 JSONObject tours = (combinedTours == null) ? jsonObj.optJSONObject("NearbyTours") : combinedTours;
		     JSONObject customTours = (tours == null) ? jsonObj.optJSONObject("NearbyCustomTours") : tours;
		     JSONObject stops = (customTours == null) ? jsonObj.optJSONObject("NearbyTourStops") : customTours;
		     JSONObject biz = (stops == null) ? jsonObj.getJSONObject("NearbyPointsOfInterest") : stops;
		     
		     if (biz == null) {
		    	 return null;
		     } else {
		    	 // Float.MIN_VALUE is the smallest positive float, not the most negative value.
		    	 float min = Float.MAX_VALUE;
		    	 float max = Float.MIN_VALUE;
		    	 
	    		 JSONArray details = biz.optJSONArray("Results");
	    	 	    
	    	     if (details != null) {
	    	    	 int toursFound = 0;
	    	    	 int customToursFound = 0;
	    	    	 int size = details.length();
		 		     
	    	    	 for (int i = 0; i < size; ++i) {
			    		 JSONObject obj = details.getJSONObject(i);
			    		 GeoVenueView geoVenueView = new GeoVenueView(this.getApplicationContext());
			    		 float destlat = (float) obj.getDouble("Lat");
			    		 float destlng = (float) obj.getDouble("Lng");
			    		 
			    		 Location destLocation = new Location("From data");
			    		 destLocation.setLatitude(destlat);
			    		 destLocation.setLongitude(destlng);
			    		 
			    		 // Adjust bearing
			    		 geoVenueView.speed = 360 + currentLocation.bearingTo(destLocation);
			    		 if (geoVenueView.speed > 360)
			    			geoVenueView.speed -= 360;
			    		 
			    		 geoVenueView.altitude = ARView.toWrappedRadians(geoVenueView.speed);
			    		 // pitch holds the straight-line distance in meters.
			    		 geoVenueView.pitch = currentLocation.distanceTo(destLocation);
			    		 min = (geoVenueView.pitch < min) ? geoVenueView.pitch : min;
			    		 max = (geoVenueView.pitch > max) ? geoVenueView.pitch : max;
			    		 
			    		 // Store the IDs
			    		 geoVenueView.groupIndex = obj.optInt("TourID", -1);
			    		 geoVenueView.rowIndex = obj.optInt("CustomTourID", -1);
			    		 geoVenueView.columnIndex = obj.optInt("TourStopID", -1);
			    		 geoVenueView.pageIndex = obj.optInt("BizPageID", -1);
			    		 geoVenueView.sortIndex = obj.optInt("DealID", -1);
			    		 
			    		 geoVenueView.summary = obj.optString("ImageURL", null); // Store the original image url as summary
				    		
			    		 // Set the item type
			    		 if (geoVenueView.groupIndex > 0)
			    			 geoVenueView.title = "Tour";
			    		 else if (geoVenueView.rowIndex > 0)
			    			 geoVenueView.title = "CustomTour";
			    		 else if (geoVenueView.columnIndex > 0)
			    			 geoVenueView.title = "TourStop";
			    		 else if (geoVenueView.pageIndex > 0)
			    			 geoVenueView.title = "BizPage";
			    		 else if (geoVenueView.sortIndex > 0)
			    			 geoVenueView.title = "Deal";
			    		 
			    		 // Numbering runs across pages: with pageNum 2, pageLength 20 and i 0, the
			    		 // subtitle begins "21. ".
			    		 geoVenueView.subtitle = ((pageNum - 1) * pageLength + (i + 1)) + ". " + obj.optString("Title", " ");
			    		 	    		 
			    		 // Get the rating of the location
						 geoVenueView.bearing = (float) obj.optDouble("Rating", -1.0);
						 
						 // Get the number of ratings
						 geoVenueView.kind = obj.optInt("NumRatings", -1);
						 
						 // Store the format
						 geoVenueView.photoUrl =  obj.optString("Format", null);
				    		 	          
			    		 // Get the distance
						 geoVenueView.logoUrl = obj.optString("Distance", null);
						 // Without a server distance, the meters are converted to km, or to miles
						 // by dividing by 1.609344. For example, 2500 m gives "2.50 km" or "1.55
						 // mi".
						 if (geoVenueView.logoUrl == null) { // No distance return. do calculation
							 double distance = (geoVenueView.pitch / 1000.0);
							 if (unitOfLength != null && unitOfLength.equals("mi")) {
								 geoVenueView.logoUrl = distanceFormat.format((distance / 1.609344)) + " mi";
							 }
							 else {
								 geoVenueView.logoUrl = distanceFormat.format(distance) + " km";
							 }
						 }
						 
				    	 // Store the author
						 geoVenueView.mapUrl = obj.optString("Author", null);
						 
						 // Store the time
						 geoVenueView.shareUrl = obj.optString("Time", null);
						 
						 // Store options
						 geoVenueView.featured = false;
				    		 
						 // Commit
						 overlay.addPoint(geoVenueView);
			    		 arObjects.add(geoVenueView);
				    	 
						 // Build the list of tour IDs
						 int tourID = obj.optInt("TourID", -1);
						 int customTourID = obj.optInt("CustomTourID", -1);
				    		 
						 if (tourID > 0) {
							 toursFound = 1;
							 if (tourIDs == null)
								 tourIDs = new StringBuffer();
							 else
								 tourIDs.append(",");
							 	 tourIDs.append("tid:" + tourID);
						 } else if (customTourID > 0) {
							 customToursFound = 1;
							 if (tourIDs == null)
								 tourIDs = new StringBuffer();
							 else
								 tourIDs.append(",");
						
							 tourIDs.append("ctid:" + customTourID);
						 }
					 }
	    		 
	    	    	 // Build spritesheet name
		    		 if (toursFound == 1 && customToursFound == 1)  {
		    			 // With both tours and custom tours present, the list above gives a name
		    			 // like "CombinedTour_tid:12_ctid:7.jpg".
		    			 tourImageName = "CombinedTour";
		    			 tourImageName += "_" + tourIDs.toString().replace(",", "_") + ".jpg";
		    		 } else if (!arObjects.isEmpty()) {
		    			 int numItems = arObjects.size();
		    			 // An empty Results array skips this naming.
		    			 // The first item's kind decides which ID field is listed for every
		    			 // item, for example "Tour_12_15.jpg". If that kind is not tour, custom
		    			 // tour or tour stop, tourImageName keeps its previous value.
		    			 GeoVenueView venueView = (GeoVenueView) arObjects.get(0);
		    			 String vIDs = null;
		    			 
			    		 if (venueView.groupIndex > 0) { // Item is a tour
			    			 tourImageName = "Tour";
				    		 vIDs = "" + venueView.groupIndex;
				    		 if (numItems > 1) {
				    			 for (int i = 1; i < numItems; ++i) {
				    				 vIDs += "," + ((GeoVenueView) arObjects.get(i)).groupIndex;
				    			 }
				    		 }		    			
				    		 tourImageName += "_" + vIDs.replace(",", "_") + ".jpg";
						 } else if (venueView.rowIndex > 0) { // Item is a custom tour
							 tourImageName = "CustomTour";
							 vIDs = "" + venueView.rowIndex;
				    		 if (numItems > 1) {
				    			 for (int i = 1; i < numItems; ++i) {
				    				 vIDs += "," + ((GeoVenueView) arObjects.get(i)).rowIndex;
				    			 }
				    		 }		    			
				    		 tourImageName += "_" + vIDs.replace(",", "_") + ".jpg";
						 } else if (venueView.columnIndex > 0) { // Item is a tour stop
							 tourImageName = "TourStop";
							 vIDs = "" + venueView.columnIndex;
				    		 if (numItems > 1) {
				    			 for (int i = 1; i < numItems; ++i) {
				    				 vIDs += "," + ((GeoVenueView) arObjects.get(i)).columnIndex;
				    			 }
				    		 }		    			
				    		 tourImageName += "_" + vIDs.replace(",", "_") + ".jpg";
						 }
		    		 }
	    		   	    	 	    		 
	    		     // Get spritesheet url
	    	    	 String url2spritePhoto = (new IxsanoConstants()).string2FromJNI("spritePhotosPostURL");
	    	    	 
	    	    	 // Get image url for individual points of interest
	    	    	 size = arObjects.size();
	    	    	 // Replaces the last path segment of each image URL: ".../a/photo.jpg" becomes
	    	    	 // ".../a/display100sq.jpg". A URL with no slash becomes just
	    	    	 // "display100sq.jpg".
	    	    	 String imageUrl = (size > 0) ? ((GeoVenueView) arObjects.get(0)).summary : null;
	    	    	 if (imageUrl != null) {
	    	    		 imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("/") + 1) + "display100sq.jpg";
	    	    	 }
	    	    	 
	    	    	 // cycle through items
	    	    	 if (size > 1) {
	    	    		 for (int i = 1; i < size; ++i) {
	    	    			 String tph = ((GeoVenueView) arObjects.get(i)).summary;
	    	    			 if (tph != null) {
	    	    				 tph = tph.substring(0, tph.lastIndexOf("/") + 1) + "display100sq.jpg";
	    	    			 }
	    	    	    	 imageUrl += "," + tph;
	    	    		 }
	    	    	 }	    	         	    	
	    	    	 // Download arguments: the sprite URL, the sheet name, the comma-joined image
	    	    	 // URLs, then a width and a height of 100.
	    	    	 String[] data = {url2spritePhoto, tourImageName, imageUrl, "100", "100"};
		         
	    	         // Download the tour images
		    		 if (size > 0)
		    			 imageTask = new PhotoDownloadTask(this).execute(data);
		    		 // Without deal data, the background thread fetches it. Otherwise the deals
		    		 // are parsed now and added to the overlay.
		    		 if (dealInfo == null) {
			    		 startLocationThread(min, max);
			    	 } else {
			    		 // Load the deals
				    	 convertDealInfo2Vector();
				     }
			    	 
			    	 // Refresh
		    		 setupGlSurface();
			    	 overlay.postInvalidate();
			    	 return arObjects;
	    	     }
		     }	            
	     } catch (Exception e) {
		    showError("Cannot get content info for " + "convertInfo2Vector" + ". Exception is " + e.getMessage());
	     }
	     
	     return null;
	}

	/**
	 * Parses the deals in dealInfo into featured GeoVenueView points on the overlay. Deals that
	 * have an IconURL are listed for a 64x64 sprite sheet named from their DealIDs. If that sheet
	 * is already in the "ts" directory, the GL surface is rebuilt; otherwise a download is
	 * started. Failures are reported and return null.
	 */
	final ArrayList convertDealInfo2Vector() {
		 AppHelper helper = new AppHelper();
		 ArrayList arObjects = new ArrayList();
		 float lat = helper.getLat(this);
		 lat = lat / 1E6f;
	   	 float lng = helper.getLng(this);
	   	 lng = lng / 1E6f;
	   	 double altitude = helper.getAltitude(this);
	   	 
	   	 Location currentLocation = new Location("CurrentLocation");
	   	 currentLocation.setLatitude(lat);
	   	 currentLocation.setLongitude(lng);
	   	 currentLocation.setAltitude(altitude);
	    	    
	   	 String unitOfLength = helper.getLengthUnit(this);
	   	 String url2spritePhoto = (new IxsanoConstants()).string2FromJNI("spritePhotosPostURL");
	   	 
	   	 // Build names
	   	 String imageNames = "";
	   	 // Rebuilt on each call, so the indexes always refer to the current dealInfo.
	   	 dealIndexes = new ArrayList();
		 dealIndexes.clear();
	   	 dealImageName = null;
	   	 
	   	 try {
		     JSONObject json = new JSONObject(dealInfo);
		     JSONArray deals = json.optJSONArray("Results");
		     if (deals != null) {
		    	 int size = deals.length();
		    	 String dealIDs = "";
		    	 for (int i = 0; i < size; ++i) {
					GeoVenueView cp = new GeoVenueView(this.getApplicationContext());
					JSONObject detectedDeal = deals.getJSONObject(i);
					float destlat = (float) detectedDeal.getDouble("Lat");
					float destlng = (float) detectedDeal.getDouble("Lng");
					Location destLocation = new Location("From deal");
					destLocation.setLatitude(destlat);
					destLocation.setLongitude(destlng);
							
					 // Adjust bearing
					 cp.speed = 360 + currentLocation.bearingTo(destLocation);
					 if (cp.speed > 360)
					    cp.speed -= 360;
	    		 
					 cp.altitude = ARView.toWrappedRadians(cp.speed);
					 cp.pitch = currentLocation.distanceTo(destLocation);
			    		 
				 	 // Set defaults
				 	 cp.featured = true;
				 	 cp.note = detectedDeal.optString("Go2URL", null); // Store go to URL
					 // The "Deal" title is set only when Go2URL is missing or empty.
					 if (TextUtils.isEmpty(cp.note))
				    	cp.title = "Deal";
					 
					cp.level = detectedDeal.optInt("DealID", -1);
					cp.sectionIndex = detectedDeal.optInt("BizPageID", -1);
					cp.floor = detectedDeal.optInt("BannerID", -1);
					cp.zone = detectedDeal.optInt("CampaignID", -1);
					cp.subtitle = detectedDeal.optString("Title", " ");
						 
					// Get the distance
					cp.logoUrl = detectedDeal.optString("Distance", null);
					if (cp.logoUrl == null) { // No distance return. do calculation
						double distance = (cp.pitch / 1000.0);
						if (unitOfLength != null && unitOfLength.equals("mi")) {
						    cp.logoUrl = distanceFormat.format((distance / 1.609344)) + " mi";
						}
						else {
						    cp.logoUrl = distanceFormat.format(distance) + " km";
						}
					}
					
					cp.description = detectedDeal.optString("Description", null); // Store description
					cp.code = detectedDeal.optString("Expire", null); // Store expiration
					cp.ratingLevel = detectedDeal.optInt("Icon", -1); // Store Icon
					cp.tagLine = detectedDeal.optString("IconURL", null); // Store image url
					cp.rawJson = detectedDeal.toString(); // Store entire JSON
					   	 
				   	 // Cache the image if we have one to save
				   	 if (cp.tagLine != null) {
				   		 if (imageNames.length() > 0)
				   			 imageNames = imageNames + ",";
				   		 
				   		 imageNames = imageNames + cp.tagLine;
				   		 dealIndexes.add(i);
						 
						 // Build the deal ID list for the image name
						 if (dealIDs.length() > 0)
							 dealIDs = dealIDs + "_";
						 
						 dealIDs = dealIDs + cp.level;
					 }
					
					 // Commit
					 overlay.addPoint(cp);
					 arObjects.add(cp);		    		 
		    	 }
		    	 
		    	 // Build spritesheet
		    	 if (renderer != null)
		    		 renderer.loadNearbyDeals("ts", dealImageName, 64, 64, dealInfo);
		    	 
		    	 // Only generate when you have an image with info to tag
		    	 if (imageNames.length() > 0) {
			    	 // DealIDs 12 and 15 give "Deal12_15.jpg".
			    	 dealImageName = "Deal" + dealIDs + ".jpg";
			    	 
			    	 // A sheet that is already in the "ts" directory is used at once; otherwise it
			    	 // is downloaded in the background.
			    	 if (helper.containsFileInDir(this.getApplicationContext(), "ts", dealImageName)) {
				    	 setupGlSurface();
				     } else {
				    	 String[] data = {url2spritePhoto, dealImageName, imageNames, "64", "64"};
				    	 dealImageTask = new PhotoDownloadTask(this).execute(data);
				     }
		    	 }
		    	 	    				    	
	    		 overlay.postInvalidate();
	    		 return arObjects;
	    	 }
		}catch (Exception e) {
	   	    showError("Cannot get deal info for " + "convertDealInfo2Vector" + ". Exception is " + e.getMessage());
	   	 }
	   	 
	   	 return null;
	}

	final void initCacheDir() {
	 	 // getDir creates the private "ts" directory if needed, the same directory name used for
	 	 // the sprite sheets.
	 	 cacheDir = this.getApplicationContext().getDir("ts", MODE_PRIVATE); //Creating an internal dir;
	 	 cachePath = cacheDir.getAbsolutePath();
	}
 }
