package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A map screen that plots tour stops or a single stop as markers over satellite imagery. It also
 * builds a directions URL through the stops and drives a compass view from the orientation sensor.
 */
public class Mapper extends MapActivity {


	// our marker sprite icons
	private static final int[] markerIcons = { R.drawable.marker1, R.drawable.marker2, R.drawable.marker3,
		R.drawable.marker4, R.drawable.marker5, R.drawable.marker6, R.drawable.marker7, R.drawable.marker8,
		R.drawable.marker9, R.drawable.marker10, R.drawable.marker11, R.drawable.marker12,
		R.drawable.marker13, R.drawable.marker14, R.drawable.marker15, R.drawable.marker16,
		R.drawable.marker17, R.drawable.marker18, R.drawable.marker19, R.drawable.marker20 };
	/**
	 * Indexed by stop position together with markerIcons, so both arrays must keep the same length
	 * and order.
	 */
	private static final int[] markerIconsSelected = { R.drawable.marker1on, R.drawable.marker2on, R.drawable.marker3on,
		R.drawable.marker4on, R.drawable.marker5on, R.drawable.marker6on, R.drawable.marker7on, R.drawable.marker8on,
		R.drawable.marker9on, R.drawable.marker10on, R.drawable.marker11on, R.drawable.marker12on,
		R.drawable.marker13on, R.drawable.marker14on, R.drawable.marker15on, R.drawable.marker16on,
		R.drawable.marker17on, R.drawable.marker18on, R.drawable.marker19on, R.drawable.marker20on };
	

	// used for logging and debugging
	private final String			logTag = "Mapper";
	private MapView					mapView;	
	String							mapApiKey;

	int								selectedItemIndex = -1;
	private int						lastItemIndex = -1;
	int								centerLat = 0, centerLng = 0, latSpan = 0, lngSpan = 0;
	int								fallbackLat = 0, fallbackLng = 0, fallbackLatSpan = 0, fallbackLngSpan = 0;
	/**
	 * A saved span of -1 means no saved viewport. centerMap checks for this and resets it after
	 * using a saved view once.
	 */
	int								savedLat = 0, savedLng = 0, savedLatSpan = -1, savedLngSpan = -1;

	// keep track of the items we display in the overlay
	boolean							autoCenter = true;
	ArrayList<MarkerOverlay>		overlayItems = new ArrayList<MarkerOverlay>();
	/**
	 * Overlays at positions below this count are the base markers built by plotPoints. Anything at
	 * or above it is a detail overlay that showItemDetail removes and adds again. It stays -1
	 * until plotPoints finishes.
	 */
	int								overlayBaseCount = -1;


	// data values
	boolean							hasOrigin = false;
	private int						tourId = -1, customTourId = -1, tourStopId = -1, bizPageId = -1;
	private String					headerLeftText = null;
	String							infoIxsano = null;
	private Button					directionsButton = null;
	private ImageButton				upButton = null, downButton = null;
	private CompassView				compassView = null;
	private TextView				headerLabel = null;
	private Button					headerLeftButton = null;
	private ImageButton				locationButton = null;
	private float					density = 1.0f;
	private int						buttonPadding = 13;
	Bundle							savedState = null;
	
	
	// marker image fields
	String							imageDirPath = null;
	File							tourCacheDir = null;
	String							imageFileName = null;		// local file name of the marker sprite image
	BackgroundTask 					imageTask = null;			// background task that fetches the marker sprite image


	// various helper objects we use
	AppHelper						util = new AppHelper();		// handy general methods
	private NetworkCheckThread 		loaderThread = null;					// background thread to check network status
	/**
	 * Far below any valid microdegree value. The checks against -99999999 elsewhere treat it as
	 * "no known origin".
	 */
	int								originLatE6 = -999999999, originLngE6 = -999999999;
	boolean							showCurrentLocation = true;
	String							routeUrl = null;
	Menu							optionsMenu = null;
	private SpotOverlay				routeOverlay = null;
	
	
	// compass-related items
	private SensorManager			sensorManager = null;
	private Sensor 					compassSensor = null;
    private CompassListener			compassListener = null;
    float							compassHeading = 0.0f;
    private int						orientationMode = -1;
	

	private void setupViews() {


		// Let's now build up our layout in code
	
		setContentView(R.layout.map);
		
		
		// add our "close" button
		headerLeftButton = (Button) findViewById(R.id.header_left_button);
		headerLeftButton.setVisibility(View.VISIBLE);
		if (headerLeftText != null) {
			headerLeftButton.setText(headerLeftText);
		} // end if there is left heading text
		headerLeftButton.setOnClickListener(new CloseClickListener2(Mapper.this));
		
		
		// read the last known location from the helper
		originLatE6 = util.getLat(this);
		originLngE6 = util.getLng(this);
		
	
		// we don't know the selected item so just back off if the data package fell apart somehow
		if (infoIxsano == null) {
			showErrorAndFinish();
			finish();
		}
		
		// the header label and the directions button
		headerLabel = (TextView)findViewById(R.id.header_label);
		headerLabel.setText("Map");
		headerLabel.setVisibility(View.VISIBLE);

		
		directionsButton = (Button)findViewById(R.id.dirbutton);
		directionsButton.setOnClickListener(new OpenUrlClickListener2(this));

		
		// get the screen orientation and set up the other elements
		orientationMode = getScreenOrientation();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// Without an orientation sensor, compassSensor stays null and the compass stays hidden.
		// The lifecycle methods check compassSensor before touching the sensor manager.
		if (sensorList != null && sensorList.size() >= 1) {
	        compassSensor = sensorList.get(0);
	        compassListener = new CompassListener();
	        compassView = (CompassView) findViewById(R.id.compass);
			compassView.setVisibility(View.VISIBLE);
			compassView.setOnClickListener(new CompassCalClickListener(this));
		} else {
			sensorManager = null;
		}
		
		
		// the frame that holds the map and its controls
		FrameLayout frame = (FrameLayout)findViewById(R.id.frame);
		
		// create the map view on first use
		if (mapView == null) {
			mapView = new MapView(this, mapApiKey);
		}
		// An existing map view is reused rather than created again.
		frame.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        

        // Tell the MapView to respond to user input
        mapView.setClickable(true);
        mapView.setEnabled(true);
        mapView.setSatellite(true);
        
        // enable the built-in zoom controls
        mapView.setBuiltInZoomControls(true);

        // but we do provide a button for showing the current location
	    locationButton = new ImageButton(getApplicationContext());
	    locationButton.setImageResource(R.drawable.ic_menu_mylocation_white);
		updateLocationIcon();
		locationButton.setBackgroundResource(R.drawable.account_button);
		locationButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		locationButton.setOnClickListener(new ToggleClickListener(this));


		// now add this button to the relative layout
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
	    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    relativeLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
	    relativeLayout.setPadding(0, 0, 25, 25);
	    relativeLayout.addView(locationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    frame.addView(relativeLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Plot the points for the current location (if available, as indicated by origin Lat and Lng)
        // and the individual tour stops for the tour, and center the map appropriately
        plotPoints(infoIxsano);
        centerMap();

		
		// if we have more than one item to display, add our next/prev controls
		if (overlayBaseCount > 1) {		
			upButton = (ImageButton) findViewById(R.id.up_button);
			upButton.setVisibility(View.VISIBLE);
			upButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
			upButton.setOnClickListener(new NextClickListener(this));

			downButton = (ImageButton) findViewById(R.id.down_button);
			downButton.setVisibility(View.VISIBLE);
			downButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
			downButton.setOnClickListener(new PrevClickListener(this));
		} // end if our markers have next prev buttons

	} // end method setupViews()

	
	
	void updateCompassHeading(float newHeading) {
		compassHeading = newHeading;
		// In landscape the drawn heading is offset by 90 degrees. orientationMode is read only in
		// setupViews.
		if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
			compassView.setHeading(compassHeading + 90.0f);
		} else {
			compassView.setHeading(compassHeading);
		}
		compassView.invalidate();

	} // end method updateCompassHeading()

	
	static void launchWithExtras(Activity fromActivity, int maptourId, int mapCustomTourId, int maptourStopId, int mapbizPageId, String itemTitle, String ixsanoText) {
		Intent intent = new Intent(fromActivity, Mapper.class);
		
		// The JSON text is the only extra that restoreState reads from the intent.
		intent.putExtra("com.ixsano.tourstop.infoIxsano", ixsanoText);
		fromActivity.startActivity(intent);
		
	} // end static method launchWithExtras
	
	static void launchSimple(Activity fromActivity, int tourId, int customTourId, int tourStopId, String mapLabelText, String ixsanoText) {
		Intent intent = new Intent(fromActivity, Mapper.class);
		
		intent.putExtra("com.ixsano.tourstop.infoIxsano", ixsanoText);
		fromActivity.startActivity(intent);
		
	} // end static method launchSimple

	final void showUserIcon(String mapDataString) {
		// the marker sprite is saved now, so plot again to put the photos in the balloons
		plotPoints(mapDataString);
		centerMap();
	} // end method showUserIcon

	
    private void plotPoints(String mapDataString) {
 	   	if (overlayItems != null) {
 	    	lastItemIndex = -1;
 	   		overlayItems.clear();
	    	mapView.getOverlays().clear();
 	   	} // end if our overlayItems can't be null
 	   	
 	   	StringBuilder routePath = new StringBuilder("http://maps.google.com/maps?f=d");
 	    StringBuilder midPoints = new StringBuilder();
 	    StringBuilder endPoints = new StringBuilder();

	   	try {
	   		boolean needsStartPoint = true;
	   		// Sentinels lie outside any real microdegree coordinate (latitude within ±90,000,000,
	   		// longitude within ±180,000,000), so the first valid point always replaces them. Later
	   		// checks against these values mean "no point seen".
	   		int latMax = -99999999, latMin = 99999999, lngMax = -200000000, lngMin = 200000000;
	   		// These bounds ignore the current location. They feed the fallback view that centerMap
	   		// uses when the current location is hidden.
	   		int mapLatMax = -99999999, mapLatMin = 99999999, mapLngMax = -200000000, mapLngMin = 200000000;
    		int theLat, theLng;

 	    	Drawable marker1, marker2;
			String ts_id_string = null;
			Bitmap mapPhoto = null;
			String imageFileNamesList = null;	// comma-delimited image URLs

	    	
 	    	JSONObject json = new JSONObject(mapDataString);
	    	tourId = json.optInt("TourID", -1);
	    	customTourId = json.optInt("CustomTourID", -1);
	    	tourStopId = json.optInt("TourStopID", -1);
	    	bizPageId = json.optInt("BizPageID", -1);

			// if this didn't work and it doesn't look like an error JSON string, go back to last activity and show an error
	    	if (tourId < 0 && customTourId < 0 && tourStopId < 0 && bizPageId < 0) {
	    		showErrorAndFinish();
	    		finish();
	    	} // end if there was a substantive error in plotPoints

 	    	
	    	// set up our starting point (which may or may not already exist)
	    	// if the data is not available for the origin lat and lng, disable the location button
           	if (originLatE6 > -99999999) {
        		hasOrigin = true;
				routePath.append("&saddr=" + originLatE6 / IxsanoConstants.MILLION + "," + originLngE6 / IxsanoConstants.MILLION);
				needsStartPoint = false;

        		// The current location seeds the main bounds only while it is shown, so the
        		// default view then also frames the user.
        		if (showCurrentLocation) {
		        	latMax = originLatE6;
		        	latMin = originLatE6;
		        	lngMax = originLngE6;
		        	lngMin = originLngE6;
        		} // end if we're supposed to use the current location as a boundary marker
        		
        	} else if (locationButton != null) {
        		locationButton.setVisibility(View.GONE);
        	} // end if we have an origin or not

           	// a whole tour: one numbered marker per stop
	    	if (tourStopId <= 0 && bizPageId <= 0) {
	    	JSONArray stops = new JSONArray();
	    	stops = json.getJSONArray("Results");
    		int markersCount = stops.length();

 	    	for (int index = 0; index < markersCount; index++){
     			JSONObject jsonStop = stops.getJSONObject(index);
		        theLat = (int) (jsonStop.getDouble("Lat") * IxsanoConstants.MILLION);
		        
		        // A stop whose latitude is at or below the sentinel gets no marker, no route point
		        // and no effect on the bounds.
		        if (theLat > -99999999) {
		        	if (theLat > latMax) { latMax = theLat; }
		        	if (theLat < latMin) { latMin = theLat; }
			        theLng = (int) (jsonStop.getDouble("Lng") * IxsanoConstants.MILLION);
		        	if (theLng > lngMax) { lngMax = theLng; }
		        	if (theLng < lngMin) { lngMin = theLng; }

		        	if (theLat > mapLatMax) { mapLatMax = theLat; }
		        	if (theLat < mapLatMin) { mapLatMin = theLat; }
		        	if (theLng > mapLngMax) { mapLngMax = theLng; }
		        	if (theLng < mapLngMin) { mapLngMin = theLng; }
		     
	                marker1 = getResources().getDrawable(markerIcons[index]);
                    marker1.setBounds(0, 0, marker1.getIntrinsicWidth(), marker1.getIntrinsicHeight());
	                marker2 = getResources().getDrawable(markerIconsSelected[index]);
                    marker2.setBounds(0, 0, marker2.getIntrinsicWidth(), marker2.getIntrinsicHeight());

			        int tsID = jsonStop.optInt("TourStopID", -1);
			        String title = jsonStop.optString("Title", " ");
			        String format = jsonStop.optString("Format", null);
			        String distance = jsonStop.optString("Distance", null);
			        String author = jsonStop.optString("Author", null);
			        String time = jsonStop.optString("Time", null);
			        // Collects the stop ids in order, for example "12,15,18". This later names the
			        // sprite file "TourStop_12_15_18.jpg", so a different stop set gets a
			        // different cached file.
			        if (ts_id_string == null) {
			        	ts_id_string = tsID + "";
			        } else {
			        	ts_id_string += "," + tsID;
			        } // end if our id list is null or not
			        
			        String imageFileNames = jsonStop.optString("ImageURL", null);
			        if (imageFileNames != null) {
			             // Keeps everything up to the last slash and swaps the file name, so
			             // ".../photos/7/orig.jpg" becomes ".../photos/7/display100sq.jpg".
			             imageFileNames = imageFileNames.substring(0, imageFileNames.lastIndexOf("/") + 1);
			             imageFileNames += "display100sq.jpg";
	
			             if (imageFileNamesList != null) {
			            	 imageFileNamesList += "," + imageFileNames;
			             } else {
			            	 imageFileNamesList = imageFileNames;
			             } // end if we already have an entry for our list
			             
			        } // end if we got valid text for our image filenames
			        
			        // lastItemIndex counts markers added in this pass. It goes to MarkerOverlay as
			        // the marker's position in overlayItems.
			        lastItemIndex++;
			        Bitmap croppedBitmap = null;
			        if (imageFileName != null && "ts" != null && util.containsFileInDir(getApplicationContext(), "ts", imageFileName)) {
						// decode the cached sprite image once, then crop this marker's slice from it
	        			if (mapPhoto == null) {
			 				try {
			    				File cacheFile = new File(imageDirPath, imageFileName);
			    				// Files of 10 bytes or fewer are not decoded, so empty or stub
			    				// cache files are skipped.
			    				if (cacheFile.exists() && cacheFile.length() > 10) {
			    					mapPhoto = BitmapFactory.decodeFile(imageDirPath + "/" + imageFileName);
			    				}
			    			} catch (Exception fileException) {
			    				logError("Exception in Mapper.plotPoints: Could not load bitmap for image for TourID = "
			    							+ tourId + ", CustomTourID = " + customTourId + ", localTSID = " + tsID + ". Message is " + fileException.getMessage());
			    			}
	        			} // end if the sprite is not decoded yet
	    			
				        if (mapPhoto != null && index > -1) {
				        	// The sprite stacks one 100-pixel-tall photo per stop, top to bottom
				        	// in stop order, so stop 2 reads rows 200 to 299. Stop 0 starts at row
				        	// 1 with height 99 instead. The slice is then scaled by density: at
				        	// 1.5, a 100x100 slice becomes 150x150 and the first one becomes
				        	// 150x148.
				        	int offsetY = 100 * index;
				        	int sliceheight = 100;
				        	if (offsetY < 1) {
				        		offsetY = 1;
				        		sliceheight = 99;
				        	} // end if we're at index 0	
				        	
    						// crop the bitmap to draw the marker at the selected position
				        	try {
    	    					croppedBitmap = Bitmap.createBitmap(mapPhoto, 0, offsetY, 100, sliceheight);
    	    					croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, (int) (100.0f * density), (int) (sliceheight * density), false);
    	    				} catch (Exception bmException) {
    	    					logError("Exception in Mapper.plotPoints: Could not load bitmap for image for TourID = "
    	    								+ tourId + ", CustomTourID = " + customTourId + ", localTSID = " + tsID + ". Message is " + bmException.getMessage());
    	    				}
				        }  // end try for cropping the photo to fit our sprite underneath the balloon
			        } // end if we already have an image for this item, decode it and crop it before adding it to the balloon
		        	
			        MarkerOverlay newItem = new MarkerOverlay(this, marker1, marker2, theLat, theLng, title, format, distance, author, time, tourId, customTourId, tsID, -1, -1,
			        		false, null, null, lastItemIndex, true, true, croppedBitmap);			     
	
		    		overlayItems.add(newItem);
			    	mapView.getOverlays().add(newItem);
	
	     			// now append the next point to our route
			        if (needsStartPoint) {
				        routePath.append("&saddr=" + (theLat / IxsanoConstants.MILLION) + "," + (theLng / IxsanoConstants.MILLION));
				        needsStartPoint = false;
			        } else if (index >= markersCount - 1) {
				        // the last point becomes the destination
				        endPoints.append("&daddr=" + (theLat / IxsanoConstants.MILLION) + "," + (theLng / IxsanoConstants.MILLION));
			        } else {
				        midPoints.append("+to:" + (theLat / IxsanoConstants.MILLION) + "," + (theLng / IxsanoConstants.MILLION));
			        }
			        
		        } // end for any marker which has a valid latitude at all
	 		} // end overall for loop, create marker for each item
	    	
	    	// fetch the sprite image for the markers in the background if we don't have one yet
	        if (imageFileName == null) {
    	        imageFileName = "TourStop";
	            String theStopID = ts_id_string.replace(",", "_");
	            imageFileName += "_" + theStopID + ".jpg";
		        String mainLink = new IxsanoConstants().string2FromJNI("spritePhotosPostURL");
	            String midLink = imageFileNamesList;
	
	            if (midLink != null) {
	             	String[] params = { mainLink, imageFileName, midLink };
	    			// Parameter order is endpoint, local file name, then the comma-separated list
	    			// of photo URLs.
	    			this.imageTask = new PhotoUserTask(Mapper.this).execute(params);
	            } else {
	             	logError("Problem in Mapper.plotPoints: Could not load imageURL for tsID = " + tourStopId);
	            } // end if we were able to get valid params for the GET call	        	
	        } // end if we need to fetch a photo to use for the markers
	        
		    // a single marker for an individual tour stop or business page
	    	} else {

		        theLat = (int) (json.getDouble("Lat") * IxsanoConstants.MILLION);
		        if (theLat > -99999999) {
		        	if (theLat > latMax) { latMax = theLat; }
		        	if (theLat < latMin) { latMin = theLat; }
			        theLng = (int) (json.getDouble("Lng") * IxsanoConstants.MILLION);
		        	if (theLng > lngMax) { lngMax = theLng; }
		        	if (theLng < lngMin) { lngMin = theLng; }

		        	// With a single point, the fallback bounds collapse onto it, so the fallback
		        	// view centers there at the default zoom.
		        	if (theLat > -99999999) { mapLatMax = theLat;	} else { mapLatMax = -99999999; }
		        	if (theLat < 99999999) { mapLatMin = theLat;	} else { mapLatMin = 99999999; }
		        	if (theLng > -200000000) { mapLngMax = theLng; } else { mapLngMax = -200000000; }
		        	if (theLng < 200000000) { mapLngMin = theLng;	} else { mapLngMin = 200000000; }
		     
		     
	                marker1 = getResources().getDrawable(R.drawable.marker_plain);
	                marker1.setBounds(0, 0, marker1.getIntrinsicWidth(), marker1.getIntrinsicHeight());
	                marker2 = getResources().getDrawable(R.drawable.marker_plain_on);
	                // Both bounds come from marker1, so the selected drawable is drawn at the
	                // unselected one's size.
	                marker2.setBounds(0, 0, marker1.getIntrinsicWidth(), marker1.getIntrinsicHeight());

			        String title = json.optString("Title", " ");
			        String format = json.optString("Format", null);
			        String distance = json.optString("Distance", null);
			        String author = json.optString("Author", null);
			        String time = json.optString("Time", null);
			        String categoryDisplay = json.optString("Products", null);
			        
			        String dealText = json.optString("Price", null);
			        String priceUnit = json.optString("PriceUnit", null);
			        boolean isFree = json.optBoolean("Free", false);
			        // A "USD" price gets a dollar sign, so "10" becomes "$10". Without a price, a
			        // free item shows the free label.
			        if (dealText != null) {
				        if (priceUnit != null && "USD".equals(priceUnit)) {
				        	dealText = "$" + dealText;
				        }
			        } else if (isFree) {
			        	dealText = getString(R.string.free_label);
			        }
			        
			        String imageFileNames = null;

			        if (imageFileName != null && imageDirPath != null && util.containsFileInDir(getApplicationContext(), "ts", imageFileName)) {
			        	Bitmap rawPhoto = null;
			        	
			        	try {
    	        			File cacheFile = new File(imageDirPath, imageFileName);
    	        			if (cacheFile.exists() && cacheFile.length() > 10) {
    	        				rawPhoto = BitmapFactory.decodeFile(imageDirPath + "/" + imageFileName);
    	        			}
    	        			if (rawPhoto != null) {
    	        				// The single-stop photo is scaled to a 100-unit square times
    	        				// density. It has no sprite slicing.
    	        				mapPhoto = Bitmap.createScaledBitmap(rawPhoto, (int) (100.0f * density), (int) (100.0f * density), false);
    	        			}  // end if we got our photo if the existing photo is available
        				} catch (Exception bmException) {
        					logError("Exception in Mapper.plotPoints: Could not load bitmap for image for tsID = " + tourStopId + " or bpId = " + bizPageId + ". Message is " + bmException.getMessage());
        				}
			        }

			        if (imageFileName == null) {
    	    	        imageFileName = "TourStop";
    		            imageFileName += "_" + tourStopId + ".jpg";
	    		        String mainLink = new IxsanoConstants().string2FromJNI("spritePhotosPostURL");
    			        imageFileNames = json.optString("ImageURL", null);
    			        if (imageFileNames != null) {
    	    	            imageFileNames = imageFileNames.substring(0, imageFileNames.lastIndexOf("/") + 1);
    	    	            imageFileNames += "display100sq.jpg";
    			        } // end if we got a valid image URL
	    		        
    			        // this passes up the imageURL and then gets back a filename to specify for the marker overlays
    		            if (imageFileNames != null) {
    		             	String[] params = { mainLink, imageFileName, imageFileNames };
    		    			this.imageTask = new PhotoUserTask(Mapper.this).execute(params);
    		            } else {
    		             	logError("Problem in Mapper.plotPoints: Could not load imageURL for tsID = " + tourStopId);
    		            } // end if we were able to get valid params for the GET call	        	
    		        } // end if we need to fetch a photo to use for the markers

    		        // overlayItems was cleared at the start, so its size here is 0, matching
    		        // lastItemIndex after the increment below.
    		        MarkerOverlay newItem = new MarkerOverlay(this, marker1, marker2, theLat, theLng, title, format, distance, author, time, -1, -1, tourStopId, bizPageId, -1, 
			        		isFree, dealText, categoryDisplay, overlayItems.size(), true, true, mapPhoto);
	
		        	lastItemIndex++;
		    		overlayItems.add(newItem);
			    	mapView.getOverlays().add(newItem);
	
			        // without a starting point this one becomes the start, otherwise the destination
			        if (needsStartPoint) {
				        routePath.append("&saddr=" + (theLat / IxsanoConstants.MILLION) + "," + (theLng / IxsanoConstants.MILLION));
			        } else {
				        endPoints.append("&daddr=" + (theLat / IxsanoConstants.MILLION) + "," + (theLng / IxsanoConstants.MILLION));
			        }
			        
		        } // end for a single valid map point, check lat value

	    	} // end if we have a single Ixsano to display or not

		    // this marker will always show, no matter how we're searching, on multipoint or not
		    if (originLatE6 > -99999999 && showCurrentLocation) {
                marker1 = getResources().getDrawable(R.drawable.gunsight);
                marker1.setBounds(0, 0, marker1.getIntrinsicWidth(), marker1.getIntrinsicHeight());
                marker2 = getResources().getDrawable(R.drawable.gunsight_on);
                marker2.setBounds(0, 0, marker1.getIntrinsicWidth(), marker1.getIntrinsicHeight());

        		lastItemIndex++;
		        MarkerOverlay newItem = new MarkerOverlay(this, marker1, marker2, originLatE6, originLngE6, "Current Location", lastItemIndex, false, false, null);
		    	overlayItems.add(newItem);
		    	mapView.getOverlays().add(newItem);

		    } // end if we have a current location to show
		    
		    // Taken after every base marker, including the current-location one, so later detail
		    // overlays can be told apart.
		    overlayBaseCount = mapView.getOverlays().size();
		    
	        // if we have mid and end points, append them
	        if (endPoints.length() > 0) {
    	        if (midPoints.length() > 0) {
    	        	routePath.append("&daddr=" + midPoints.substring("+to:".length()) + "+to:" + endPoints.substring("&daddr=".length()));
    	        } else {
    	        	routePath.append(endPoints);
    	        }
	        } // end if we need to add points
 	        routeUrl = routePath.toString();
		    
		    // Spans are in microdegrees and padded by 25%. Bounds of 40,000,000 to 40,100,000 give
		    // a center of 40,050,000 and a span of 125,000. A span of 1 or less means a single
		    // point: the center sits on it, the span keeps its old value, and centerMap uses zoom
		    // 15 when that value is not above 1.
		    if (Math.abs(latMax - latMin) > 1) {
		    	latSpan = latMax - latMin;
		    	centerLat = (latSpan / 2) + latMin;
		    	latSpan = (int) Math.ceil(Double.parseDouble(latSpan  + "") * 1.25);
		    } else if (latMax > -99999999) {
		    	centerLat = latMax;
		    } // end if we have a valid span or not
		    
		    if (Math.abs(lngMax - lngMin) > 1) {
		    	lngSpan = lngMax - lngMin;
		    	centerLng = (lngSpan / 2) + lngMin;
		    	lngSpan = (int) Math.ceil(Double.parseDouble(lngSpan  + "") * 1.25);
		    } else if (lngMax > -200000000) {
		    	centerLng = lngMax;
		    } // end if we have a valid span or not

		    if (Math.abs(mapLatMax - mapLatMin) > 1) {
		    	fallbackLatSpan = mapLatMax - mapLatMin;
		    	fallbackLat = (fallbackLatSpan / 2) + mapLatMin;
		    	fallbackLatSpan = (int) Math.ceil(Double.parseDouble(fallbackLatSpan  + "") * 1.25);
		    } else if (mapLatMax > -99999999) {
		    	fallbackLat = mapLatMax;
		    } // end if we have a valid span or not
		    
		    if (Math.abs(mapLngMax - mapLngMin) > 1) {
		    	fallbackLngSpan = mapLngMax - mapLngMin;
		    	fallbackLng = (fallbackLngSpan / 2) + mapLngMin;
		    	fallbackLngSpan = (int) Math.ceil(Double.parseDouble(fallbackLngSpan  + "") * 1.25);
		    } else if (mapLngMax > -200000000) {
		    	fallbackLng = mapLngMax;
		    } // end if we have a valid span or not

	    } catch (Exception error) {
	    	util.reportError(this, "Problem in Android:Mapper: Exception is " + error.getMessage());
	    }  // end try for plotting our points

    } // end method plotPoints()


	/**
	 * Saved state takes precedence over the launching intent. Returns whether any map data is
	 * available.
	 */
	private boolean restoreState(Bundle savedState) {	
		if (savedState != null) {

            savedLat = savedState.getInt("com.ixsano.mapper.state_prev_lat");
            savedLng = savedState.getInt("com.ixsano.mapper.state_prev_lng");
            savedLatSpan = savedState.getInt("com.ixsano.mapper.state_span_lat");
            savedLngSpan = savedState.getInt("com.ixsano.mapper.state_span_lng");
            showCurrentLocation = savedState.getBoolean("com.ixsano.mapper.state_loc_text");
            infoIxsano = savedState.getString("com.ixsano.mapper.state_infoIxsano");
            // The cached sprite name survives recreation, so plotPoints does not fetch it again.
            if (savedState.getString("com.ixsano.tourstops.state_filename") != null) {
            	this.imageFileName = savedState.getString("com.ixsano.tourstops.state_filename");
            }

		} else {

			// use the intent to set our initial values
			Intent i = getIntent();

			Bundle extras = i.getExtras();
			if (extras != null) {
        		if (extras.containsKey("com.ixsano.tourstop.infoIxsano")) {
        			this.infoIxsano = extras.getString("com.ixsano.tourstop.infoIxsano");
        		} else {
        			this.infoIxsano = null;
        		}
			} // end if we got extras
		} // end if we have saved state
		
		return (infoIxsano != null);

	} // end method restoreState


	final void updateLocationIcon() {
		if (locationButton != null) {
			if (showCurrentLocation) {
				locationButton.clearColorFilter();
			} else {
				PorterDuffColorFilter blackColorFilter = new PorterDuffColorFilter(getApplicationContext().getResources().getColor(R.color.ixsano_lightgray), PorterDuff.Mode.MULTIPLY);
				locationButton.setColorFilter(blackColorFilter);
			}
		} // end if our field is defined
	} // end method updateLocationIcon


	final void logError(String errorText) {
			
		// always log the error as usual
		if (errorText != null) {
			AppHelper errorHelper = new AppHelper();
			errorHelper.reportError(this, "Problem in Android.Mapper: Error is " + errorText);
		} // end if errorText isn't null
		
	} // end method logError


    /**
     * Orientation comes from comparing display width to height, so equal sides report square.
     */
    private int getScreenOrientation(){
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;

        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else if (getOrient.getWidth() < getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
        	orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;

    } // end method getScreenOrientation()
    
    
    /**
     * Picks the view in this order: a saved viewport (used once), then bounds that include the
     * current location, then bounds of the stops alone. Each falls back to zoom 15 when its spans
     * are not above 1.
     */
    final void centerMap() {
		
		if (savedLatSpan > -1) {
		    mapView.getController().setCenter((new GeoPoint(savedLat, savedLng)));
		    if (savedLatSpan > 1 && savedLngSpan > 1) {
		    	mapView.getController().zoomToSpan(savedLatSpan, savedLngSpan);
		    } else {
		    	mapView.getController().setZoom(15);
		    }
	    	// Cleared so later calls fall through to the computed bounds.
	    	savedLat = 0;
	    	savedLng = 0;
	    	savedLatSpan = -1;
	    	savedLngSpan = -1;
		} else if (showCurrentLocation) {
		    mapView.getController().setCenter((new GeoPoint(centerLat, centerLng)));
		    if (latSpan > 1 && lngSpan > 1) {
		    	mapView.getController().zoomToSpan(latSpan, lngSpan);
		    } else {
		    	mapView.getController().setZoom(15);
		    }
		} else {
		    mapView.getController().setCenter((new GeoPoint(fallbackLat, fallbackLng)));
		    if (fallbackLatSpan > 1 && fallbackLngSpan > 1) {
		    	mapView.getController().zoomToSpan(fallbackLatSpan, fallbackLngSpan);
		    } else {
		    	mapView.getController().setZoom(15);
		    }
		} // end if we have a saved set of values we should use
    }
    
    
    private void showErrorAndFinish() {
		// go back to last activity and show an error
		util.goToActivity(this, "com.ixsano.geogadtours.Error");
		finish();
    } // end method showErrorAndFinish()
    
    
    /**
     * Rebuilds the detail layer for one marker. It resets the state of every base marker, drops
     * the previous detail overlays, then adds a copy of the chosen marker and its info balloon.
     */
    public void showItemDetail(MarkerOverlay baseMarker) {
    	final String baseType = baseMarker.kind;
    	final int baseID = baseMarker.kindId;
    	final GeoPoint point = ((OverlayItem)baseMarker.markers.get(0)).getPoint();
    	final String title = baseMarker.title;
    	final String format = baseMarker.format;
    	final String distance = baseMarker.distance;
    	final String author = baseMarker.author;
    	final String time = baseMarker.time;
    	final boolean isFree = baseMarker.isFree;
    	final String dealText = baseMarker.dealText;
    	final String category = baseMarker.category;
    	final Bitmap photo = baseMarker.photo;
    	
        final SpotBalloonDrawable routeMarker = new SpotBalloonDrawable(this);
        routeOverlay = new SpotOverlay(routeMarker);

    	// overlayItems and the base overlays are filled in step, so index i refers to the same
    	// marker in both.
    	for (int i = 0; i < overlayBaseCount; i++) {
    		MarkerOverlay testItem = overlayItems.get(i);
    		if (i == selectedItemIndex) {
        		testItem.deactivate(0);
    		} else {
        		testItem.activate(0);
    		}
    	} // end for each item in the array
    	
    	SimpleMarkerOverlay selectedMarker = new SimpleMarkerOverlay(baseMarker.inactiveMarker);
		OverlayItem item = new OverlayItem(point, "white", "");
		item.setMarker(baseMarker.inactiveMarker);
		selectedMarker.addItem(item);

        final SpotBalloonDrawable balloonDrawable = new SpotBalloonDrawable(this);
		balloonDrawable.setContent(title, format, distance, author, time, isFree, dealText, baseType, category, photo);
		balloonDrawable.setBounds(0, 0, balloonDrawable.getIntrinsicWidth(), balloonDrawable.getIntrinsicHeight());

		item = new OverlayItem(point, "white", "");
    	routeOverlay.clearItems();
    	routeOverlay.setActivity(this);
    	routeOverlay.setType(baseType);
    	routeOverlay.setItemId(baseID);
    	routeOverlay.addItem(item);
    	routeOverlay.setMarker2(balloonDrawable);

    	// drop the detail overlays added above the base markers
    	for (int i = mapView.getOverlays().size() - 1; i >= overlayBaseCount; i--) {
    		mapView.getOverlays().remove(i);
    	}
		// The balloon overlay is added last so it draws above the selected marker.
		mapView.getOverlays().add(selectedMarker);
		mapView.getOverlays().add(routeOverlay);
		mapView.getOverlays().size();
		mapView.postInvalidate();
    } // end method showItemDetail

    
    protected boolean isRouteDisplayed() {
    	return false;
    }
    
    
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		// if for some reason we don't have our data, stop now
		if (!restoreState(savedState)) {
			util.goToActivity(this, "com.ixsano.geogadtours.Error");
			finish();
		} else {
			mapApiKey = AppHelper.getMapId(getApplicationContext());

			if (loaderThread != null) {
				loaderThread.interrupt();
			} // end if the thread exists

			
	        // start the network check thread
	        loaderThread = new NetworkCheckThread(this, true, "Mapper");
	        loaderThread.start();
			
			
	        // the directory for our saved photos at TourStop and BizPage level is in "ts"
			if ("ts" != null) {
				tourCacheDir = getApplicationContext().getDir("ts", android.app.Activity.MODE_PRIVATE);
				imageDirPath = tourCacheDir.getAbsolutePath();
			}

			// get the current density of the screen, if available
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			this.density = metrics.scaledDensity;
			buttonPadding = (int)(buttonPadding * density);

			setupViews();
		} // end if we have our data fields
	} // end method onCreate(Bundle savedState)


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		util.updateLoginMenu(this, menu);	// let the helper set up the menu
	    return super.onCreateOptionsMenu(menu);

	} // end method onCreateOptionsMenu(Menu)

	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // stop the background thread if it is still alive
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		} // end if the thread exists and it's still active

	    // cancel the photo task if there is one
	    if (imageTask != null) {
	    	imageTask.cancel(true);
	    }
	} // end method onDestroy()
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem selectedItem) {

		util.handleMenuItem(this, optionsMenu, selectedItem);
	    return super.onMenuItemSelected(featureId, selectedItem);

	} // end method onMenuItemSelected(...)
	
	
    @Override
    protected void onPause() {
        super.onPause();
        // Registered in onResume and removed here, so sensor updates only arrive while the
        // activity is in the foreground.
        if (compassSensor != null) {
        	sensorManager.unregisterListener(compassListener);
        }
    }
    
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		util.updateLoginMenu(this, menu);	// let the helper set up the menu
	    return super.onPrepareOptionsMenu(menu);
	} // end method onPrepareOptionsMenu(Menu)

	
    @Override
    protected void onResume() {
    	
        super.onResume();
        if (compassSensor != null) {
            sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // get the associated infoIxsano data, if available
        if (infoIxsano.length() > 1) {
            outState.putString("com.ixsano.mapper.state_infoIxsano", infoIxsano);
        }

        // get the selected image filename, if available
        if (this.imageFileName != null) {
            outState.putString("com.ixsano.tourstops.state_filename", imageFileName);
        }

        // get whether or not we're showing the data for the current location
        outState.putBoolean("com.ixsano.mapper.state_loc_text", showCurrentLocation);
                
        // The current center and spans are stored so centerMap can restore this exact view after
        // recreation.
        savedLat = mapView.getMapCenter().getLatitudeE6();
        savedLng = mapView.getMapCenter().getLongitudeE6();
        outState.putInt("com.ixsano.mapper.state_prev_lat", savedLat);
        outState.putInt("com.ixsano.mapper.state_prev_lng", savedLng);
        outState.putInt("com.ixsano.mapper.state_span_lat", mapView.getLatitudeSpan());
        outState.putInt("com.ixsano.mapper.state_span_lng", mapView.getLongitudeSpan());

	} // end method onSaveInstanceState(...)
	
	
	private class CompassListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nothing to do on accuracy changes
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                updateCompassHeading(event.values[0]);
            }
        }
        
    } // end private class CompassListener


}
