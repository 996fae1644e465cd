/*
 * Shows one page of nearby results (tour stops, combined tours, custom tours or points of
 * interest, chosen by displayType) as a list and as map markers, and flips between the two views.
 * Results arrive either as the JSON string infoIxsano or as TourData retained across a
 * configuration change. populateList builds the list rows from them and calls plotPoints to add
 * one StopOverlay per result and fit the map to them. onStart reuses kept results or starts a
 * fresh load by comparing nickname, length unit, location and search text with the values saved at
 * the last load, and onResume runs onStart again when any of them changed. selectMarker stacks a
 * marker overlay and a balloon overlay above the plotted ones, using overlayCount as the boundary.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourStops extends MapActivity {

	/**
	 * Twenty marker drawables, picked in plotPoints by a result's position on the page, so
	 * position 0 draws the first; markerIconsOn holds the highlighted form at the same positions.
	 */
	private static final int[] markerIcons = new int[] {
		R.drawable.marker1, R.drawable.marker2, R.drawable.marker3, R.drawable.marker4, 
		R.drawable.marker5, R.drawable.marker6, R.drawable.marker7, R.drawable.marker8, 
		R.drawable.marker9, R.drawable.marker10, R.drawable.marker11, R.drawable.marker12, 
		R.drawable.marker13, R.drawable.marker14, R.drawable.marker15, R.drawable.marker16, 
		R.drawable.marker17, R.drawable.marker18, R.drawable.marker19, R.drawable.marker20 
	};

	private static final int[] markerIconsOn = new int[] {
		R.drawable.marker1on, R.drawable.marker2on, R.drawable.marker3on, R.drawable.marker4on, 
		R.drawable.marker5on, R.drawable.marker6on, R.drawable.marker7on, R.drawable.marker8on, 
		R.drawable.marker9on, R.drawable.marker10on, R.drawable.marker11on, R.drawable.marker12on, 
		R.drawable.marker13on, R.drawable.marker14on, R.drawable.marker15on, R.drawable.marker16on, 
		R.drawable.marker17on, R.drawable.marker18on, R.drawable.marker19on, R.drawable.marker20on 
	};

	/**
	 * Multiplier from degrees to the micro-degree integers that GeoPoint takes; a Lat of 37.5
	 * becomes 37500000.
	 */
	public static final Double COORD_SCALE = 1000000.0;

	ViewGroup container;
	FrameLayout frameLayout;
	private MapView mapView;
	private String lastSearchText = null;
	/**
	 * Location when results were last loaded. onStart and onResume compare it with currentLat and
	 * currentLng to decide whether to reload, and -99999999 is the value the code treats as no
	 * location.
	 */
	private int savedLat = -99999999;
	private int savedLng = -99999999;
	/**
	 * JSON text of the loaded results. populateList parses it only when it is longer than ten
	 * characters and no retained items exist, and plotPoints parses it again for the markers.
	 */
	String infoIxsano = null;
	/**
	 * Snapshot of items, totalCount, offset, pageNum and search text. When it holds items,
	 * populateList takes them instead of parsing JSON.
	 */
	private TourData savedState = null;
	String searchText = null;
	private String exploreLabel = null;
	/**
	 * Picks the JSON section and labels: 0 tour stops, 1 combined tours, 2 custom tours, 3 points
	 * of interest. restoreState treats -1 as a failed start.
	 */
	int displayType;
	/**
	 * Page number of the shown results; populateList shows the next link while it is below
	 * ceil(totalCount / 20).
	 */
	int pageNum = 1;
	private int totalCount = 0;
	private int offset = 0;

	AppHelper helper = new AppHelper();
	private NetworkCheckThread dataFetcher = null;
	final Handler handlerOne = new Handler();
	final Handler handlerTwo = new Handler();
	Thread loaderThread = null;
	AlertDialog alertDialog = null;
	boolean hasSensors = false;
	int pendingIndex = -1;
	/**
	 * Nickname at the last load; it is compared in onStart and onResume, and a change forces a
	 * reload, as with savedLengthUnit.
	 */
	String savedNickname = null;
	String auxText = null;
	String savedLengthUnit = null;
	boolean dirty = false;
	boolean busy = false;
	/**
	 * Current location in micro-degrees, read from the helper in onStart and onResume; -99999999
	 * means no fix, which makes onStart show the location dialog.
	 */
	int currentLat = -99999999; 
	int currentLng = -99999999;
	Menu menu = null;
	String exploreUrl = null;
	List tourItems = null;
	PurchaseAdapter listAdapter = null;
	String fileName = null;
	String directory = null;

	Button headerLeftButton = null;
	Button headerRightButton = null;
	ImageButton cameraButton = null;
	private ImageButton upButton = null;
	private ImageButton downButton = null;
	TextView searchBox = null;
	TextView headerLabel = null;
	TextView menuBack = null;
	TextView menuSeparator = null;
	TextView menuNext = null;
	LinearLayout menuBlock = null;
	ViewAnimator switcher = null;
	/**
	 * True from the moment onStart drops stale results until populateList finishes; while it is
	 * true, onRetainNonConfigurationInstance keeps nothing.
	 */
	boolean reloading = false;
	RelativeLayout listing = null;
	// 1 shows the list, 2 and above the map
	int containerView = 1;

	boolean initialized = false;
	/**
	 * Position of the marker whose balloon is open, saved and restored across recreation;
	 * selectMarker treats that index differently from the rest.
	 */
	int balloonNum = -1;
	boolean stateSaved = false;
	/**
	 * Map center used by moveMapToCenter when no pending span is set. plotPoints sets it to the
	 * middle of the results, and restoreState sets it to the center saved in onSaveInstanceState.
	 */
	int prevLat = 0;
	int prevLng = 0;
	/**
	 * Latitude and longitude spans in micro-degrees to zoom to; a value of 1 or less on either
	 * axis makes moveMapToCenter use zoom level 15 instead.
	 */
	int spanLat = 0;
	int spanLng = 0;
	int centerLat = 0;
	int centerLng = 0;
	/**
	 * A center and span to apply once. moveMapToCenter uses them when pendingSpanLat is above -1
	 * and then resets them, so later calls fall back to prevLat and prevLng.
	 */
	int pendingSpanLat = -1;
	int pendingSpanLng = -1;

	/**
	 * Scaled screen density set in onCreate; paddings and marker thumbnail sizes are multiplied by
	 * it.
	 */
	private float density = 1.0f;
	private int buttonPadding = 12;
	private int largePadding = 22;
	/**
	 * One StopOverlay per plotted result in page order, plus the current-position marker last when
	 * a location is known; the indexes match selectMarker's loop.
	 */
	ArrayList<StopOverlay> markers = new ArrayList<StopOverlay>(); 
	/**
	 * Number of overlays plotPoints added. selectMarker removes everything above this count before
	 * adding a selection, so the plotted markers stay and only the previous selection goes.
	 */
	int overlayCount = -1;
	String mapKey = null;
	private SpotOverlay selectionOverlay = null;
	Dialog infoDialog = null;
	Dialog secondDialog = null;
	/**
	 * Guards the register and unregister pair in onResume and onPause.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * Registered in onResume for the FILESAVED broadcast and unregistered in onPause.
	 */
	private BroadcastReceiver fileSavedReceiver = new SearchSavedReceiver(this);
	/**
	 * Runnables posted through handlerOne and handlerTwo; onDestroy removes them so they do not
	 * run after the activity is gone.
	 */
	final Runnable networkErrorRunnable = new RemoveCallbacksRunnable(this);
	final Runnable populateRunnable = new RefreshRunnable3(this);

	/**
	 * Opens the list row at position. The first positive ID wins, in the order tour, custom tour,
	 * tour stop. When all three IDs are negative, the row's webUrl goes to the browser. An ID of 0
	 * with the others negative passes the first test but matches no branch, so nothing opens.
	 */
	void openItem(int position) {
		if (position >= 0 && tourItems != null) {
			TourStopInfo tourStopInfo = new TourStopInfo();
			// The new TourStopInfo is replaced at once; the row object taken from tourItems is the
			// one used.
			tourStopInfo = (TourStopInfo) tourItems.get(position);
			if (tourStopInfo != null) {
				int tourId = tourStopInfo.tourId;
				int customTourId = tourStopInfo.customTourId;
				int tourStopId = tourStopInfo.tourStopId;
				if (tourId >= 0 || customTourId >= 0 || tourStopId >= 0) {
					if (tourId > 0) {
						com.ixsano.geogadtours.Tour.launch(this, tourStopId, customTourId, tourId, null, false, getString(R.string.tours_label), null);									
					} else if (customTourId > 0) {
						com.ixsano.geogadtours.CustomTour.launch(this, tourStopId, customTourId, tourId, null, false, getString(R.string.tours_label), null);									
					} else if (tourStopId > 0) {
						com.ixsano.geogadtours.TourStop.launch(this, tourStopId, customTourId, tourId, null, false, false, getString(R.string.tour_stops_label), null);
					}
				} else {
					String url = tourStopInfo.webUrl;
					helper.openBrowser(this, url);
				}
			}
		}
	}

	/**
	 * In the list view (1) back closes the activity; in the map view (2) it flips back instead.
	 * Any other value does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (containerView == 1) {
			finish();
		} else if (containerView == 2) {
			returnToMap();
		}
	}

	/**
	 * Rotates the whole container about its center from startDegree to endDegree over 500 ms with
	 * a depth of 310. Fill-after keeps the end angle in place, and the listener gets the type when
	 * the turn ends.
	 */
	void animateFlip(int type, float startDegree, float endDegree) {
		float centerX = container.getWidth() / 2.0f;
		float centerY = container.getHeight() / 2.0f;
		FlipAnimation animation = new FlipAnimation(startDegree, endDegree, centerX, centerY, 310.0f, true);
		animation.setDuration(500L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationEndListener(this, type));
		container.startAnimation(animation);
	}
	
	/**
	 * Starts this screen with the display type and page number as extras, which restoreState reads
	 * when there is no saved bundle.
	 */
	static void launch(Activity activity, int type, int pageNum)
	{
		Intent intent = new Intent(activity, TourStops.class);
		intent.putExtra("com.ixsano.tourstops.displayType", type);
		intent.putExtra("com.ixsano.tourstops.pageNum", pageNum);
		activity.startActivity(intent);
	}

	private void reportError(String error)
	{
		if (error != null)
		{
			AppHelper helper = new AppHelper();
			String msg = new StringBuilder("Problem in Android.TourStops: Error is ").append(error).toString();
			helper.reportError(this, msg);
		}
	}

	/**
	 * Fills fields from the saved bundle after recreation, or from the launch intent on first
	 * start. It returns true only when displayType ends above -1. The intent path sets -1 when the
	 * type extra is missing, and onCreate then shows the error screen. With no extras at all,
	 * displayType keeps its field value of 0.
	 */
	private boolean restoreState(Bundle icicle) {
		boolean restored = false;
		if (icicle != null) {
			displayType = icicle.getInt("com.ixsano.tourstops.state_displayType");
			pageNum = icicle.getInt("com.ixsano.tourstops.state_pageNum");
			infoIxsano = icicle.getString("com.ixsano.tourstops.state_infoIxsano");
			containerView = icicle.getInt("com.ixsano.tourstops.state_container_view");
			balloonNum = icicle.getInt("com.ixsano.tourstops.state_balloon_num");
			prevLat = icicle.getInt("com.ixsano.tourstops.state_prev_lat");
			prevLng = icicle.getInt("com.ixsano.tourstops.state_prev_lng");
			spanLat = icicle.getInt("com.ixsano.tourstops.state_span_lat");
			spanLng = icicle.getInt("com.ixsano.tourstops.state_span_lng");
			// The optional strings are copied only when present, so a missing key does not
			// overwrite a value already held.
			if (icicle.getString("com.ixsano.tourstops.state_filename") != null) {
				fileName = icicle.getString("com.ixsano.tourstops.state_filename");
			}
			if (icicle.getString("com.ixsano.tourstops.state_directory") !=  null) {
				directory = icicle.getString("com.ixsano.tourstops.state_directory");
			}
			if (icicle.getString("com.ixsano.tourstops.state_exploreurl") !=  null) {
				exploreUrl = icicle.getString("com.ixsano.tourstops.state_exploreurl");
			}
			if (mapView != null) {
				GeoPoint centerPoint = mapView.getMapCenter();
				centerLat = centerPoint.getLatitudeE6();
				centerLng = centerPoint.getLongitudeE6();
			}
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("com.ixsano.tourstops.displayType")) {
					displayType = extras.getInt("com.ixsano.tourstops.displayType");					
				} else {
					displayType = -1;
				}
				if (extras.containsKey("com.ixsano.tourstops.pageNum")) {
					pageNum = extras.getInt("com.ixsano.tourstops.pageNum");					
				} else {
					// When extras exist without a page number, pageNum becomes 0 rather than its
					// field default of 1.
					pageNum = 0;
				}
			}
		}
		if (displayType > -1) {
			restored = true;
		}
		return restored;
	}

	/**
	 * hasSensors becomes true only with magnetic field and accelerometer sensors, OpenGL ES 1.1
	 * and a camera; showListHeader shows the camera button only then.
	 */
	private void checkSensors() {
		Context context = getApplicationContext();
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && helper.supportsGlEs11(getApplicationContext()) && helper.hasCameraFeature(getApplicationContext())) {
			hasSensors = true;
		}			
	}

	/**
	 * Builds the list and map from the results. Retained items from savedState win; otherwise
	 * infoIxsano is parsed into TourStopInfo rows. With no items, a no-match message shows. With
	 * items, the adapter, paging links, map markers and the view for containerView are set up.
	 * Unless it returned early, it ends by clearing reloading and moving the switcher past its
	 * first child.
	 */
	final void populateList() {
		tourItems = null;
		if (savedState != null) {
			tourItems = (ArrayList)savedState.items;
			if (tourItems != null) {
				totalCount = savedState.totalCount;
				offset = savedState.offset;
			}
		}
		// Text of ten characters or fewer is not parsed, which leaves tourItems null and shows the
		// no-match message.
		if (tourItems == null && infoIxsano != null && infoIxsano.length() > 10) {
			try {
				JSONObject data = new JSONObject(this.infoIxsano);
				JSONObject tourStops = null;
				switch (displayType) {
				case 0:
					tourStops = data.getJSONObject("NearbyTourStops");
					break;
				case 1:
					tourStops = data.getJSONObject("NearbyCombinedTours");
					break;
				case 2:
					tourStops = data.getJSONObject("NearbyCustomTours");
					break;
				case 3:
					tourStops = data.getJSONObject("NearbyPointsOfInterest");
					break;
				}
				// A displayType outside 0 to 3 leaves tourStops null and returns before any view
				// is touched, so the spinner stays on.
				if (tourStops == null) {
					return;
				}
				totalCount = tourStops.getInt("TotalCount");
				offset = tourStops.getInt("Offset");
				String selectName = null;
				String partName = null;
				JSONArray tourStopList = tourStops.getJSONArray("Results");
				int tourStopsCount = tourStopList.length();
				// An empty Results array keeps tourItems null, which leads to the no-match message
				// below.
				if (tourStopsCount > 0) {
					tourItems = new ArrayList();
					for (int index = 0; index < tourStopsCount; index++) {
						TourStopInfo tourStopInfo = new TourStopInfo();
						JSONObject tourStop = tourStopList.getJSONObject(index);
						// Title is preferred, and Name is used when Title is absent.
						selectName = tourStop.optString("Title", null);
						if (selectName == null) {
							partName = tourStop.optString("Name", null);
							tourStopInfo.title = partName;
						} else {					
							tourStopInfo.title = selectName;
						}
						tourStopInfo.subtitle = tourStop.optString("Author", null);
						tourStopInfo.url = tourStop.optString("ImageURL", null);
						tourStopInfo.imagePath = tourStop.optString("Format", null);
						tourStopInfo.selected = tourStop.optBoolean("ShowAds", false);
						// Each ID is -1 when absent, and openItem relies on that to choose a
						// screen or fall back to the web link.
						tourStopInfo.tourId = tourStop.optInt("TourID", -1);
						tourStopInfo.customTourId = tourStop.optInt("CustomTourID", -1);
						tourStopInfo.tourStopId = tourStop.optInt("TourStopID", -1);
						tourStopInfo.index = tourStop.optInt("NumRatings", -1);
						tourStopInfo.latitude = tourStop.optDouble("Rating", -1.0);
						// Lat and Lng default to -999 when absent, and only a present value is
						// converted. For example, Lat 48.8566 gives minValue 48856600 and Lng
						// 2.3522 gives maxValue 2352200.
						double lat = tourStop.optDouble("Lat", -999.0);
						tourStopInfo.longitude = lat;
						if (lat > -999.0) {
							tourStopInfo.minValue = (int)(lat * TourStops.COORD_SCALE);
						}
						double lng = tourStop.optDouble("Lng", -999.0);
						tourStopInfo.altitude = lng;
						if (lng > -999.0) {
							tourStopInfo.maxValue = (int)(lng * TourStops.COORD_SCALE);
						}
						tourStopInfo.address = tourStop.optString("Distance", null);
						tourStopInfo.phone = tourStop.optString("Uploaded", null);
						tourStopInfo.email = tourStop.optString("Time", null);
						tourStopInfo.active = tourStop.optBoolean("Free", true);
						tourStopInfo.price = tourStop.optDouble("Price", 0.0);
						tourStopInfo.currency = tourStop.optString("PriceUnit", "USD");
						// level keeps the row's position on the page.
						tourStopInfo.level = index;
						tourItems.add(tourStopInfo);
					}
				}
			} catch (JSONException ex) {
				// A malformed response reports the error, opens the network error screen and
				// closes this one.
				String error = "Problem parsing JSON data in TourStops. JSONException is " + ex.getMessage();
				reportError(error);
				showNetworkError();
				finish();
				return;
			}
		}
		LinearLayout messageBlock = (LinearLayout)findViewById(R.id.message_block);
		TextView message1 = (TextView)findViewById(R.id.message1);
		TextView message2 = (TextView)findViewById(R.id.message2);
		// tourItems is null when nothing was retained and the response held no results.
		if (tourItems == null) {
			message2.setVisibility(View.VISIBLE);
			message2.setText(R.string.try_again_label);
			switch (displayType) {
			case 0:
				message1.setText(R.string.no_matching_tour_stops_label);
				break;
			case 1:
				message1.setText(R.string.no_matching_tours_label);
				break;
			case 2:
				message1.setText(R.string.no_matching_tours_label);
				break;
			case 3:
				message1.setText(R.string.no_matching_pois_label);
				break;
			}
			((ProgressBar)findViewById(R.id.spinner)).setVisibility(View.GONE);
			switcher.setVisibility(View.GONE);
			messageBlock.setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.GONE);
		} else if (tourItems.size() > 0){
			messageBlock.setVisibility(View.GONE);
			ListView listView = (ListView)findViewById(R.id.list);
			listAdapter = new PurchaseAdapter(this, new ArrayAdapter(this, android.R.layout.simple_list_item_1, tourItems));
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new ItemClickListener(this));
			listView.setVisibility(View.VISIBLE);
			// fileName comes from the adapter and is what plotPoints uses below to cut marker
			// thumbnails.
			fileName = listAdapter.getFileName();
			boolean prevButtonRequired = true;
			// An offset above zero means earlier results exist, so the back link shows.
			if (offset <= 0) {
				prevButtonRequired = false;
			}
			boolean nextButtonRequired = false;
			// Pages hold 20 results. A totalCount of 45 gives ceil(2.25) = 3 pages, so pages 1 and
			// 2 show the next link and page 3 does not.
			int pageLimit = (int) Math.ceil((double)totalCount / 20.0);
			if (totalCount > 0 && pageNum < pageLimit) {
				nextButtonRequired = true;
			}
			menuNext = (TextView)findViewById(R.id.menu_next);
			menuBack = (TextView)findViewById(R.id.menu_back);
			menuSeparator = (TextView)findViewById(R.id.menu_separator);
			menuBlock = (LinearLayout)findViewById(R.id.menu_block);
			if (prevButtonRequired) {
				menuBack.setVisibility(View.VISIBLE);
				menuBack.setOnClickListener(new PrevPageClickListener(this));
			} else {
				menuBack.setVisibility(View.GONE);
			}
			if (prevButtonRequired && nextButtonRequired) {
				menuSeparator.setVisibility(View.VISIBLE);
			} else {
				menuSeparator.setVisibility(View.GONE);
			}
			if (nextButtonRequired) {
				menuNext.setVisibility(View.VISIBLE);
				menuNext.setOnClickListener(new NextPageClickListener(this));
			} else {
				menuNext.setVisibility(View.GONE);
			}
			if (nextButtonRequired || prevButtonRequired) {
				switcher.setVisibility(View.VISIBLE);
				menuBlock.setVisibility(View.VISIBLE);
			} else {
				switcher.setVisibility(View.GONE);
			}
			// The map view is made once per activity with the map key and replaces whatever the
			// frame held.
			if (mapView == null) {
				mapView = new MapView(this, mapKey);
				frameLayout.removeAllViews();
				frameLayout.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			mapView.setClickable(true);
			mapView.setEnabled(true);
			mapView.setSatellite(true);
			// Markers must be plotted before moveMapToCenter, since plotPoints sets the prevLat,
			// prevLng and spans that it reads.
			plotPoints(infoIxsano);
			moveMapToCenter();
			mapView.setBuiltInZoomControls(true);
			showScrollButtons();
			// containerView 1 shows the list with the header that offers the map, and 2 or more
			// shows the map with the header that offers the list; showMapHeader also hides the
			// scroll buttons that showScrollButtons just showed.
			if (containerView == 1) {
				listing.setVisibility(View.VISIBLE);
				frameLayout.setVisibility(View.GONE);
				showMapHeader();
			} else if (containerView >= 2){
				listing.setVisibility(View.GONE);
				frameLayout.setVisibility(View.VISIBLE);
				showListHeader();
			}
		}
		reloading = false;
		LinearLayout windowItem = (LinearLayout)findViewById(R.id.window);
		windowItem.setBackgroundResource(R.color.ixsano_black);
		// Moves the animator past its first child only if it is still showing that child.
		if (switcher.getDisplayedChild() < 1) {
			switcher.showNext();
		}
	}
	
	/**
	 * Clears all overlays and parses the JSON again to add one StopOverlay per result with a
	 * usable latitude, tracking the smallest and largest coordinates. The current position, when
	 * known, seeds those bounds and gets its own marker last. It then stores a center and a span
	 * 25 percent larger than the bounds for moveMapToCenter. Any exception is reported, and
	 * markers added before it stay.
	 */
	final void plotPoints(String infoIxsano) {
		markers.clear();
		mapView.getOverlays().clear();
		overlayCount = mapView.getOverlays().size();
		try {
			// Bounds start inverted, so the first point sets both ends.
			int latitudeR = -99999999;
			int latitudeL = 99999999;
			int longitudeR = -200000000;
			int longitudeL = 200000000;
			JSONObject data = new JSONObject(infoIxsano);
			JSONObject results = null;
			switch (displayType) {
			case 0:
				results = data.getJSONObject("NearbyTourStops");
				break;
			case 1:
				results = data.getJSONObject("NearbyCombinedTours");
				break;
			case 2:
				results = data.getJSONObject("NearbyCustomTours");
				break;
			case 3:
				results = data.getJSONObject("NearbyPointsOfInterest");
				break;
			}
			// A known location seeds the bounds, so the fitted view contains it too.
			if (currentLat > -99999999) {
				latitudeR = currentLat;
				latitudeL = currentLat;
				longitudeR = currentLng;
				longitudeL = currentLng;
			}
			if (results != null) {
				JSONArray resultsList = results.optJSONArray("Results");
				if (resultsList != null) {
					int resultCount = resultsList.length();
					for (int index = 0; index < resultCount; index++) {
						JSONObject info = resultsList.getJSONObject(index);
						int latitude = (int)(info.getDouble("Lat") * TourStops.COORD_SCALE);
						// Results whose latitude is not above -99999999 are skipped and do not
						// affect the bounds.
						if (latitude > -99999999) {
							latitudeR = latitude > latitudeR ? latitude : latitudeR;
							latitudeL = latitude < latitudeL ? latitude : latitudeL;
							int longitude = (int)(info.getDouble("Lng") * TourStops.COORD_SCALE);
							longitudeR = longitude > longitudeR ? longitude : longitudeR;
							longitudeL = longitude < longitudeL ? longitude : longitudeL;
							// The icon is chosen by the result's position, so position 4 draws the
							// fifth marker. setBounds is needed because a drawable without bounds
							// draws nothing.
							Drawable inactiveMarker = getResources().getDrawable(markerIcons[index]);
							inactiveMarker.setBounds(0, 0, inactiveMarker.getIntrinsicWidth(), inactiveMarker.getIntrinsicHeight());
							Drawable activeMarker = getResources().getDrawable(markerIconsOn[index]);
							activeMarker.setBounds(0, 0, activeMarker.getIntrinsicWidth(), activeMarker.getIntrinsicHeight());
							int tourId = info.optInt("TourID", -1);
							int customTourId = info.optInt("CustomTourID", -1);
							int stopId = info.optInt("TourStopID", -1);
							String title = info.optString("Title", " ");
							String format = info.optString("Format", null);
							String distance = info.optString("Distance", null);
							String author = info.optString("Author", null);
							String time = info.optString("Time", null);
							String price = info.optString("Price", null);
							String priceUnit = info.optString("PriceUnit", null);
							boolean free = info.optBoolean("Free", false);
							// A price in USD gets a dollar sign, so "4.99" becomes "$4.99", and
							// other units stay bare. With no price, free results show the free
							// label.
							if (price != null) {
								if (priceUnit != null) {
									if ("USD".equals(priceUnit)) {
										price = new StringBuilder("$").append(price).toString();
									}
								}
							} else {
								if (free) {
									price = getString(R.string.free_label);
								}
							}
							Bitmap pic = null;
							// Thumbnails come from one combined bitmap in the app's private
							// directory, named by fileName and directory; a file of 10 bytes or
							// less is not decoded.
							if (fileName != null && directory != null) {
								if (helper.containsFileInDir(getApplicationContext(), directory, fileName)) {
									try {
										String path = (getApplicationContext().getDir(directory, Context.MODE_PRIVATE)).getAbsolutePath();
										File bitmapFile = new File(path, fileName);
										Bitmap auxMap = null;
										if (bitmapFile.exists() && bitmapFile.length() > 10L) {
											auxMap = BitmapFactory.decodeFile(new StringBuilder().append(path).append("/").append(fileName).toString());
										}					
										if (auxMap != null && index > -1) {
											// each marker image is a 100 pixel high strip of the combined bitmap
											int top = 100 * index;
											int height = 100;
											// The first strip starts at row 1 with a height of 99,
											// so index 0 covers rows 1 to 99 and index 2 covers
											// rows 200 to 299.
											if (top < 1) {
												top = 1;
												height = 99;
											}
											pic = Bitmap.createBitmap(auxMap, 0, top, 100, height);
											// Each strip is scaled to 100 by 100 times density,
											// for example 150 by 150 at density 1.5.
											pic = Bitmap.createScaledBitmap(pic, (int)(100 * density), (int)(100 * density), false);
										}
									} catch (Exception e) {
										// A failed cut only loses the thumbnail; the marker is
										// still added, with pic null.
										String errorMessage = new StringBuilder("Exception in TourStops: Could not load bitmap for image = ").append(index).append(". Message is ").append(e.getMessage()).toString();
										reportError(errorMessage);		
									}
								}			
							}
							// markers.size() gives the marker's position in markers, which
							// selectMarker's index loop relies on.
							StopOverlay item = new StopOverlay(this, inactiveMarker, activeMarker, latitude, longitude, title, format, distance, author, time, tourId, customTourId, stopId, -1, -1, free, price, null, markers.size(), true, true, pic);
							markers.add(item);
							mapView.getOverlays().add(item);
						}
					}
					// The current-position marker uses the gunsight icons, both sized by the
					// inactive icon. It is built with false for the two flags that result markers
					// pass as true.
					if (currentLat > -99999999) {
						Drawable inactiveMarker = getResources().getDrawable(R.drawable.gunsight);
						inactiveMarker.setBounds(0, 0, inactiveMarker.getIntrinsicWidth(), inactiveMarker.getIntrinsicHeight());
						Drawable activeMarker = getResources().getDrawable(R.drawable.gunsight_on);
						activeMarker.setBounds(0, 0, inactiveMarker.getIntrinsicWidth(), inactiveMarker.getIntrinsicHeight());
						StopOverlay item = new StopOverlay(this, inactiveMarker, activeMarker, currentLat, currentLng, getString(R.string.currpostext), markers.size(), false, false, null);
						markers.add(item);
						mapView.getOverlays().add(item);
					}
					// Recorded after all markers are added, so selectMarker knows where the
					// plotted overlays end.
					overlayCount = mapView.getOverlays().size();
					// Example: latitudes 37000000 and 37100000 give a span of 100000, a center of
					// 37050000 and a stored span of ceil(125000.0) = 125000. A span of 1 or less,
					// as with a single point, keeps the old span and centers on that point.
					int latSpan = latitudeR - latitudeL;
					if (Math.abs(latSpan) > 1) {
						this.spanLat = latitudeR - latitudeL;
						this.prevLat = (int) (this.spanLat / 2 + latitudeL);
						// The span is turned into a double through its decimal text before the
						// 1.25 factor is applied.
						double ratio = Double.parseDouble(new StringBuilder().append(this.spanLat).toString());
						this.spanLat = (int)Math.ceil(ratio * 1.25);
					} else if (latitudeR > -99999999) {
						this.prevLat = latitudeR;
					}
					int lngSpan = longitudeR - longitudeL;
					if (Math.abs(lngSpan) > 1) {
						this.spanLng = longitudeR - longitudeL;
						this.prevLng = (int) (this.spanLng / 2 + longitudeL);
						double ratio = Double.parseDouble(new StringBuilder().append(this.spanLng).toString());
						this.spanLng = (int)Math.ceil(ratio * 1.25);
					} else if (longitudeR > -200000000) {
						this.prevLng = longitudeR;
					}
				}
			}
		}
		catch (Exception ex) {
			String errorMessage = "Problem in TourStops:plotPoints: Exception is " + ex.getMessage();
			helper.reportError(this, errorMessage);		
		}
	}

	/**
	 * Inflates the layout and looks up the shared views once per instance. The initialized flag
	 * keeps later refreshView calls, such as after a configuration change, from replacing the
	 * layout.
	 */
	private void bindViews() {
		if (!initialized) {
			setContentView(R.layout.major_list);
			LinearLayout main = (LinearLayout)findViewById(R.id.window);
			Drawable background = getResources().getDrawable(R.drawable.ixsano_background);
	    	main.setBackgroundDrawable(background);	    
			headerLeftButton = (Button)findViewById(R.id.header_left_button);
			upButton = (ImageButton)findViewById(R.id.up_button);
			downButton = (ImageButton)findViewById(R.id.down_button);
			headerRightButton = (Button)findViewById(R.id.header_right_button);
			cameraButton = (ImageButton)findViewById(R.id.header_camera_button);
			headerLabel = (TextView)findViewById(R.id.header_label);
			searchBox = (TextView)findViewById(R.id.search_box);
			switcher = (ViewAnimator)findViewById(R.id.switcher_menu);
			listing = (RelativeLayout)findViewById(R.id.listing);
			frameLayout = (FrameLayout)findViewById(R.id.frame);
			container = (ViewGroup)findViewById(R.id.container);
			initialized = true;
		}
	}

	/**
	 * Sets the header for the current view and display type, shows the stored search text as a
	 * clickable box and turns the loading spinner on.
	 */
	private void refreshView() {
		bindViews();
		this.headerLeftButton.setVisibility(View.VISIBLE);
		if (containerView == 1) {
			showMapHeader();
		} else {
			showListHeader();
		}
		headerLabel.setVisibility(View.VISIBLE);
		switch (displayType) {
		case 0:
			headerLabel.setText(R.string.tour_stops_label);
			break;
		case 1:
			headerLabel.setText(R.string.tours_label);
			break;
		case 2:
			headerLabel.setText(R.string.tours_label);
			break;
		case 3:
			headerLabel.setText("Points Of Interest");
			break;
		}
		searchText = helper.getSearch(this);
		searchBox.setText(searchText);
		searchBox.setVisibility(View.VISIBLE);
		searchBox.setOnClickListener(new SearchClickListener2(this));
		((ProgressBar)findViewById(R.id.spinner)).setVisibility(View.VISIBLE);
		switcher.setAnimateFirstView(true);
	}

	/**
	 * Compares the current and last search text, ignoring case. Two nulls match, and null against
	 * any text does not.
	 */
	private boolean searchTextMatches() {
		boolean matches = false;
		if (lastSearchText == null) {
			if (searchText == null) {
				matches = true;
			}
		} else if (searchText != null) {
			matches = searchText.equalsIgnoreCase(lastSearchText);
		}
		return matches;
	}
	
	/**
	 * Opens the network error screen by its class name.
	 */
	final void showNetworkError() {		
		helper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
	}

	/**
	 * Each call starts a new ExploreLoaderThread; loaderThread keeps the latest one so onDestroy
	 * can interrupt it.
	 */
	private void startLoading() {
		loaderThread = new ExploreLoaderThread(this);
		loaderThread.start();
	}

	/**
	 * Dismisses any open alert, flips the container from 180 to 90 degrees with type 2, and
	 * restores the header that offers the map.
	 */
	final void returnToMap() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		animateFlip(2, 180.0f, 90.0f);
		showMapHeader();
	}

	/**
	 * The up and down buttons are shown and wired only when more than one overlay was plotted.
	 */
	private void showScrollButtons() {
		if (overlayCount > 1) {
			upButton = (ImageButton)findViewById(R.id.up_button);
			upButton.setVisibility(View.VISIBLE);
			upButton.setOnClickListener(new NextClickListener2(this));
			downButton = ((ImageButton)findViewById(R.id.down_button));
			downButton.setVisibility(View.VISIBLE);
			downButton.setOnClickListener(new PrevClickListener2(this));
		}
	}

	/**
	 * Header used while the list shows. The left button closes with the explore label, the right
	 * button reads Map and carries containerView as its tag, and the up, down and camera buttons
	 * are hidden.
	 */
	private void showMapHeader() {
		if (exploreLabel != null) {
			headerLeftButton.setText(exploreLabel);
		}
		headerLeftButton.setOnClickListener(new CloseClickListener4(this));
		upButton.setVisibility(View.GONE);
		downButton.setVisibility(View.GONE);
		cameraButton.setVisibility(View.GONE);
		((FrameLayout)findViewById(R.id.header_right_top)).setVisibility(View.VISIBLE);
		headerRightButton.setTag(Integer.valueOf(containerView));
		headerRightButton.setText("Map");
		headerRightButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		headerRightButton.setTextColor(getResources().getColor(R.color.ixsano_white));
		headerRightButton.setVisibility(View.VISIBLE);
		headerRightButton.setOnClickListener(new RefreshClickListener2(this));
	}

	/**
	 * Header used while the map shows. The left button reads List and the right one hides. The
	 * camera button shows only when hasSensors is set; without a GPS or network location it gets
	 * the disabled icon, and a click opens a dialog instead.
	 */
	final void showListHeader() {
		headerLeftButton.setText(R.string.list_label);
		headerLeftButton.setOnClickListener(new ShowClickListener(this));				
		headerRightButton.setVisibility(View.GONE);
		if (hasSensors) {
			cameraButton.setVisibility(View.VISIBLE);
			boolean fineLocation = helper.isFromGps(this);
			boolean coarseLocation = helper.isFromNetwork(this);
			if (fineLocation || coarseLocation) {
				cameraButton.setImageResource(R.drawable.icon_camera);
				cameraButton.setOnClickListener(new HoldMeUpClickListener(this));
			} else {
				cameraButton.setImageResource(R.drawable.icon_camera_disabled);
				cameraButton.setOnClickListener(new DialogShowClickListener(this));
			}
		}
		upButton.setVisibility(View.VISIBLE);
		downButton.setVisibility(View.VISIBLE);
	}

	/**
	 * A pending center and span, when set, are applied once and cleared; otherwise the center and
	 * span from plotPoints or the saved state are used. Spans of 1 or less on either axis zoom to
	 * level 15 instead.
	 */
	private void moveMapToCenter() {
		if (pendingSpanLat > -1) {
			mapView.getController().setCenter(new GeoPoint(centerLat, centerLng));
			if (pendingSpanLat > 1 && pendingSpanLng > 1) {
				mapView.getController().zoomToSpan(pendingSpanLat, pendingSpanLng);
			} else {
				mapView.getController().setZoom(15);
			}
			this.centerLat = 0;
			this.centerLng = 0;
			this.pendingSpanLat = -1;
			this.pendingSpanLng = -1;
		} else {
			mapView.getController().setCenter(new GeoPoint(prevLat, prevLng));
			if (spanLat > 1 && spanLng > 1) {
				mapView.getController().zoomToSpan(spanLat, spanLng);
			} else {
				mapView.getController().setZoom(15);
			}
		}
	}

	/**
	 * Shows dialog 1, which onCreateDialog builds through the helper's location dialog.
	 */
	public void showLocationDialog() {
		showDialog(1);
	}

	/**
	 * Shows the chosen marker's balloon on the map. It copies the marker's details into a
	 * SpotBalloonDrawable, removes the overlays above overlayCount left by the last selection,
	 * then adds a plain marker overlay and a balloon overlay on top, so only one selection shows
	 * at a time.
	 */
	public void selectMarker(StopOverlay item) {
		String kind = item.kind;
		int kindId = item.kindId;
		GeoPoint point = ((OverlayItem) item.items.get(0)).getPoint();
		String title = item.title;
		String format = item.format;
		String distance = item.distance;
		String author = item.author;
		String time = item.time;
		boolean free = item.isFree;
		String price = item.price;
		String subtitle = item.subtitle;
		Bitmap pic = item.icon;
		SpotBalloonDrawable dummyBalloon = new SpotBalloonDrawable(this);
		selectionOverlay = new SpotOverlay(dummyBalloon);
		// Over the plotted overlays, the one at balloonNum gets unhighlight and every other one
		// gets highlight. This needs markers to hold at least overlayCount entries.
		for (int index = 0; index < overlayCount; index++) {
			StopOverlay tempMarker = markers.get(index);
			if (index == balloonNum) {
				tempMarker.unhighlight(0);
			} else {
				tempMarker.highlight(0);
			}
		}				
		SimpleMarkerOverlay pointOverlay2 = new SimpleMarkerOverlay(item.inactiveMarker);
		OverlayItem markerItem = new OverlayItem(point, "white", "");
		markerItem.setMarker(item.inactiveMarker);
		pointOverlay2.addItem(markerItem);
		SpotBalloonDrawable markerBalloon = new SpotBalloonDrawable(this);
		markerBalloon.setContent(title, format, distance, author, time, free, price, kind, subtitle, pic);
		markerBalloon.setBounds(0, 0, markerBalloon.getIntrinsicWidth(), markerBalloon.getIntrinsicHeight());
		OverlayItem balloonItem = new OverlayItem(point, "white", "");
		this.selectionOverlay.clearItems();
		this.selectionOverlay.setActivity(this);
		this.selectionOverlay.setType(kind);
		this.selectionOverlay.setItemId(kindId);
		this.selectionOverlay.addItem(balloonItem);
		this.selectionOverlay.setMarker2(markerBalloon);			
		// Removes from the top down, so each removal does not shift the indexes still to be
		// visited.
		for (int index = mapView.getOverlays().size() - 1; index >= overlayCount; index--) {
			mapView.getOverlays().remove(index);
		}
		mapView.getOverlays().add(pointOverlay2);
		mapView.getOverlays().add(selectionOverlay);
		mapView.getOverlays().size();	
		// Asks the map to redraw with the new overlays.
		mapView.postInvalidate();
	}

	/**
	 * Snapshots the current results into savedState and dismisses both dialogs. It then redoes the
	 * header and starts a PostRunnerThread, as onStart does when reusing kept results.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		savedState = new TourData();
		savedState.totalCount = this.totalCount;
		savedState.offset = this.offset;
		savedState.pageNum = this.pageNum;
		savedState.searchText = this.searchText;
		savedState.items = this.tourItems;
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		if (infoDialog != null) {
			if (infoDialog.isShowing()) {
				infoDialog.dismiss();
			}
		}
		refreshView();
		PostRunnerThread thread = new PostRunnerThread(this);
		thread.start();
	}

	/**
	 * Leaves through the error screen when restoreState finds no display type. Otherwise it
	 * records the settings that onStart later compares against, sets up the header, scales
	 * paddings by the screen density and checks sensors. Loading itself happens in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedNickname = helper.getNickname(this);
		savedLengthUnit = helper.getLengthUnit(this);	
		if (!restoreState(savedInstanceState)) { 
			helper.goToActivity(this, "com.ixsano.geogadtours.Error");
			finish();
		} else {
			exploreLabel = getString(R.string.explore_header_label);
			mapKey = AppHelper.getMapId(getApplicationContext());
			refreshView();
			lastSearchText = helper.getSearch(this);
			savedLat = helper.getLat(this);
			savedLng = helper.getLng(this);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Paddings are given in pixels for density 1 and scaled here, so 12 becomes 18 at
			// density 1.5.
			density = metrics.scaledDensity;
			buttonPadding = (int)(buttonPadding * density);
			largePadding = (int)(largePadding * density);
			checkSensors();
		}
	}

	/**
	 * Dialog 1 is the helper's location dialog. Dialog 2 asks the user to retry with a location
	 * and has retry and cancel handlers; builder.show() both creates and displays it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = helper.showLocationDialog(this, "TourStops", true, displayType, exploreLabel, -1, -1, -1, true);
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setIcon(R.drawable.info);
			builder.setTitle(R.string.no_au_location_title);
			builder.setMessage(R.string.no_au_location_message);
			builder.setPositiveButton(getString(R.string.location_dialog_positive), new RetryDialogClickListener(this));
			builder.setNegativeButton(getString(R.string.cancel_button_text), new CancelDialogClickListener(this));
			dialog = builder.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}			
		return dialog;
	}

	/**
	 * The menu is kept so onMenuItemSelected can pass it to the helper.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		helper.updateLoginMenu(this, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Interrupts the threads and removes queued runnables so nothing is posted to this activity
	 * after it is gone, then releases the list adapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataFetcher != null && dataFetcher.isAlive()) {
			dataFetcher.interrupt();
		}
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}			
		if (handlerOne != null) {
			handlerOne.removeCallbacks(networkErrorRunnable);
		}
		if (handlerTwo != null) {
			handlerTwo.removeCallbacks(populateRunnable);
		}
		if (listAdapter != null) {
			listAdapter.release();
		}
	}

	/**
	 * Search info opens the search screen for this display type and closes this one; other items
	 * go to the helper.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.menu_search_info) {
			GetSearch.launchWithExtras(this, "TourStops", displayType);
			finish();
		} else {	
			helper.handleMenuItem(this, menu, item);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Paired with registration in onResume; clearing the flag lets onResume register again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(fileSavedReceiver);
		receiverRegistered = false;
	}

	/**
	 * Every dialog shown here can be cancelled with back or by a touch outside it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Registers the receiver unless it is already registered. It then re-reads settings, location
	 * and search text, and if any differs from what the last load used, it runs onStart again to
	 * reload or reuse results.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			this.registerReceiver(fileSavedReceiver, new IntentFilter("com.ixsano.geogadtours.custom.intent.action.FILESAVED"));
			receiverRegistered = true;
		}
		stateSaved = false;
		String nickname = helper.getNickname(this);
		String lengthUnit = helper.getLengthUnit(this);
		currentLat = helper.getLat(this);
		currentLng = helper.getLng(this);
		searchText = helper.getSearch(this);
		if (!TextUtils.equals(nickname, savedNickname) || !TextUtils.equals(lengthUnit, savedLengthUnit) || savedLat != currentLat || savedLng != currentLng || !searchTextMatches()) {
			onStart();
		}
	}

	/**
	 * Hands the current results to the next instance across recreation, except while a reload is
	 * pending, when stale items would otherwise come back.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		TourData state = null;
		if (!reloading) {
			 state = new TourData();
			 state.totalCount = this.totalCount;
			 state.offset = this.offset;
			 state.pageNum = this.pageNum;
			 state.searchText = this.searchText;
			 state.items = this.tourItems;
		}
		return state;
	}

	/**
	 * Saves what restoreState needs. The current map center goes under the prev_lat and prev_lng
	 * keys, so after recreation moveMapToCenter centers where the map was left. The map's visible
	 * spans are saved too, or -1 when no map existed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		stateSaved = true;
		outState.putInt("com.ixsano.tourstops.state_displayType", displayType);
		outState.putInt("com.ixsano.tourstops.state_pageNum", pageNum);
		outState.putString("com.ixsano.tourstops.state_infoIxsano", infoIxsano);
		outState.putInt("com.ixsano.tourstops.state_container_view", containerView);
		outState.putInt("com.ixsano.tourstops.state_balloon_num", balloonNum);
		if (mapView != null) {
			GeoPoint centerPoint = mapView.getMapCenter();
			centerLat = centerPoint.getLatitudeE6();
			centerLng = centerPoint.getLongitudeE6();
		}
		if (fileName != null) {
			outState.putString("com.ixsano.tourstops.state_filename", fileName);
		}
		if (directory != null) {
			outState.putString("com.ixsano.tourstops.state_directory", directory);
		}
		if (exploreUrl != null) {
			outState.putString("com.ixsano.tourstops.state_exploreurl", exploreUrl);
		}
		outState.putInt("com.ixsano.tourstops.state_prev_lat", centerLat);
		outState.putInt("com.ixsano.tourstops.state_prev_lng", centerLng);
		if (mapView != null) {
			outState.putInt("com.ixsano.tourstops.state_span_lat", mapView.getLatitudeSpan());
			outState.putInt("com.ixsano.tourstops.state_span_lng", mapView.getLongitudeSpan());
		} else {
			outState.putInt("com.ixsano.tourstops.state_span_lat", -1);
			outState.putInt("com.ixsano.tourstops.state_span_lng", -1);
		}
	}

	/**
	 * Restarts the network check and then needs a location; without one it shows the location
	 * dialog and loads nothing. With one, it drops results and resets the view whenever nickname,
	 * length unit, location or search text changed since the last load. It then saves those values
	 * for the next comparison.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (dataFetcher != null) {
			dataFetcher.interrupt();
		}
		dataFetcher = new NetworkCheckThread(this, true, "TourStops");
		dataFetcher.start();
		currentLat = helper.getLat(getApplicationContext());
		currentLng = helper.getLng(getApplicationContext());
		if (currentLat <= -99999999) {
			showLocationDialog();
		} else {
			// Picks up the TourData from onRetainNonConfigurationInstance, which is null on a
			// fresh start or when a reload was pending.
			savedState = (TourData)this.getLastNonConfigurationInstance();				
			String nickname = helper.getNickname(this);
			String lengthUnit = helper.getLengthUnit(this);
			searchText = helper.getSearch(this);
			if (!TextUtils.equals(nickname, savedNickname) || !TextUtils.equals(lengthUnit, savedLengthUnit) || savedLat != currentLat || savedLng != currentLng || !searchTextMatches()) {
				tourItems = null;
				infoIxsano = null;
				savedState = null;
				reloading = true;
				refreshView();
			}
			savedNickname = nickname;
			savedLengthUnit = lengthUnit;
			savedLat = currentLat;
			savedLng = currentLng;
			lastSearchText = searchText;
			// Retained items are reused only when the search text (ignoring case) and the page
			// number both match. Otherwise a fresh load starts. If infoIxsano is kept but nothing
			// was retained, the list is rebuilt from it unless it is already shown.
			if (infoIxsano != null || savedState != null) {
				if (savedState != null) {
					String name = savedState.searchText;
					if (name == null && searchText != null) {
						startLoading();			
						return;
					}
					if (name != null && searchText == null) {
						startLoading();								
						return;
					}
					if (name != null && searchText != null && !name.toLowerCase().equals(searchText.toLowerCase())) {
						startLoading();						
						return;
					}
					if (savedState.pageNum != pageNum) {
						startLoading();
						return;
					}
				}
				if (savedState != null || tourItems == null) {
					PostRunnerThread restoreThread = new PostRunnerThread(this);
					restoreThread.start();
				}
			} else {			
				startLoading();			
			}
		}
	}

	/**
	 * Dismisses both dialogs when the screen stops showing.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		if (infoDialog != null) {
			if (infoDialog.isShowing()) {
				infoDialog.dismiss();
			}
		}
	}

	/**
	 * MapActivity requires this method; this map never shows a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
