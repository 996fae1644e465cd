/*
 * Shows one custom tour page: its details, price, rating, address, numbered stop list and ads.
 * onCreate reads the IDs and optional tour JSON from saved state or intent extras and builds the
 * layout. onStart then starts a loader thread when no JSON is at hand, or a refresh thread when
 * JSON came from the intent, saved state or a retained instance. populateTour turns tourJson into
 * views and chooses the play, preview, buy or login buttons from the free, hasPurchased,
 * justPurchased and userId state. It also starts image downloads into the private "ctpage"
 * directory, which onDestroy deletes. The views it fills come from setupLayout, so it must run
 * after that call, including after each configuration change.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixsano.geogadtours.ads.AdView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomTour activity manager.
 * This class downloads and displays the contents of a Custom Tour page, as well as
 * related operations (purchasing, favoriting, sending ratings, etc.).
 *
 */
public class CustomTour extends Activity {
	String fallbackText = null;

	/* State variables */
	boolean showDescription	= false;
	/**
	 * Full text of the "Descr" field; the description view may show a cut-down copy, and
	 * toggleDescription restores this text when expanded.
	 */
	String description = null;
	/**
	 * When true, launchPlayerIfReady starts the player and closes this page as soon as infoJson is
	 * available; it is cleared on that first launch.
	 */
	private boolean playNow = false;
	
	/* Content attributes */
	int tourId = -1;
	/**
	 * Must be positive for restoreState to succeed; it is also used in the large image cache name
	 * and the ad URL suffix.
	 */
	int customTourId = -1;
	/**
	 * Stays -1 when the intent has no stop ID, and is passed through to the tracking parameters as
	 * "-1".
	 */
	int tourStopId = -1;
	private String locationId = null;
	private String backActivity = null;
	private String screenTitle = null;
	
	/* Content data structures */
	String infoJson = null;
	/**
	 * Parsed page content. parseRatingSummary writes rating results back into it, and
	 * onRetainNonConfigurationInstance hands it to the next instance.
	 */
	JSONObject tourJson = null;
	/**
	 * Filled from the retained instance in onStart or from tourJson on a configuration change;
	 * when non-null, populateTour uses it instead of parsing infoJson.
	 */
	private JSONObject savedTourJson = null;
	
	/* Screen metadata */
	private float density = 1f;
	
	/* List data structures */
	List items = null;
	
	/* Purchase variables */
	String title = null;
	/**
	 * Overwritten by populateTour with the "Price" field, which defaults to 9.99 when the field is
	 * absent.
	 */
	double price = -1;
	String currency = null;
	String partId = null;
	/**
	 * The four flags below are read from the tour JSON (except justPurchased) and combined as
	 * (free && userId != null) || hasPurchased || justPurchased to decide whether the tour can be
	 * played.
	 */
	private boolean showAds = true;
	private boolean free = true;
	private boolean hasPurchased = false;
	/**
	 * Set by onActivityResult after a matching purchase and kept through saved state, so the page
	 * unlocks before the server data reflects the purchase.
	 */
	private boolean justPurchased = false;
	
	/* Ads object */
	AdView topAd = null;
	AdView middleAd = null;
	AdView bottomAd = null;
	
	/* Platform objects */
	final AppHelper helper = new AppHelper();
	/**
	 * Replaced on every onStart; the previous thread is interrupted first.
	 */
	private NetworkCheckThread syncThread = null;
	Menu optionsMenu = null;
	
	/**
	 * Kept so onDestroy can cancel the image downloads and the rating submission.
	 */
	private BackgroundTask tourStopImageTask,imageTask,ratingTask;
	BackgroundTask pendingTask;
	String userId = null;
	/**
	 * Snapshot of the length unit setting; onStart and onResume compare it with the current
	 * setting to decide on a full reload.
	 */
	String savedLengthUnit = null;
	
	/* Paths for image cache */
	String cachePath = null;
	/**
	 * Private directory "ctpage" and its absolute path; both are set in populateTour only when the
	 * tour has an ImageURL, and both image decoders build file paths from cachePath.
	 */
	File cacheDir = null;
	
	/* Tour stop image variables */
	private String tourStopImageFile = null;
	
	/* Screen layout variables */
	Button headerLeftButton = null;
	TextView headerLabel = null;
	ImageView tourImage = null;
	TextView authorView = null;
	TextView titleView = null;
	ImageView formatIcon = null;
	TextView timeView = null;
	TextView distanceView = null;
	TextView priceView = null;
	TextView descriptionView = null;
	ImageButton moreButton = null;
	LinearLayout ratingBlock = null;
	RatingBar ratingBar = null;
	TextView ratingCountView = null;
	Button shareButton = null;
	Button favButton = null;
	Button mapButton = null;
	Button previewButton = null;
	Button playButton = null;
	Button buyButton = null;
	Button loginButton = null;
	TextView streetLabel = null;
	TextView cityLabel = null;
	TextView stateLabel = null;
	TextView countryLabel = null;
	TextView streetView = null;
	TextView cityView = null;
	TextView stateView = null;
	TextView countryView = null;
	View locationDivider = null;
	TableRow streetRow = null;
	TableRow cityRow = null;
	TableRow stateRow = null;
	TableRow countryRow = null;
	TextView stopTitleView = null;
	TextView stopDistanceView = null;
	TextView stopTimeView = null;
	TextView stopPriceView = null;
	ImageView stopFormatIcon = null;
	TextView stopAuthorView = null;
	/**
	 * One thumbnail per stop row, in list order, matching the order of the slices in the
	 * downloaded sprite.
	 */
	ImageView[] stopImages = null;
	/**
	 * These per-row view fields are reassigned for each row in populateTour, so after the loop
	 * they refer to the last row only.
	 */
	ImageView stopImage = null;
	ImageView pointerImage = null;
	LinearLayout tourStopList = null;
	
	/* Threads and handlers */
	final Handler uiHandler = new Handler();
	Thread loadThread = null;
	Handler handler;
	ViewAnimator switcher = null;
	AlertDialog loginDialog = null;
	AlertDialog ratingDialog = null;
	
	/* Other flags and variables */
	boolean reloading = false;
	
	/**
	 * Listener and runnable objects created once per activity; the three ad listeners are attached
	 * to the ad views in populateTour.
	 */
	final Runnable delayedTask = new CustomTourRefreshRunnable(this);
	
	com.google.ads.b topAdListener = new CustomTourFirstAdListener(this);
	
	com.google.ads.b middleAdListener = new CustomTourSecondAdListener(this);
	
	com.google.ads.b bottomAdListener = new CustomTourThirdAdListener(this);
	
	/**
	 * Removed from handler in onDestroy so it cannot run after the activity is gone.
	 */
	final Runnable pendingRunnable = new CustomTourAdClearRunnable(this);

	/**
	 * Adds the standard tracking parameters to the attribute/value list
	 * following the pattern:
	 *    'ctid',[Custom Tour ID],'tid',[Tour ID],'tsid',[Tour Stop ID],
	 *    optionally, 'locid',[Location ID]
	 * @param list
	 * @return the list object from the parameters (if not null), populated with the tracking params
	 */
	ArrayList addTrackingParams(ArrayList list) {
		// A null list is returned unchanged. For example, customTourId 42, tourId -1, tourStopId
		// -1 and no location give ["ctid","42","tid","-1","tsid","-1"].
		if (list != null) {
			list.add("ctid");
			list.add(customTourId + "");
			list.add("tid");
			list.add(tourId + "");
			list.add("tsid");
			list.add(tourStopId + "");
			if (locationId != null) {
				list.add("locid");
				list.add(locationId);
			}
		}
		return list;
	}

	/**
	 * Launches the media player only if ready.
	 */
	private void launchPlayerIfReady() {
		// Both conditions are needed: the playNow request and the JSON the player receives. It is
		// called from populateTour after the purchase flags are read and again from onResume.
		if (playNow && infoJson != null) {
			playNow = false;
			IxsanoMediaPlayer.startTourStopWithInfo(this, -1, customTourId, -1, -1, 
				((free && userId != null) || hasPurchased || justPurchased), infoJson);
			finish();
		}
	}



	/**
	 * Updates the text reflecting the number of ratings displayed to the user
	 * @param count number of ratings
	 */
	private void updateRatingCount(int count) {
		// Count -1 hides the view, 0 shows the "be first to rate" label, 1 uses the singular
		// label, and any other count uses the plural, e.g. 5 gives "(5 " + ratings label + ")".
		if (count > -1) {
			if (count == 0) {
				ratingCountView.setText(getString(R.string.be_first_to_rate_label));
			} else if (count == 1) {
				ratingCountView.setText("(" + count + " " 
						+ getString(R.string.rating_label) + ")");		
			} else {
				ratingCountView.setText("(" + count + " " 
						+ getString(R.string.ratings_label) + ")");				
			}
		} else {
			ratingCountView.setVisibility(View.GONE);		
		}
	}


	/**
	 * Opens a Custom Tour page
	 * @param parent parent activity
	 * @param tsID Tour Stop ID
	 * @param ctID Custom Tour ID
	 * @param tID Tour ID
	 * @param locID Location ID
	 * @param playNow whether we should play the tour immediately
	 * @param backActivity label of the back button
	 * @param infoIxsano JSON string representing the tour content
	 */
	public static void launch(Activity parent, int tsID, int ctID, int tID, String locID, boolean playNow, String backActivity, String infoIxsano) {
		// The extra keys here must match the ones restoreState reads when there is no saved
		// bundle.
		Intent intent = new Intent(parent, CustomTour.class);
		intent.putExtra("com.ixsano.tourstop.tsID",tsID);
		intent.putExtra("com.ixsano.tourstop.ctID",ctID);
		intent.putExtra("com.ixsano.tourstop.tID",tID);
		intent.putExtra("com.ixsano.tourstop.locID",locID);
		intent.putExtra("com.ixsano.tourstop.playNow",playNow);
		intent.putExtra("com.ixsano.tourstop.backActivity",backActivity);
		intent.putExtra("com.ixsano.tourstop.infoIxsano",infoIxsano);
		parent.startActivity(intent);
	}

	/**
	 * Closes a stream instance, ignoring any I/O exceptions that might occur
	 * because of that operation.
	 * @param instance stream object
	 */
	void closeQuietly (Closeable instance) {
		// A null instance is ignored; only IOException is swallowed, so other exceptions still
		// propagate.
		try {
			if (instance != null) {
				instance.close();
			}
		} catch (IOException e) {
			// NO action, just ensure that exceptions don't interrupt the flow
		}
	}

	/**
	 * Copies the content of an input stream into an output stream
	 * @param in input stream
	 * @param out output stream
	 * @throws IOException if an error occurs during the execution of this operation
	 */
	final void copyStream (InputStream in, OutputStream out)
	throws IOException {
		// Copies in 1024-byte chunks and writes only the bytes each read returned; neither stream
		// is closed here.
		byte[] b = new byte[1024];
		int read;
	    while ((read = in.read(b)) != -1) {
	        out.write(b, 0, read);
	    }
	}

	/**
	 * Restores the state of the variables managed by this activity
	 * @param savedInstanceState the Bundle object where the state variables are stored
	 * @return true if the restore operation was successful
	 */
	private boolean restoreState (Bundle savedInstanceState) {
		// A saved bundle takes priority over the intent extras; the location ID is read from the
		// bundle only when its key is present, because onSaveInstanceState writes it only when
		// non-null.
		if (savedInstanceState != null) {
			tourStopId = savedInstanceState.getInt("com.ixsano.tourstop.state_tsid");
			customTourId = savedInstanceState.getInt("com.ixsano.tourstop.state_ctid");
			tourId = savedInstanceState.getInt("com.ixsano.tourstop.state_tid");
			if (savedInstanceState.containsKey("com.ixsano.tourstop.state_locID")) {
				locationId = savedInstanceState.getString("com.ixsano.tourstop.state_locID");
			}
			justPurchased = savedInstanceState.getBoolean("com.ixsano.tourstop.state_justPurchased");
			playNow = savedInstanceState.getBoolean("com.ixsano.tourstop.state_playNow");
			showDescription = savedInstanceState.getBoolean("com.ixsano.tourstop.state_showDesc");
			backActivity = savedInstanceState.getString("com.ixsano.tourstop.state_backActivity");
			infoJson = savedInstanceState.getString("com.ixsano.tourstop.state_infoIxsano");
		} else { // use startup parameters
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				tourStopId = (extras.containsKey("com.ixsano.tourstop.tsID") ? extras.getInt("com.ixsano.tourstop.tsID") : -1);
				customTourId = (extras.containsKey("com.ixsano.tourstop.ctID") ? extras.getInt("com.ixsano.tourstop.ctID") : -1);
				tourId = (extras.containsKey("com.ixsano.tourstop.tID") ? extras.getInt("com.ixsano.tourstop.tID") : -1);
				locationId = (extras.containsKey("com.ixsano.tourstop.locID") ? extras.getString("com.ixsano.tourstop.locID") : null);
				playNow = (extras.containsKey("com.ixsano.tourstop.playNow") ? extras.getBoolean("com.ixsano.tourstop.playNow") : false);
				backActivity = (extras.containsKey("com.ixsano.tourstop.backActivity") ? extras.getString("com.ixsano.tourstop.backActivity") : null);
				infoJson = (extras.containsKey("com.ixsano.tourstop.infoIxsano") ? extras.getString("com.ixsano.tourstop.infoIxsano") : null);
			}
		}
		// Success requires a positive custom tour ID; for example, a missing ctID extra leaves -1,
		// and onCreate then opens the error screen and finishes.
		return (customTourId > 0);
	}
	
	/**
	 * Sets up the layout for this activity.
	 */
	private void setupLayout() {
		/* Configure visible elements */
		setContentView(R.layout.tourstop);
		// Calling setContentView replaces every view, so any view field looked up earlier is stale
		// after this and must be found again, which populateTour does.
		headerLeftButton = ((Button)findViewById(R.id.header_left_button));
		headerLeftButton.setVisibility(View.VISIBLE);
		if (backActivity != null) {
			headerLeftButton.setText(backActivity);
		}
		headerLeftButton.setOnClickListener(new CustomTourCloseListener(this));
		headerLabel = ((TextView)findViewById(R.id.header_label));
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(getString(R.string.custom_tour_label));
		((Button)findViewById(R.id.header_right_button)).setVisibility(View.INVISIBLE);
			
		/* Initialise view transition */
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		// The switcher starts on its first child; populateTour advances it to the content child
		// once data is shown.
		switcher.setAnimateFirstView(true);		
	}

	/**
	 * Sends a rating to the web server, asynchronously
	 * @param rating rating value
	 */
	void sendRating (float rating) {
		// The float rating is truncated, so 3.5 is sent as 3; the task is kept so onDestroy can
		// reach it.
		ratingTask = new RatingSubmitTask(this).execute(Integer.valueOf((int) (rating)));
		helper.showToast(this, R.string.sending_message);
	}

	/**
	 * Parses a rating summary string (used to update the rating bar UI) given
	 * in the format:  AvgRating:[rating];NumRating:[count]
	 * @param summary rating summary string
	 */
	void parseRatingSummary (String summary) {
		// Needs the rating views created by populateTour, which exist only when the tour had a
		// rating, and both tags in the summary. Example: "AvgRating:4.5;NumRating:12" splits into
		// "AvgRating:4.5" and "NumRating:12", giving rating 4.5 and count 12; a non-numeric value
		// throws NumberFormatException out of this method.
		if (ratingBlock != null && ratingBar != null
			&& ratingCountView != null
			&& summary != null && summary.length() >= 1
			&& (summary.indexOf("AvgRating:") >= 0)
			&& (summary.indexOf(";NumRating:") >= 0)) {
			String[] tokens = summary.split(";");
			float rating = Float.valueOf(tokens[0].substring(
				tokens[0].indexOf(":") + 1)).floatValue();
			String countText = tokens[1].substring(tokens[1].indexOf(":") + 1);
			int count = -1;
			if (countText != null && countText.length() > 0) {
				count = Integer.valueOf(countText).intValue();
			}
			
			/* Update JSON object with the rating information obtained from the server */
			try {
				// Stored in tourJson so a page rebuilt from the retained JSON shows the new rating
				// and stays locked against rating again; tourJson must be non-null here.
				tourJson.put("Rating", rating);
				tourJson.put("NumRatings", count);
				tourJson.put("AlreadyRated",true);
			} catch (JSONException e) {
				// ignored
			}
			
			// A server average of -1 or below leaves the bar unchanged and still editable.
			if (rating > -1) {
				ratingBar.setIsIndicator(true);
				updateRatingCount(count);
				ratingBar.setRating(rating);
			}
		}
	}


	private void showNetworkError() {
		helper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");		
	}

	/**
	 * Updates image associated to a Custom Tour page
	 * @param imageFile image file name
	 */
	final void updateImage (String imageFile) {
		// Files of 10 bytes or fewer are treated as failed downloads and skipped. The bitmap is
		// scaled by the screen density, e.g. 300x200 at density 1.5 becomes 450x300. Errors are
		// reported through logError, and the layout is refreshed either way.
		if (imageFile != null) {
			try {
				Bitmap image = null;
				/* Only decode the cached file if it exists and is not empty */
				File cacheFile = new File(cachePath,imageFile);
				if (cacheFile.exists() && cacheFile.length() > 10) {
					image = BitmapFactory.decodeFile(cachePath + "/" + imageFile);	
				}
				if (image != null) {
					Matrix matrix = new Matrix();
					matrix.postScale(density, density);
					Bitmap scaled = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
					tourImage.setImageBitmap(scaled);
				}
		     } catch (Exception e) {
		    	 logError("Exception in CustomTour.updateImage: File is " 
		    			 + imageFile + "Message is " + e.getMessage());
		     }
		    tourImage.requestLayout();
		}
	}
	
	private void showNoContentError() {
		helper.goToActivity(this, "com.ixsano.geogadtours.NoContentError");
	}

	
	/**
	 * Report error back to the mobile web server.
	 * @param message error description
	 */
	final void logError(String message) {
		// A fresh AppHelper is created for each report; null messages are dropped.
		if (message != null) {
			new AppHelper().reportError(this, "Problem in Android.CustomTour: Error is " + message);
		}
	}

	
	/**
	 * Populates a Custom Tour page with data
	 */
	final void populateTour() {
		// Source order: retained savedTourJson first, otherwise infoJson parsed once into
		// tourJson. Missing infoJson or a parse failure leads to the network error screen with
		// nothing populated.
		if (savedTourJson == null) {
			if (infoJson == null) {
				showNetworkError();
				return;
			} else if (tourJson == null) {
				try {
					tourJson = new JSONObject(infoJson);
				} catch (Exception e) {
					showNetworkError();
					return;
				}
			}
		} else {
			tourJson = savedTourJson;
		}
		
		// JSON without a CustomTourID, or with a null one, is treated as empty content rather than
		// a network failure.
		if (tourJson.isNull("CustomTourID")) {
			showNoContentError();
		} else {
			// Absent fields default to ShowAds true, Free true and HasPurchased true.
			showAds = tourJson.optBoolean("ShowAds",true);
			free = tourJson.optBoolean("Free", true);
			hasPurchased = tourJson.optBoolean("HasPurchased", true);
			// Runs after the flags are read so the player gets the current entitlement; it may
			// call finish, but the rest of this method still runs.
			launchPlayerIfReady();
			title = tourJson.optString("Title",null);
			price = tourJson.optDouble("Price",9.99);
			currency = tourJson.optString("Currency",null);
			partId = tourJson.optString("PartID",null);
			titleView = (TextView) findViewById(R.id.title);
			titleView.setText(tourJson.optString("Title"," "));
			tourImage = (ImageView) findViewById(R.id.image);
			String imageUrl = tourJson.optString("ImageURL",null);
			if (imageUrl == null) {
				tourImage.setVisibility(View.GONE);
			} else {
				String image = null;
				if ("ctpage" != null) {
					cacheDir = getDir("ctpage", 0);
					cachePath = cacheDir.getAbsolutePath();
				}
				// The cache name is per tour, e.g. ID 42 gives "CustomTourLarge_42.jpg". The URL
				// keeps everything up to the last slash and ends in "display300.jpg", so
				// ".../img/a.png" becomes ".../img/display300.jpg".
				image = "CustomTourLarge_" + customTourId + ".jpg";
				imageUrl = imageUrl.substring(0,imageUrl.lastIndexOf("/")+1) 
				    + "display300.jpg";
				// A cached image is shown at once; otherwise the download task gets the URL and
				// the cache file name.
				if (helper.containsFileInDir(this, "ctpage", image)) {
					updateImage(image);
				} else {
					String[] params = { imageUrl , image };
					imageTask = new ImageDownloadTask(this).execute(params);
				}
			}
			buyButton = (Button) findViewById(R.id.buy_button);
			previewButton = (Button) findViewById(R.id.preview_button);
			playButton = (Button) findViewById(R.id.play_button);
			loginButton = (Button) findViewById(R.id.login_button);
			loginButton.setText(R.string.login_t_button_text);

			// Three button states: a playable tour shows only Play; a free tour without a nickname
			// shows Preview and Login; any other tour shows Preview and Buy.
			if ((free && userId != null) || hasPurchased || justPurchased) {
				previewButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				loginButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(new CustomTourRetryListener(this));
			} else if (free && userId == null) {
				buyButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				previewButton.setVisibility(View.VISIBLE);
				previewButton.setOnClickListener(new CustomTourRefreshClickListener(this));
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setOnClickListener(new CustomTourLoginClickListener(this));
			} else {
				loginButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				previewButton.setVisibility(View.VISIBLE);
				previewButton.setOnClickListener(new CustomTourReloadListener(this));
				buyButton.setVisibility(View.VISIBLE);
				buyButton.setOnClickListener(new CustomTourBuyClickListener(this));
			}
			
			String temp = tourJson.optString("Author",null);
			authorView = (TextView) findViewById(R.id.author);
			if (temp != null) {
				authorView.setText(temp);
			}
			
			formatIcon = (ImageView) findViewById(R.id.format);
			temp = tourJson.optString("Format",null);
			if (temp != null) {
				if (temp.equalsIgnoreCase("Audio")) {
					formatIcon.setImageResource(R.drawable.tour_type_audio_blue);
				} else if (temp.equalsIgnoreCase("Video")) {
					formatIcon.setImageResource(R.drawable.tour_type_video_blue);
				} else if (temp.equalsIgnoreCase("Mixed")) {
					formatIcon.setImageResource(R.drawable.tour_type_both_blue);
				} else {
					formatIcon.setVisibility(View.GONE);
				}
			} else {
				formatIcon.setVisibility(View.GONE);
			}
			
			temp = tourJson.optString("Distance",null);
			distanceView = (TextView) findViewById(R.id.distance);
			if (temp != null) {
				distanceView.setText(temp);
			}
			
			temp = tourJson.optString("Time",null);
			timeView = (TextView) findViewById(R.id.time);
			if (temp != null) {
				timeView.setText(temp);
			}
			
			priceView = (TextView) findViewById(R.id.price);
			// Free shows the free label; a positive price is formatted to two decimals with "$"
			// only for USD, e.g. 4.5 USD gives "$4.50" and 4.5 EUR gives "4.50"; zero or negative
			// prices hide the view.
			if (free) {
				priceView.setText(getString(R.string.free_label));
				priceView.setVisibility(View.VISIBLE);
			} else if (price > 0) {
				String symbol = "";
				if ("USD".equals(currency)) {
					symbol = "$";
				}
				priceView.setText(symbol + 
						new DecimalFormat("0.00").format(price));
				priceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setVisibility(View.GONE);
			}
			
			locationDivider = findViewById(R.id.divloc);
			streetRow = (TableRow) findViewById(R.id.streetblock);
			cityRow = (TableRow) findViewById(R.id.cityblock);
			stateRow = (TableRow) findViewById(R.id.stateblock);
			countryRow = (TableRow) findViewById(R.id.countryblock);
			// Descriptions over 150 characters are cut to their first 90 plus "...", e.g. 200
			// characters show as 93; shorter ones are shown whole.
			description = tourJson.optString("Descr",null);
			descriptionView = (TextView) findViewById(R.id.description);
			if (description != null 
				&& description.length() > 150) {
				descriptionView.setText(description.substring(0,90) 
						+ "...");
			} else {
				descriptionView.setText(description);
			}
			moreButton = (ImageButton) findViewById(R.id.more_description);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new CustomTourToggleListener(this));
			
			// Restores the expanded state saved in onSaveInstanceState; the views it changes were
			// all looked up above.
			if (showDescription) {
				toggleDescription();
			} 
			
			// A missing rating (-1) hides the whole block. ratingBar and ratingCountView are
			// assigned only in the shown branch, so parseRatingSummary's null check skips updates
			// when the block is hidden.
			Double d = tourJson.optDouble("Rating", -1);
			int ratingCount = tourJson.optInt("NumRatings",-1);
			ratingBlock = (LinearLayout) findViewById(R.id.ratingblock);
			if (d > -1) {
				ratingBar = (RatingBar) findViewById(R.id.ratingbar);
				ratingBar.setRating(new Float(d.doubleValue()));
				boolean alreadyRated = tourJson.optBoolean("AlreadyRated", false);
				ratingCountView = (TextView) findViewById(R.id.ratingCount);
				updateRatingCount(ratingCount);
				if (alreadyRated) {
					ratingBar.setIsIndicator(true);
				} else {
					// Only an unrated tour gets a change listener; an already-rated bar is
					// display-only.
					ratingBar.setOnRatingBarChangeListener(new CustomTourRatingListener(this));					
				}
			} else {
				ratingBlock.setVisibility(View.GONE);
			}
			
			shareButton = (Button) findViewById(R.id.share_button);
			shareButton.setOnClickListener(new CustomTourStartListener(this));

			favButton = (Button) findViewById(R.id.fav_button);
			favButton.setOnClickListener(new CustomTourFavoriteListener(this));

			mapButton = (Button) findViewById(R.id.map_button);
			mapButton.setOnClickListener(new CustomTourRefreshListener(this));
			
			// Each address field hides its own label and value when absent; toggleDescription
			// shows or hides the table rows as a whole.
			temp = tourJson.optString("Street",null);
			streetLabel = (TextView) findViewById(R.id.street_label);
			streetView = (TextView) findViewById(R.id.street);
			if (temp != null) {
				streetView.setText(temp);
			} else {
				streetLabel.setVisibility(View.GONE);
				streetView.setVisibility(View.GONE);
			}
			temp = tourJson.optString("City",null);
			cityLabel = (TextView) findViewById(R.id.city_label);
			cityView = (TextView) findViewById(R.id.city);
			if (temp != null) {
				cityView.setText(temp);
			} else {
				cityLabel.setVisibility(View.GONE);
				cityView.setVisibility(View.GONE);
			}
			temp = tourJson.optString("State",null);
			stateLabel = (TextView) findViewById(R.id.state_label);
			stateView = (TextView) findViewById(R.id.state);
			if (temp != null) {
				stateView.setText(temp);
			} else {
				stateLabel.setVisibility(View.GONE);
				stateView.setVisibility(View.GONE);
			}
			temp = tourJson.optString("Country",null);
			countryLabel = (TextView) findViewById(R.id.country_label);
			countryView = (TextView) findViewById(R.id.country);
			if (temp != null) {
				countryView.setText(temp);
			} else {
				countryLabel.setVisibility(View.GONE);
				countryView.setVisibility(View.GONE);
			}

			
			/* Parse the tour stops in JSON and display them */
			try {
				// getJSONArray throws when "Results" is missing; the catch below logs it, and ads
				// and the switcher step still run.
				JSONArray jarray = tourJson.getJSONArray("Results");
				if (jarray != null) {
					LayoutInflater inflater = LayoutInflater.from(this);
					((LinearLayout) findViewById(R.id.tourstop_block)).setVisibility(View.VISIBLE);
					// Clears rows from an earlier population so a reload does not add duplicates.
					if (tourStopList == null) {
						tourStopList = (LinearLayout) findViewById(R.id.list);
					} else {
						tourStopList.removeAllViews();
						tourStopList = (LinearLayout) findViewById(R.id.list);
					}
					// Stop IDs are joined in list order. For example, stops 7, 9 and 12 give
					// "7,9,12", the sprite URL ends "&ids=7,9,12", and the cache file is
					// "TourStop_7_9_12.jpg"; a stop without an ID contributes -1.
					String photos = "";
					int numRows = jarray.length();
					stopImages = new ImageView[numRows];

					IxsanoConstants ixsanoConstant = new IxsanoConstants();
					// Base URL comes from IxsanoConstants and gets a type parameter; the ID list
					// is appended after the loop.
					String sprite = ixsanoConstant.string2FromJNI("spritePhotosURL") + "?type=ts";
					tourStopImageFile = "TourStop";
					
					for (int i = 0; i < numRows; i++) {
						JSONObject jsonObject = jarray.getJSONObject(i);
						/* Insert horizontal divider */
						LinearLayout divRow = (LinearLayout) inflater.inflate(R.layout.divwhite,null);
						divRow.setPadding(0, 1, 0, 1);
						tourStopList.addView(divRow);
						RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.list_item_tourstop, null);
						stopImage = (ImageView) row.findViewById(R.id.tourstop_image);
						pointerImage = (ImageView) row.findViewById(R.id.pointer);
						stopTitleView = (TextView) row.findViewById(R.id.title);
						stopTimeView = (TextView) row.findViewById(R.id.time);
						stopDistanceView = (TextView) row.findViewById(R.id.distance);
						stopPriceView = (TextView) row.findViewById(R.id.price);
						stopFormatIcon = (ImageView) row.findViewById(R.id.format);
						stopAuthorView = (TextView) row.findViewById(R.id.author);

						// Only the first 20 rows get a numbered badge; later rows keep whatever
						// the row layout defines.
						switch (i) {
							case 0:
								pointerImage.setImageResource(R.drawable.circle1);
								break;
							case 1:
								pointerImage.setImageResource(R.drawable.circle2);
								break;
							case 2:
								pointerImage.setImageResource(R.drawable.circle3);
								break;
							case 3:
								pointerImage.setImageResource(R.drawable.circle4);
								break;
							case 4:
								pointerImage.setImageResource(R.drawable.circle5);
								break;
							case 5:
								pointerImage.setImageResource(R.drawable.circle6);
								break;
							case 6:
								pointerImage.setImageResource(R.drawable.circle7);
								break;
							case 7:
								pointerImage.setImageResource(R.drawable.circle8);
								break;
							case 8:
								pointerImage.setImageResource(R.drawable.circle9);
								break;
							case 9:
								pointerImage.setImageResource(R.drawable.circle10);
								break;
							case 10:
								pointerImage.setImageResource(R.drawable.circle11);
								break;
							case 11:
								pointerImage.setImageResource(R.drawable.circle12);
								break;
							case 12:
								pointerImage.setImageResource(R.drawable.circle13);
								break;
							case 13:
								pointerImage.setImageResource(R.drawable.circle14);
								break;
							case 14:
								pointerImage.setImageResource(R.drawable.circle15);
								break;
							case 15:
								pointerImage.setImageResource(R.drawable.circle16);
								break;
							case 16:
								pointerImage.setImageResource(R.drawable.circle17);
								break;
							case 17:
								pointerImage.setImageResource(R.drawable.circle18);
								break;
							case 18:
								pointerImage.setImageResource(R.drawable.circle19);
								break;
							case 19:
								pointerImage.setImageResource(R.drawable.circle20);
								break;
						}
						
						// Placeholder until applyTourStopImages cuts the sprite into thumbnails.
						stopImage.setImageResource(R.drawable.blankscreen100);
						stopImages[i] = stopImage;
						
						/* Add ID to the photos parameter, in list order */
						int id = jsonObject.optInt("TourStopID",-1);
						if (photos.length() > 0) {
							photos += "," + id;
						} else {
							photos += id;						
						}

						// Each row's tag is its stop ID as a string.
						row.setTag(id + "");
						temp = jsonObject.optString("Title",null);
						if (temp != null) {
							stopTitleView.setText(temp);
						}
						
						temp = jsonObject.optString("Time",null);
						if (temp != null) {
							stopTimeView.setText(temp);
						}
						
						temp = jsonObject.optString("Distance",null);
						if (temp != null) {
							stopDistanceView.setText(temp);
						}
						
						temp = jsonObject.optString("Format",null);
						if (temp != null) {
							if (temp.equalsIgnoreCase("Audio")) {
								stopFormatIcon.setImageResource(R.drawable.tour_type_audio_blue);
							} else if (temp.equalsIgnoreCase("Video")) {
								stopFormatIcon.setImageResource(R.drawable.tour_type_video_blue);
							} else if (temp.equalsIgnoreCase("Mixed")) {
								stopFormatIcon.setImageResource(R.drawable.tour_type_both_blue);
							} else {
								stopFormatIcon.setVisibility(View.GONE);
							}
						} else {
							stopFormatIcon.setVisibility(View.GONE);
						}
						
						temp = jsonObject.optString("Author",null);
						if (temp != null) {
							stopAuthorView.setText(temp);
						}						

						// The stop price uses "PriceUnit" and defaults to 0, so a stop with no
						// price and no Free flag has its price hidden; this local shadows the
						// price field.
						double price = jsonObject.optDouble("Price",0);
						String priceStr = "";
						String unit = jsonObject.optString("PriceUnit",null);
						if (jsonObject.optBoolean("Free",false)) {
							stopPriceView.setText(getString(R.string.free_label));
							stopPriceView.setVisibility(View.VISIBLE);
						} else if (price > 0) {
							String symbol = "";
							if ("USD".equals(unit)) {
								symbol = "$";
							}
							priceStr = symbol + new DecimalFormat("0.00").format(price);
							stopPriceView.setText(priceStr);
							stopPriceView.setVisibility(View.VISIBLE);
						} else {
							stopPriceView.setVisibility(View.GONE);
						}
						
						row.setOnClickListener(new CustomTourStopClickListener(this));
						tourStopList.addView(row);
					}
					
					tourStopList.setVisibility(View.VISIBLE);
					
					String spriteUrl = sprite + "&ids=" + photos;
					tourStopImageFile = tourStopImageFile + "_" + photos.replace(",", "_") + ".jpg";
					// A sprite cached by an earlier population is applied directly; otherwise it
					// is downloaded under the same file name.
					if (helper.containsFileInDir(this, "ctpage", tourStopImageFile)) {
						applyTourStopImages();
					} else {
						String[] args = { spriteUrl,  tourStopImageFile};
						tourStopImageTask = new SecureImageDownloadTask(this).execute(args);
					}
				}
			} catch (Exception e) {
				// exception caught and reported
				logError("Exception in CustomTour.populateTour: Message is " + e.getMessage());
			}
			
			// Ads are configured only while topAd is null; onConfigurationChanged clears the ad
			// fields so the rebuilt layout gets them again. The search term falls back to the tour
			// title.
			if (showAds && topAd == null) {
				String search = helper.getSearch(this);
				if (TextUtils.isEmpty(search)) {
					search = tourJson.optString("Title",null);
				}
				// For example, tour 42 gives the suffix "CustomTour_CTID_42", shared by all three
				// ad slots.
				String adUrlSuffix = new String("CustomTour_CTID_" + customTourId);
				topAd = (AdView) findViewById(R.id.topad);
				topAd.configure(this, 
						R.id.topaltad, adUrlSuffix,search,
						"TOP", 7, false, 
						true);
				topAd.setAdListener(topAdListener);
				middleAd = (AdView) findViewById(R.id.middlead);
				middleAd.configure(this, 
						R.id.middlealtad, adUrlSuffix, search, 
						"MIDDLE", 8, false,
						false);
				middleAd.setAdListener(middleAdListener);
				bottomAd = (AdView) findViewById(R.id.bottomad);
				bottomAd.configure(this, 
						R.id.bottomaltad, adUrlSuffix, search, 
						"BOTTOM", 9, false,
						false);
				bottomAd.setAdListener(bottomAdListener);
			}
			
			reloading = false;
			
			// Moves from the first child to the content once; later populations leave the
			// displayed child as it is.
			if (switcher.getDisplayedChild() < 1) {
				switcher.showNext();
			}
		}
	}

	/**
	 * Updates the image attached to every tour stop thumbnail in this screen
	 */
	final void applyTourStopImages() {
		// The sprite is a vertical strip of 100-pixel-tall slices, one per stop; it is used only
		// if it is at least 100 times the stop count tall, e.g. 300 pixels for 3 stops. Slice i
		// starts at y = i*100, except the first, which starts at row 1 with height 99. Each slice
		// is 100 pixels wide and is scaled to a square of 100*density, e.g. 200x200 at density 2.
		// A sprite narrower than 100 pixels makes createBitmap throw, which is logged below.
		if (stopImages != null && helper.containsFileInDir(this,"ctpage",tourStopImageFile)) {
		    try {
		    	/* Only decode the cached file if it exists and is not empty */
		    	File cacheFile = new File(cachePath,tourStopImageFile);
				if (cacheFile.exists() && cacheFile.length() > 10) {
					Bitmap sprite = BitmapFactory.decodeFile(cachePath + "/" + tourStopImageFile);
					int numImages = stopImages.length;
					int imageSize = 100;
					int height = sprite.getHeight();
					if (height >= numImages * imageSize) {
						for (int i=0; i < numImages; i++) {
							int yPos = i * imageSize;
							int cropHeight = imageSize;
							/* Avoid cropping from the first pixel row */
							if (yPos < 1) {
								yPos = 1;
								cropHeight = imageSize - 1;
							}
							Bitmap scaled = Bitmap.createBitmap(sprite, 0, yPos, 
									100, 
									cropHeight);
							/* Scale the thumbnail to the screen density */
							int smallImageScaled = (int)(100 * density);
							scaled = Bitmap.createScaledBitmap(scaled,
									smallImageScaled, smallImageScaled,
									false);
							stopImages[i].setImageBitmap(scaled);
						}
					}
				}
			 } catch (Exception e) {
		    	logError("Exception in CustomTour: File is " + tourStopImageFile 
    			+ "Message is " + e.getMessage());
			     }
		}
	}

	final void showSendError() {
		helper.showLongToast(this,R.string.problem_sending_message);
	}
	
	/** Expands or collapses the description and the location rows */
	final void toggleDescription() {
		// Applies the state in showDescription; it needs the views that populateTour assigned.
		// When collapsing, text longer than 90 characters is cut to 90 plus "...".
		if (showDescription) {
				descriptionView.setText(description);
				moreButton.setImageResource(R.drawable.expander_maximized);
				locationDivider.setVisibility(View.VISIBLE);
				streetRow.setVisibility(View.VISIBLE);
				cityRow.setVisibility(View.VISIBLE);
				stateRow.setVisibility(View.VISIBLE);
				countryRow.setVisibility(View.VISIBLE);
		} else {
			if (descriptionView.length() > 90) {
				descriptionView.setText(description.substring(0,
						90) + "...");
			}
			moreButton.setImageResource(R.drawable.expander_minimized);
			locationDivider.setVisibility(View.GONE);
			streetRow.setVisibility(View.GONE);
			cityRow.setVisibility(View.GONE);
			stateRow.setVisibility(View.GONE);
			countryRow.setVisibility(View.GONE);
		}
	}

	/**
	 * After a successful favorite, the button gets a different listener.
	 */
	final void onFavesReceived() {
		helper.showToast(this, R.string.faves_received_message);
		favButton.setOnClickListener(new CustomTourFavoriteCheckListener(this));
	}
	
	final void onFavesFailed() {
		helper.showLongToast(this, R.string.problem_favoriting_message);
	}
	
	/**
	 * Attempts to play a Custom Tour.
	 */
	final void playTour() {
		// Unlike launchPlayerIfReady, this leaves the page open after the player starts.
		IxsanoMediaPlayer.startTourStopWithInfo(this, -1, customTourId, -1, -1, 
				((free && userId != null) || hasPurchased || justPurchased), infoJson);
	}
	
	/** Opens the map for this Custom Tour. */
	final void openMap() {
		Mapper.launchSimple(this, -1, customTourId, 
			-1, getString(R.string.custom_tour_label), infoJson);
	}

	/**
	 * Kept so onDestroy can interrupt it while it is still running.
	 */
	private void loadTourData() {
		loadThread = new CustomTourContentLoaderThread(this);
		loadThread.start();
	}

	/**
	 * The dialog is kept so onConfigurationChanged and onStop can dismiss it; the chosen rating
	 * goes to the positive button's listener.
	 */
	public void showRatingDialog(float rating) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.rate);
		builder.setTitle(getString(R.string.send_rating_text));
		builder.setPositiveButton(getString(R.string.location_dialog_positive),
				new CustomTourRetryDialogListener(this,rating));
		builder.setNegativeButton(
				getString(R.string.cancel_button_text),
				new CustomTourDialogCancelListener(this));
		ratingDialog = builder.show();
		ratingDialog.setCanceledOnTouchOutside(true);
    	ratingDialog.setCancelable(true);
	}
	
	/**
	 * Kept for dismissal in onConfigurationChanged and onStop, like the rating dialog.
	 */
	public void showLoginDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.login);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.menu_item_login_label),
				new CustomTourLoginDialogListener(this));
		builder.setNegativeButton(
				getString(R.string.cancel_button_text),
				new CustomTourDismissDialogListener(this));
		loginDialog = builder.show();
		loginDialog.setCanceledOnTouchOutside(true);
    	loginDialog.setCancelable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK counts, and the returned product ID must equal partId
		// ignoring case; justPurchased then unlocks play on the next population.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String product = data.getStringExtra("ProductID");
			if (product != null && product.equalsIgnoreCase(partId)) {
				justPurchased = true;
			}
		}
	}
	
	/** Called every time the device configuration is changed */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is rebuilt in place, so the JSON is kept and the ads are hidden and dropped
		// for reconfiguration. Open dialogs are dismissed before setupLayout replaces the views,
		// and a delayed thread refreshes the page.
		super.onConfigurationChanged(newConfig);
		savedTourJson = tourJson;
		if (topAd != null) {
			topAd.hideAds();
		}
		if (middleAd != null) {
			middleAd.hideAds();
		}
		if (bottomAd != null) {
			bottomAd.hideAds();
		}
		topAd = null;
		middleAd = null;
		bottomAd = null;
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (ratingDialog != null && ratingDialog.isShowing()) {
			ratingDialog.dismiss();
		}
		setupLayout();
		new CustomTourDelayedRefreshThread(this).start();
	}

	
	/** Called automatically when this activity is created */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The nickname and length unit are saved here so that later onStart and onResume calls can
		// detect a change and reload.
		super.onCreate(savedInstanceState);
		screenTitle = getString(R.string.custom_tour_label);
		userId = helper.getNickname(this);
		savedLengthUnit = helper.getLengthUnit(this);
		if (! restoreState(savedInstanceState)) {
			helper.goToActivity(this, "com.ixsano.geogadtours.Error");
			finish();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// scaledDensity is the factor used for the large image and the stop thumbnails.
			density = dm.scaledDensity;
			setupLayout();
		}
	}
	
	/** Called when the options menu is first created. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Called automatically when this activity is destroyed. */
	@Override
	public void onDestroy() {
		// Cancels the running downloads, stops the threads, destroys the ads and deletes the
		// "ctpage" image cache, so the next page downloads its images again.
		super.onDestroy();
		if (imageTask != null && imageTask.getStatus() == 
				TaskStatus.RUNNING) {
			imageTask.cancel(true);
		}
		if (tourStopImageTask != null && tourStopImageTask.getStatus() == 
			TaskStatus.RUNNING) {
			tourStopImageTask.cancel(true);
		}
		if (ratingTask != null && ratingTask.getStatus() != 
				TaskStatus.RUNNING) {
			ratingTask.cancel(true);
		}
		if (pendingTask != null && pendingTask.getStatus() == 
					TaskStatus.RUNNING) {
				pendingTask.cancel(true);
		}		
		if (syncThread != null && syncThread.isAlive()) {
			syncThread.interrupt();
		}
		if (loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
		}
		if (handler != null) {
			handler.removeCallbacks(pendingRunnable);
		}
		if (topAd != null) {
			topAd.destroy();
		}
		if (middleAd != null) {
			middleAd.destroy();
		}
		if (bottomAd != null) {
			bottomAd.destroy();
		}
		helper.deleteDir(this, "ctpage");
	}
	
	
	/** Called when a menu item is selected */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		helper.handleMenuItem(this,optionsMenu,item);
		return super.onMenuItemSelected(featureId, item);
	}
	
	/** Called automatically every time this activity is paused. */
	@Override
	public void onPause() {
		// Ads are hidden while paused; onResume starts them again when no reload is needed.
		super.onPause();
		if (topAd != null) {
			topAd.hideAds();
		}
		if (middleAd != null) {
			middleAd.hideAds();
		}
		if (bottomAd != null) {
			bottomAd.hideAds();
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	/** Called automatically every time this activity is resumed. */
	@Override
	protected void onResume() {
		super.onResume();
		// A changed nickname or length unit makes onResume call onStart directly, which rebuilds
		// and reloads the page.
		String nickname = helper.getNickname(this);
		String lengthUnit = helper.getLengthUnit(this);
		if (! TextUtils.equals(nickname, userId) 
		|| ! TextUtils.equals(lengthUnit, savedLengthUnit)) { 
			/* A changed user or setting requires a full reload */
			onStart();
		} else {
			if (topAd != null) {
				topAd.startAds();
			}
			if (middleAd != null) {
				middleAd.startAds();
			}
			if (bottomAd != null) {
				bottomAd.startAds();
			}
			launchPlayerIfReady();
		}
	}
	
	/** 
     * Provides nonconfiguration data.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// A reload in progress retains nothing, so the next instance fetches fresh data instead of
    	// reusing stale JSON.
    	return (reloading == false ? tourJson : null);
    }

	/** Saves the state of the key variables of this activity */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
			// Keys here mirror the "state_" keys that restoreState reads back.
			super.onSaveInstanceState(outState);
			outState.putInt("com.ixsano.tourstop.state_tsid",tourStopId);
			outState.putInt("com.ixsano.tourstop.state_ctid",customTourId);
			outState.putInt("com.ixsano.tourstop.state_tid",tourId);
			if (locationId != null) {
				outState.putString("com.ixsano.tourstop.state_locID",locationId);
			}
			outState.putBoolean("com.ixsano.tourstop.state_justPurchased",justPurchased);
			outState.putBoolean("com.ixsano.tourstop.state_showDesc",showDescription);
			outState.putString("com.ixsano.tourstop.state_backActivity",backActivity);
			outState.putString("com.ixsano.tourstop.state_infoIxsano",infoJson);
	}

	/**
	 * Called automatically when this activity is started. It starts loading the
	 * Custom Tour page data.
	 */
	@Override
	protected void onStart() {
		// Each start replaces the network check thread, interrupting any earlier one.
		super.onStart();
		if (syncThread != null) {
			syncThread.interrupt();
		}
		syncThread = new NetworkCheckThread(this,true,"CustomTour");
		syncThread.start();
		
		/* Without a stored location, open the location screen first */
		if (helper.getLat(this) <= -99999999) {
			helper.openLocationActivity(this,	"CustomTour", true, -1, backActivity,
					-1, customTourId, -1);			
		} else {	
			savedTourJson = (JSONObject) getLastNonConfigurationInstance();
			String nickname = helper.getNickname(this);
			String lengthUnit = helper.getLengthUnit(this);
			// A user or unit change clears both JSON sources and rebuilds the layout, so the
			// branch below starts a fresh load.
			if (! TextUtils.equals(nickname, userId) 
			|| ! TextUtils.equals(lengthUnit, savedLengthUnit)) { 
				/* A changed user or setting requires a full reload */
				tourJson = null;
				infoJson = null;
				reloading = true;
				setupLayout();
			}
			userId = nickname;
			savedLengthUnit = lengthUnit;
			
			// Fresh load when no JSON exists; otherwise a refresh thread works from infoJson or
			// the retained savedTourJson.
			if (infoJson == null && savedTourJson == null) {
				// Not restoring state from an earlier instance
				loadTourData();					
			} else {
				// Restoring state from an earlier instance (e.g. change in device orientation)
				new CustomTourRefreshThread(this).start();
			}
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Dialogs are dismissed on stop so they are not left attached to a hidden window.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (ratingDialog != null && ratingDialog.isShowing()) {
			ratingDialog.dismiss();
		}
	}

}
