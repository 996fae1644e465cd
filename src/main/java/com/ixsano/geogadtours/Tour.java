/*
 * Shows the detail screen for one tour: its image, title, price, rating, address and list of
 * stops, plus a play, preview, buy or login button set chosen from purchase and login state.
 * Callers start it through launch(), whose extras restoreState reads back in onCreate. onStart
 * then starts TourRefreshThread when tour JSON is already at hand, either as the infoIxsano string
 * or as an object kept across a configuration change, and otherwise starts TourLoadThread.
 * populateViews turns that JSON into tourJson, fills the layout that setUpViews inflated, starts
 * image downloads into the private "tpage" directory and flips the ViewAnimator to its second
 * child. Helper tasks, threads and listener classes call back into the package-private methods
 * here, and onDestroy cancels them and deletes the image directory.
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

public class Tour extends Activity {
	
	//Members
	String extraText = null;
	/**
	 * Whether the full description and the four address rows are expanded. It is kept in saved
	 * instance state and reapplied by populateViews through updateDescription.
	 */
	boolean showDescription = false;
	/**
	 * When true, launchPlayer starts the player once and finishes this screen. It is set only from
	 * launch extras or saved state.
	 */
	private boolean playNow = false;
	/**
	 * infoIxsano holds the tour details as a JSON string. populateViews parses it when nothing is
	 * retained, and it is passed on to the player and the map.
	 */
	String description = null, infoIxsano = null;
	private String locationId = null, backActivity = null,
		   tourLabel = null;
	/**
	 * All three ids stay -1 until restoreState reads them. The screen continues only when tourId
	 * ends up greater than 0.
	 */
	int tourId = -1, customTourId = -1, tourStopId = -1;
	/**
	 * The JSON currently shown. applyRatingSummary writes rating fields back into it, so a copy
	 * retained across a configuration change shows the new rating.
	 */
	JSONObject tourJson = null;
	/**
	 * When non-null, populateViews uses this object instead of parsing infoIxsano. It is set in
	 * onConfigurationChanged and from getLastNonConfigurationInstance in onStart.
	 */
	private JSONObject retainedTourJson = null;
	BackgroundTask backgroundTask;
	/**
	 * Kept so that onDestroy can cancel them.
	 */
	BackgroundTask imageTask, stopImageTask, ratingTask;
	/**
	 * Display scale read in onCreate; image sizes are multiplied by it, so at 1.5 a 100 pixel stop
	 * thumbnail is drawn at 150 pixels.
	 */
	private float scaledDensity = 1.0f;	
	String title = null;
	double price = -1.0;
	String currency = null, partId = null;
	/**
	 * These three flags pick the button set in populateViews and the freePurchase argument for the
	 * player. justPurchased is set in onActivityResult and survives in saved state.
	 */
	private boolean isFree = true, hasPurchased = false, justPurchased = false; 
	List resultList = null;
	private boolean showAds = false;
	/**
	 * The ads stay null until populateViews configures them. It configures them only while topAd
	 * is null, and onConfigurationChanged nulls all three so that the rebuilt layout gets fresh
	 * ones.
	 */
	AdView topAd = null, middleAd = null, bottomAd = null;
	final AppHelper helper = new AppHelper();
	/**
	 * Replaced on every onStart; the previous thread is interrupted first.
	 */
	private NetworkCheckThread configThread = null;
	Menu optionsMenu = null;
	String nickname = null, lengthUnit = null;
	/**
	 * Absolute path of the private "tpage" directory. It is set in populateViews only when the
	 * tour has an image URL. updateImage and applyStopImages build file paths from it.
	 */
	String tpageDirPath = null;
	/**
	 * Name of the cached stop sprite, built in populateViews from the stop ids.
	 */
	private String imageFileName = null;
	File tpageDir = null;

	//Views
	Button headerLeftButton = null;
	TextView headerLabel = null;
	ImageView tourImage = null;
	TextView authorText = null, titleText = null;
	ImageView formatIcon = null;
	TextView timeText = null, distanceText = null, priceText = null, descriptionText = null;
	ImageButton moreDescriptionButton = null;
	LinearLayout ratingBlock = null;
	RatingBar ratingBar = null;
	TextView ratingCountText = null;
	Button shareButton = null, favButton = null, mapButton = null,
		   previewButton = null, playButton = null, buyButton = null,
		   loginButton = null;
	TextView streetLabel = null, cityLabel = null, stateLabel = null, countryLabel = null,
			 streetText = null, cityText = null, stateText = null, countryText = null;
	View locationDivider = null;
	TableRow streetRow = null, cityRow = null, stateRow = null, countryRow = null;
	/**
	 * These row views are reassigned for every stop while the list is built, so after the loop
	 * they refer to the last row only.
	 */
	TextView stopTitleView = null, stopDistanceView = null, stopTimeView = null,
			 stopPriceView = null, spareText = null;
	ImageView stopFormatIcon = null;
	TextView stopAuthorView = null;
	/**
	 * One thumbnail view per stop, in the order of the Results array. applyStopImages fills them
	 * from slices of the sprite.
	 */
	ImageView[] stopImages = null;
	ImageView stopImage = null;
	ImageView stopPointer = null;
	LinearLayout stopList = null;
	
	//Other
	final Handler handler = new Handler();
	Thread loadThread = null;
	ViewAnimator switcher = null;
	AlertDialog loginDialog = null, ratingDialog = null;
	/**
	 * True while a reload is pending after the nickname or length unit changed.
	 * onRetainNonConfigurationInstance then returns null so the old JSON is not carried over, and
	 * populateViews sets it back to false.
	 */
	boolean reloading = false;
	final Runnable uiRunnable = new TourHideRunnable(this);
	
	com.google.ads.b topAdListener = new TourTopAdListener(this);
	
	com.google.ads.b middleAdListener = new TourBottomAdListener(this);
  
	com.google.ads.b bottomAdListener = new TourSideAdListener(this);

	/*
	 * 
	 * METHODS
	 * 
	 */
	ArrayList appendTrackingParams(ArrayList params){
		// Appends the ids as alternating key and value strings. With customTourId -1, tourId 12
		// and tourStopId -1, the list gains "ctid","-1","tid","12","tsid","-1". A null list comes
		// back as null, unchanged.
		if(params == null){
			params = null;
		}
		else{
			params.add("ctid");
			params.add(String.valueOf(customTourId));
			params.add("tid");
			params.add(String.valueOf(tourId));
			params.add("tsid");
			params.add(String.valueOf(tourStopId));
			// The locid pair is added only when a location id was supplied.
			if(locationId != null){
				params.add("locid");
				params.add(locationId);
			}
		}
		return params;	
	}
	private void launchPlayer()
	{
		//If we're set to play right away, launch the player once,
		//unless we don't have the Tour/Tour stop information to launch it with
		if (playNow && infoIxsano != null){
			// Cleared before launching so that a later onResume call does not start a second
			// player.
			playNow = false;
			boolean freePurchase = false;
			// The && binds before the ||, so the player gets freePurchase when the tour is free
			// and a nickname exists, or the tour is purchased, or it was just purchased.
			if (isFree && nickname != null || hasPurchased 
					|| justPurchased){
				freePurchase = true;
			}
			IxsanoMediaPlayer.startTourStopWithInfo(this, -1, 
					-1, tourId, -1,
					freePurchase, infoIxsano);
			//Leave this screen once the player has been launched
			finish();
		}
	}
	private void showRatingCount(int num){
		// A negative count hides the text, and 0 asks the user to be first to rate. For 1 the text
		// reads "(1 " plus the singular label plus ")"; for 5 it reads "(5 " plus the plural label
		// plus ")".
		if(num > -1){			
			if(num == 0){				
				ratingCountText.setText(getString(R.string.be_first_to_rate_label));		
			}
			else if(num == 1){
				ratingCountText.setText("(" + num
					+ " " + getString(R.string.rating_label) + ")");
			}
			else{
				ratingCountText.setText("(" + num
						+ " " + getString(R.string.ratings_label) + ")");	
			}
		}
		else{
			ratingCountText.setVisibility(View.GONE);
		}
	}
	public static void launch(Activity activity, int tourStopId, int customTourId, int tourId, String locationId,  boolean playNow, String backActive, String infoIxsano) {
		  // These extra keys must match the ones restoreState reads when no saved state exists.
		  Intent intent = new Intent(activity, Tour.class);
		  intent.putExtra("com.ixsano.tourstop.tsID", tourStopId);
		  intent.putExtra("com.ixsano.tourstop.ctID", customTourId);
		  intent.putExtra("com.ixsano.tourstop.tID", tourId);
		  intent.putExtra("com.ixsano.tourstop.locID", locationId);
		  intent.putExtra("com.ixsano.tourstop.playNow", playNow);
		  intent.putExtra("com.ixsano.tourstop.backActivity", backActive);
		  intent.putExtra("com.ixsano.tourstop.infoIxsano", infoIxsano);
		  activity.startActivity(intent);
	}	
	/**
	 * Null is ignored and an IOException on close is swallowed, so callers can use this in finally
	 * blocks without a second try.
	 */
	final void closeStream(Closeable closeable){
		try{
			if(closeable != null){
				closeable.close();
			}
		}catch(IOException ioe){
			//Eat this
		}
	}
	final void copyStream(InputStream input, OutputStream output)
		throws IOException{
		// Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed
		// here; the caller owns both.
		byte[] buffer = new byte[1024];
		int bytesRead = -1;
		while((bytesRead = input.read(buffer)) != -1){
			output.write(buffer, 0, bytesRead);
		}
	}
	private boolean restoreState(Bundle inState){
		boolean keepGoing = false;
		// Saved state wins over the intent extras and uses its own "state_" keys. Bundle.getInt
		// returns 0 for a missing key, so a saved bundle without a tour id fails the tourId > 0
		// check below.
		if(inState != null){
			tourStopId = inState.getInt("com.ixsano.tourstop.state_tsid");
			customTourId = inState.getInt("com.ixsano.tourstop.state_ctid");
			tourId = inState.getInt("com.ixsano.tourstop.state_tid");
			// onSaveInstanceState writes this key only when locationId is non-null, hence the
			// presence check.
			if(inState.containsKey("com.ixsano.tourstop.state_locID")){
				locationId = inState.getString("com.ixsano.tourstop.state_locID");
			}
			justPurchased = inState.getBoolean("com.ixsano.tourstop.state_justPurchased");
			// onSaveInstanceState writes no playNow key, so this reads false and a restored screen
			// does not auto-play.
			playNow = inState.getBoolean("com.ixsano.tourstop.state_playNow");
			showDescription = inState.getBoolean("com.ixsano.tourstop.state_showDesc");
			backActivity = inState.getString("com.ixsano.tourstop.state_backActivity");
			infoIxsano = inState.getString("com.ixsano.tourstop.state_infoIxsano");
		}
		else{		
			final Bundle extras = getIntent().getExtras();
		
			if(extras != null){			
				// Each missing extra falls back to -1, null or false.
				tourStopId = extras.containsKey("com.ixsano.tourstop.tsID") ? extras.getInt("com.ixsano.tourstop.tsID") : -1;
				customTourId = extras.containsKey("com.ixsano.tourstop.ctID") ? extras.getInt("com.ixsano.tourstop.ctID") : -1;
				tourId = extras.containsKey("com.ixsano.tourstop.tID") ? extras.getInt("com.ixsano.tourstop.tID") : -1;
				locationId = extras.containsKey("com.ixsano.tourstop.locID") ? extras.getString("com.ixsano.tourstop.locID") : null;
				playNow = extras.containsKey("com.ixsano.tourstop.playNow") ? extras.getBoolean("com.ixsano.tourstop.playNow") : false;
				backActivity = extras.containsKey("com.ixsano.tourstop.backActivity") ? extras.getString("com.ixsano.tourstop.backActivity") : null;
				infoIxsano = extras.containsKey("com.ixsano.tourstop.infoIxsano") ? extras.getString("com.ixsano.tourstop.infoIxsano") : null;
			}
		}
		// Only a positive tour id lets onCreate continue; otherwise it opens the Error screen.
		if(tourId > 0){		
			keepGoing = true;
		}
		return keepGoing;
	}
	private void setUpViews(){
		// Inflating a fresh layout leaves every view field pointing at the old layout until
		// populateViews looks the views up again. This runs from onCreate, onConfigurationChanged
		// and the reload path in onStart.
		setContentView(R.layout.tourstop);
		headerLeftButton = (Button)findViewById(R.id.header_left_button);
		headerLeftButton.setVisibility(View.VISIBLE);
		if(backActivity != null){
			// The back button shows the caller-supplied label when one was passed.
			headerLeftButton.setText(backActivity);
		}
		headerLeftButton.setOnClickListener(new TourBackClickListener(this));
		headerLabel = (TextView)findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(getString(R.string.tour_label));
		Button rightButton = (Button)findViewById(R.id.header_right_button);
		rightButton.setVisibility(View.INVISIBLE);
		switcher = (ViewAnimator)findViewById(R.id.switcher_menu);
		// The switcher starts on its first child; populateViews moves it to the second.
		switcher.setAnimateFirstView(true);
	}
	void sendRating(float rating){
		// The float rating is truncated to an int, so 3.5 stars is sent as 3. The task is stored
		// so that onDestroy can cancel it.
		ratingTask = new SendRatingTask(this).execute((int)rating);
		helper.showToast(this, R.string.sending_message);
	}
	void applyRatingSummary(String infoSummary){
		// Expects a summary such as "AvgRating:4.5;NumRating:12". Splitting on ";" and taking the
		// text after each ":" gives an average of 4.5 and a count of 12. If either marker is
		// missing, or any target view is null because the rating block was hidden, nothing
		// changes.
		if((ratingBlock != null) && (ratingBar != null)
			&& (ratingCountText != null) && (infoSummary != null)
			&& (infoSummary.length() >= 1)
			&& (infoSummary.indexOf("AvgRating:")) >= 0
			&& (infoSummary.indexOf(";NumRating:")) >= 0){
			//Refresh the rating bar, and the count
			String[] firstSplit = infoSummary.split(";");
			// A non-numeric average throws NumberFormatException, which is not caught here.
			float avgRating = new Float(firstSplit[0].substring(firstSplit[0].indexOf(":") + 1));
			String numRatingsStr = firstSplit[1].substring(firstSplit[1].indexOf(":") + 1);
			int numRatings = -1;
			// An empty count such as "NumRating:" leaves -1, which makes showRatingCount hide the
			// count text.
			if(numRatingsStr != null && numRatingsStr.length() > 0) {
				numRatings = new Integer(numRatingsStr);
			}
			try{
				// Storing AlreadyRated in the JSON makes a later populateViews from retained JSON
				// lock the bar instead of attaching the rating listener again.
				tourJson.put("Rating", avgRating);
				tourJson.put("NumRatings", numRatings);
				tourJson.put("AlreadyRated", true);
			}
			catch(JSONException e){
				//Continue
			}
			// The bar becomes indicator-only so the user cannot rate twice on this screen.
			if(avgRating > -1){
				ratingBar.setIsIndicator(true);
				showRatingCount(numRatings);
				ratingBar.setRating(avgRating);
			}
		}
	}
	private void showNetworkError(){
		// Opens the network error screen and closes this one.
		helper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
		finish();
	}
	final void updateImage(String imageFile){
		// Reads the cached file from tpageDirPath. Files of 10 bytes or less are treated as
		// absent. A 200x120 image at density 1.5 is shown at 300x180. Any exception is reported
		// through showError rather than thrown.
		if(imageFile != null){
			Bitmap imageBitmap = null;
			try{
				File tmpDir = new File(tpageDirPath, imageFile);
				if(tmpDir.exists() && tmpDir.length() > 10){
					imageBitmap = BitmapFactory.decodeFile(tpageDirPath
							+ "/" + imageFile);
				}
				if(imageBitmap != null){
					//Scale the bitmap by the screen density
					Matrix matrix = new Matrix();
					matrix.postScale(scaledDensity, scaledDensity);
					Bitmap scaledBitmap = 
							Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(),
									imageBitmap.getHeight(), matrix, true);
					tourImage.setImageBitmap(scaledBitmap);
				}
			}catch(Exception e){
				showError("Exception in Tour.updateImage: File is " + imageFile
						+ "Message is " + e.getMessage());	
			}		
			// Asks for a new layout pass so the view adopts the new bitmap size.
			tourImage.requestLayout();			
		}		
	}
	private void showNoContentError(){
		// Unlike showNetworkError, this does not call finish.
		helper.goToActivity(this, "com.ixsano.geogadtours.NoContentError");
	}
	final void showError(String entry){
		if(entry != null){	
			// A null entry is ignored; anything else goes to reportError with a fixed prefix.
			AppHelper helper = new AppHelper();
			helper.reportError(this,"Problem in Android.Tour: Error is " + entry);
		}		
	}
	
	final void populateViews(){		
		 // The JSON comes first from the retained object, then from an existing tourJson, then
		 // from parsing infoIxsano. Having no string and no retained object, or a string that
		 // fails to parse, leads to the network error screen. The method needs the layout from
		 // setUpViews, because every view here is looked up with findViewById.
		 if(retainedTourJson == null){
			if(infoIxsano == null){
				showNetworkError();
				return;
			}
			if (tourJson == null){
				//Manually create the Tour Details JSON Object from the layer info
				try{
			  		tourJson = new JSONObject(infoIxsano);  
			  		
			  	}catch(Exception e){
			  		showNetworkError();
			  		return;
				}
		  	}
		}
		else{
			tourJson = retainedTourJson;
		}
    	// isNull is true both for a missing TourID and for an explicit JSON null.
    	if(tourJson.isNull("TourID")){
    		//Error substitution
			showNoContentError();
			return;
    	}
		// ShowAds, Free and HasPurchased all default to true when absent.
		showAds = tourJson.optBoolean("ShowAds", true);
		int numResults = -1;
		isFree = tourJson.optBoolean("Free", true);
		hasPurchased = tourJson.optBoolean("HasPurchased", true);
		// Called only after Free and HasPurchased are read, so that freePurchase reflects this
		// tour. If it finishes the activity, the rest of this method still runs.
		launchPlayer();
    	title = tourJson.optString("Title", null);
		price = tourJson.optDouble("Price", 0.0);
		currency = tourJson.optString("Currency", null);
    	partId = tourJson.optString("PartID", null);
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(tourJson.optString("Title", " "));
		tourImage = (ImageView)findViewById(R.id.image);
		String imageUrl = tourJson.optString("ImageURL", null);
		if(imageUrl == null){
			//Set the image to blank
			tourImage.setVisibility(View.GONE);
		}
		else{
			if("tpage" != null){
				//First save it locally.  If there's a version saved locally
				//already, use that.
				tpageDir = getDir("tpage",MODE_PRIVATE);
				tpageDirPath = tpageDir.getAbsolutePath();
			}
			// The cached image is named per tour, so tour 42 uses "TourLarge_42.jpg". A cached
			// copy is shown at once; otherwise the download task receives the URL and the file
			// name.
			String imageFile = "TourLarge_" + tourId + ".jpg";
			if(helper.containsFileInDir(this, "tpage", imageFile)){
				//The image is already stored.  Display it
				updateImage(imageFile);
			}
			else{
				String[] imageInfo = new String[]{imageUrl, imageFile};
				imageTask = new DownloadTourStopTask(this).execute(imageInfo);
			}
		}
		buyButton = (Button)findViewById(R.id.buy_button);
		previewButton = (Button)findViewById(R.id.preview_button);
		playButton = (Button)findViewById(R.id.play_button);
		loginButton = (Button)findViewById(R.id.login_button);
		loginButton.setText(R.string.login_t_button_text);
		// A free tour with a nickname, or a purchased one, shows only Play. A free tour without a
		// nickname shows Preview and Login. Any other case is a paid, unpurchased tour and shows
		// Preview and Buy.
		if((isFree && nickname != null)
				|| hasPurchased
				|| justPurchased){
			//Play button
			previewButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setOnClickListener(new TourReloadClickListener(this));
		}
		else if((isFree && nickname == null)){
			//Preview and login
			buyButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			previewButton.setVisibility(View.VISIBLE);
			previewButton.setOnClickListener(new TourReloadClickListener2(this));
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setOnClickListener(new LoginClickListener(this));
		}
		else{
			//Preview and Buy
			loginButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			previewButton.setVisibility(View.VISIBLE);
			previewButton.setOnClickListener(new TourRetryClickListener2(this));
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(new TourBuyClickListener(this));	
		}
		String authorName = tourJson.optString("Author", null);
		
		authorText = (TextView)findViewById(R.id.author);
		if(authorName != null)
		{			
			authorText.setText(authorName);
		}		
		
		formatIcon = (ImageView)findViewById(R.id.format);
		// Audio, Video and Mixed are matched case-insensitively to their icons; any other value or
		// no value hides the icon.
		String formatStr = tourJson.optString("Format", null);
		if(formatStr != null){
			if(formatStr.equalsIgnoreCase("Audio")){
				formatIcon.setImageResource(R.drawable.tour_type_audio_blue);
			}
			else if(formatStr.equalsIgnoreCase("Video")){
				formatIcon.setImageResource(R.drawable.tour_type_video_blue);
			}
			else if(formatStr.equalsIgnoreCase("Mixed")){
				formatIcon.setImageResource(R.drawable.tour_type_both_blue);
			}
			else{
				formatIcon.setVisibility(View.GONE);
			}
		}
		else{
			formatIcon.setVisibility(View.GONE);
		}
		
		String distance = tourJson.optString("Distance", null);
		distanceText = (TextView)findViewById(R.id.distance);
		if(distance != null){
			distanceText.setText(distance);		
		}		
		String time = tourJson.optString("Time", null);
		timeText = (TextView)findViewById(R.id.time);
		if(time != null){
			timeText.setText(time);
		}
		priceText = (TextView)findViewById(R.id.price);
		// A free tour shows the free label. Otherwise a positive price is shown with two decimals
		// and a "$" prefix only for USD, so 2.5 USD becomes "$2.50" and 2.5 EUR becomes "2.50". A
		// zero or missing price hides the text.
		if(isFree){
			priceText.setText(getString(R.string.free_label));
			priceText.setVisibility(View.VISIBLE);
		}
		else{
			if(price > 0.0){
				String currStr = "USD".equals(currency) ? "$" : "";
				priceText.setText(currStr + new DecimalFormat("0.00").format(price));
				priceText.setVisibility(View.VISIBLE);
			}
			else{
				priceText.setVisibility(View.GONE);
			}
		}
		
		// Looked up here so that updateDescription can show or hide the address block.
		locationDivider = findViewById(R.id.divloc);
		streetRow = (TableRow)findViewById(R.id.streetblock);
		cityRow = (TableRow)findViewById(R.id.cityblock);
		stateRow = (TableRow)findViewById(R.id.stateblock);
		countryRow = (TableRow)findViewById(R.id.countryblock);		
		description = tourJson.optString("Descr", null);
		descriptionText = (TextView)findViewById(R.id.description);
		// A description longer than 150 characters starts out cut to its first 90 characters plus
		// "...". Shorter ones are shown in full.
		if(description != null && description.length() > 150)
		{
			//Jump through hoops to add ellipsis
			descriptionText.setText(description.substring(0, 90) + "...");
		}
		else{
			descriptionText.setText(description);
		}
		moreDescriptionButton = (ImageButton)findViewById(R.id.more_description);
		moreDescriptionButton.setVisibility(View.VISIBLE);
		moreDescriptionButton.setOnClickListener(new TourToggleClickListener(this));		
		// Re-expands after a rebuild when the saved state had the description open.
		if(showDescription){
			updateDescription();
		}
		// A missing Rating gives -1 and hides the whole block. ratingBar and ratingCountText then
		// stay null, which applyRatingSummary checks for.
		Double rating = tourJson.optDouble("Rating", -1.0);		
		int ratingCount = tourJson.optInt("NumRatings", -1);
		ratingBlock = (LinearLayout)findViewById(R.id.ratingblock);
		if(rating > -1){
			ratingBar = (RatingBar)findViewById(R.id.ratingbar);
			ratingBar.setRating(new Float(rating));
			boolean alreadyRated = tourJson.optBoolean("AlreadyRated", false);
			ratingCountText = (TextView)findViewById(R.id.ratingCount);
			showRatingCount(ratingCount);
			// Already rated means indicator-only; otherwise the listener lets the user pick a
			// rating.
			if(alreadyRated){
				ratingBar.setIsIndicator(true);
			}
			else{
				ratingBar.setOnRatingBarChangeListener(new TourRatingListener(this));
			}
		}
		else{
			ratingBlock.setVisibility(View.GONE);
		}
		//Set up listeners for the buttons
		shareButton = (Button)findViewById(R.id.share_button);
		shareButton.setOnClickListener(new TourSendClickListener(this));
		favButton = (Button)findViewById(R.id.fav_button);
		favButton.setOnClickListener(new TourFavoriteClickListener(this));
		mapButton = (Button)findViewById(R.id.map_button);
		mapButton.setOnClickListener(new TourRetryClickListener(this));
		//Location Information
		String streetStr = tourJson.optString("Street", null);
		streetLabel = (TextView)findViewById(R.id.street_label);
		streetText = (TextView)findViewById(R.id.street);
		if(streetStr != null){
			streetText.setText(streetStr);
		}
		else{
			streetLabel.setVisibility(View.GONE);
			streetText.setVisibility(View.GONE);
		}
		String cityStr = tourJson.optString("City", null);
		cityLabel = (TextView)findViewById(R.id.city_label);
		cityText = (TextView)findViewById(R.id.city);
		if(cityStr != null){
			cityText.setText(cityStr);
		}
		else{
			cityLabel.setVisibility(View.GONE);
			cityText.setVisibility(View.GONE);
		}
		String stateStr = tourJson.optString("State", null);
		stateLabel = (TextView)findViewById(R.id.state_label);
		stateText = (TextView)findViewById(R.id.state);
		if(stateStr != null){
			stateText.setText(stateStr);
		}
		else{
			stateLabel.setVisibility(View.GONE);
			stateText.setVisibility(View.GONE);
		}
		String countryStr = tourJson.optString("Country", null);
		countryLabel = (TextView)findViewById(R.id.country_label);
		countryText = (TextView)findViewById(R.id.country);
		if(countryStr != null){
			countryText.setText(countryStr);
		}
		else{
			countryLabel.setVisibility(View.GONE);
			countryText.setVisibility(View.GONE);
		}
		try{
			//Get and read the tourstop list
			JSONArray results = tourJson.getJSONArray("Results");	
			if(results != null){		
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout tourStopBlock = 
						(LinearLayout)findViewById(R.id.tourstop_block);
				tourStopBlock.setVisibility(View.VISIBLE);
				// A stopList from an earlier pass has its rows removed before the current layout's
				// list is looked up, so rows are not duplicated in the old view.
				if(stopList == null){
					stopList = (LinearLayout)findViewById(R.id.list);			
				}
				else{
					stopList.removeAllViews();
					stopList = (LinearLayout)findViewById(R.id.list);	
				}
				numResults = results.length();
				// One thumbnail slot per stop; applyStopImages relies on this length when slicing
				// the sprite.
				stopImages = new ImageView[numResults];
				IxsanoConstants gcons = new IxsanoConstants();
				String spriteUrl = gcons.string2FromJNI("spritePhotosURL") + "?type=ts";
				imageFileName = "TourStop";
				String idList = "";
				// Each stop adds a white divider and then its row to the list.
				for(int i = 0; i < numResults; i++){
					JSONObject result = results.getJSONObject(i);
					LinearLayout divlin = (LinearLayout)inflater.inflate(
							R.layout.divwhite, null);
					divlin.setPadding(0,1,0,1);
					stopList.addView(divlin);
					RelativeLayout tourstopItem = (RelativeLayout)inflater.inflate(
							R.layout.list_item_tourstop, null);
					//Associate the fields
					stopImage =
						(ImageView)tourstopItem.findViewById(R.id.tourstop_image);
					stopPointer = 
						(ImageView)tourstopItem.findViewById(R.id.pointer);
					stopTitleView = 
						(TextView)tourstopItem.findViewById(R.id.title);
					stopTimeView = 
						(TextView)tourstopItem.findViewById(R.id.time);
					stopDistanceView = 
							(TextView)tourstopItem.findViewById(R.id.distance);
					stopPriceView = 
						(TextView)tourstopItem.findViewById(R.id.price);
					stopFormatIcon = 
						(ImageView)tourstopItem.findViewById(R.id.format);
					stopAuthorView = 
						(TextView)tourstopItem.findViewById(R.id.author);
					// The first 20 stops get numbered pointer images 1 to 20. From the 21st stop
					// on, the pointer keeps whatever the row layout defines.
					switch(i){
					case(0):
						stopPointer.setImageResource(R.drawable.circle1);
					break;
					case(1):
						stopPointer.setImageResource(R.drawable.circle2);
					break;
					case(2):
						stopPointer.setImageResource(R.drawable.circle3);
					break;
					case(3):
						stopPointer.setImageResource(R.drawable.circle4);
					break;
					case(4):
						stopPointer.setImageResource(R.drawable.circle5);
					break;
					case(5):
						stopPointer.setImageResource(R.drawable.circle6);
					break;
					case(6):
						stopPointer.setImageResource(R.drawable.circle7);
					break;
					case(7):
						stopPointer.setImageResource(R.drawable.circle8);
					break;
					case(8):
						stopPointer.setImageResource(R.drawable.circle9);
					break;
					case(9):
						stopPointer.setImageResource(R.drawable.circle10);
					break;
					case(10):
						stopPointer.setImageResource(R.drawable.circle11);
					break;
					case(11):
						stopPointer.setImageResource(R.drawable.circle12);
					break;
					case(12):
						stopPointer.setImageResource(R.drawable.circle13);
					break;
					case(13):
						stopPointer.setImageResource(R.drawable.circle14);
					break;
					case(14):
						stopPointer.setImageResource(R.drawable.circle15);
					break;
					case(15):
						stopPointer.setImageResource(R.drawable.circle16);
					break;
					case(16):
						stopPointer.setImageResource(R.drawable.circle17);
					break;
					case(17):
						stopPointer.setImageResource(R.drawable.circle18);
					break;
					case(18):
						stopPointer.setImageResource(R.drawable.circle19);
					break;
					case(19):
						stopPointer.setImageResource(R.drawable.circle20);
					break;
					default:
					break;
					}
					// Placeholder until the sprite is applied.
					stopImage.setImageResource(R.drawable.blankscreen100);
					stopImages[i] = stopImage;
					
					// Ids are joined in list order, so stops 5, 9 and 14 give "5,9,14". A stop
					// without TourStopID contributes -1.
					int msId = result.optInt("TourStopID", -1);
					
					if(idList.length() > 0){
						idList += "," + msId;
					}
					else{
						idList = "" + msId;
					}
					
					// The row carries its stop id as a string tag.
					tourstopItem.setTag("" + msId);
					
					String title = result.optString("Title", null);
					if(title != null)
					{
						stopTitleView.setText(title);
					}								
					String stopTime = result.optString("Time", null);
					if(stopTime != null)
					{
						stopTimeView.setText((stopTime));
					}										
					String stopDistance = result.optString("Distance", null);
					if(stopDistance != null)
					{
						stopDistanceView.setText(stopDistance);
					}									
					String format = result.optString("Format", null);
					if(format != null){
						if(format.equalsIgnoreCase("Audio")){
							stopFormatIcon.setImageResource(R.drawable.tour_type_audio_blue);
						}
						else if(format.equalsIgnoreCase("Video")){
							stopFormatIcon.setImageResource(R.drawable.tour_type_video_blue);
						}
						else if(format.equalsIgnoreCase("Mixed")){
							stopFormatIcon.setImageResource(R.drawable.tour_type_both_blue);
						}
						else{
							stopFormatIcon.setVisibility(View.GONE);
						}
					}
					else{
						stopFormatIcon.setVisibility(View.GONE);
					}					
					String author = result.optString("Author", null);
					if(author != null)
					{
						stopAuthorView.setText(author);
					}					
					// This local price shadows the tour price field. A stop's Free defaults to
					// false, unlike the tour's Free, which defaults to true.
					double price = result.optDouble("Price", 0.0);
					String priceUnit = result.optString("PriceUnit", null);
					boolean free = result.optBoolean("Free", false);
					if(free){
						stopPriceView.setText(getString(R.string.free_label));
						stopPriceView.setVisibility(View.VISIBLE);
					}
					else{
						// Same price rule as the tour: two decimals, "$" only for USD, and hidden
						// when the price is zero or missing.
						if(price > 0.0){
							String currStr = "USD".equals(priceUnit) ? "$" : "";
							stopPriceView.setText(currStr + new DecimalFormat("0.00").format(price));
							stopPriceView.setVisibility(View.VISIBLE);
						}
						else{
							stopPriceView.setVisibility(View.GONE);
						}
					}			
					tourstopItem.setOnClickListener(new TourStopClickListener(this));		
					stopList.addView(tourstopItem);	
				}		
				stopList.setVisibility(View.VISIBLE);
				// For stops 5, 9 and 14 the request adds "&ids=5,9,14" and the cache file becomes
				// "TourStop_5_9_14.jpg". An empty Results array gives "&ids=" and "TourStop_.jpg".
				String tourstopImageUrl = spriteUrl + "&ids=" + idList;
				imageFileName += "_" + idList.replace(",", "_") + ".jpg";
				// A cached sprite is sliced at once; otherwise the task downloads it to
				// imageFileName.
				if(helper.containsFileInDir(this, "tpage", imageFileName)){
					applyStopImages();
				}
				else{
					String[] imageInfo = new String[]{tourstopImageUrl,
						imageFileName};
					stopImageTask = 
						new TourStopImageTask(this).execute(imageInfo);
				}
			}					
		}
		catch(Exception e){
			//Ignored; the tour stop list is left as far as it got
		}
		// Ads are configured once per layout; onConfigurationChanged nulls topAd so that the
		// rebuilt layout is configured again.
		if (showAds && (topAd == null)){
			String pageLabel =
				helper.getSearch(this);
			if(TextUtils.isEmpty(pageLabel)){
				pageLabel = tourJson.optString("Title", null);
			}
			// The same tag, for example "Tour_TID_42", goes to all three ad slots, which differ
			// only in position name, number and the last flag.
			String tagStr = new String("Tour_TID_" + tourId);
			topAd = (AdView)findViewById(R.id.topad);
			topAd.configure(this, R.id.topaltad,
					tagStr, null, "TOP", 7, false,
					true);
			topAd.setAdListener(topAdListener);
			middleAd = (AdView)findViewById(R.id.middlead);
			middleAd.configure(this, R.id.middlealtad,
					tagStr, null,
					"MIDDLE", 8, false,
					false);
			middleAd.setAdListener(middleAdListener);
			bottomAd = (AdView)findViewById(R.id.bottomad);
			bottomAd.configure(this, R.id.bottomaltad,
					tagStr, null,
					"BOTTOM", 9, false,
					false);
			bottomAd.setAdListener(bottomAdListener);
		}
		reloading = false;
		// Moves off the first child only once, so repeated calls do not cycle the animator.
		if(switcher.getDisplayedChild() < 1){
			switcher.showNext();
		}
	}
	final void applyStopImages(){
		 // Works only after populateViews has built stopImages and the sprite file exists in
		 // "tpage".
		 if((stopImages != null)
			&& (helper.containsFileInDir(this, "tpage", imageFileName))){
			try{
				File tmpDir = new File(tpageDirPath, imageFileName);
				// The sprite is a vertical stack of 100 by 100 pixel slices, one per stop in
				// Results order. Nothing is applied unless it is at least 100 times the stop count
				// tall, so 3 stops need 300 pixels.
				if(tmpDir.exists() && tmpDir.length() > 10){
					Bitmap bitmap = BitmapFactory.decodeFile(tpageDirPath
							+ "/" + imageFileName);
					int numImages = stopImages.length;
					//The sprite holds one 100 pixel high image per tour stop
					if(bitmap.getHeight() >= (100 * numImages)){
						for(int i = 0; i < numImages; i++){
							int offset = i * 100;
							int height = 100;
							// Only the first slice is shifted: it starts at row 1 and is 99 pixels
							// tall, while slice 2 starts at row 200 with a full 100.
							if(offset < 1){
								offset = 1;
								height = 99;
							}
							Bitmap portionedBitmap = 
								Bitmap.createBitmap(bitmap, 0, offset, 100, height);
							// Each slice is scaled to a square of 100 times the density, so 200 by
							// 200 at density 2.
							Bitmap finalBitmap = Bitmap.createScaledBitmap(portionedBitmap, 
									(int)(100*scaledDensity),
									(int)(100*scaledDensity), false);
							stopImages[i].setImageBitmap(finalBitmap);
						}
					}
				}
			}catch(Exception e){
				// This also catches a null from decodeFile, which makes getHeight throw; the
				// failure is reported and the placeholders stay.
				showError("Exception in Tour: File is " + imageFileName
							+ "Message is " + e.getMessage());	
			}					
		}
	}
    final void showLongError(){
    	helper.showLongToast(this, R.string.problem_sending_message);
    }
	final void updateDescription(){
		// Expanding shows the full text and the divider plus all four address rows.
		if(showDescription){
			descriptionText.setText(description);
			moreDescriptionButton.
				setImageResource(R.drawable.expander_maximized);
			locationDivider.setVisibility(View.VISIBLE);
			streetRow.setVisibility(View.VISIBLE);
			cityRow.setVisibility(View.VISIBLE);
			stateRow.setVisibility(View.VISIBLE);
			countryRow.setVisibility(View.VISIBLE);
		}
		else{
			// Collapsing cuts to 90 characters plus "..." whenever the shown text is longer than
			// 90. A 120-character description therefore shows in full at first but becomes 93
			// characters after a collapse.
			if(descriptionText.getText().length() > 90){
				descriptionText.setText(description.substring(0, 90) 
						+ "...");
			}
			moreDescriptionButton.setImageResource(R.drawable.expander_minimized);
			locationDivider.setVisibility(View.GONE);
			streetRow.setVisibility(View.GONE);
			cityRow.setVisibility(View.GONE);
			stateRow.setVisibility(View.GONE);
			countryRow.setVisibility(View.GONE);
		}
	}
	final void showFavesReceived(){	
		helper.showToast(this, R.string.faves_received_message);
		// After a successful favorite, later taps go to TourFavoriteStatusListener instead.
		favButton.setOnClickListener(new TourFavoriteStatusListener(this));
	}
	final void showFavoriteProblem(){	
		helper.showLongToast(this, R.string.problem_favoriting_message);
	}
	final void startPlayer(){
		boolean freePurchase = false;
		// Same freePurchase rule as launchPlayer, but this neither checks playNow nor closes the
		// screen.
		if (isFree && nickname != null || hasPurchased 
				|| justPurchased){
			freePurchase = true;
		}
		IxsanoMediaPlayer.startTourStopWithInfo(this, -1, 
    			-1, tourId, -1,
    			freePurchase, infoIxsano);
	}
	final void openMap(){	
		Mapper.launchSimple(this, -1, -1, tourId, 
			getString(R.string.tour_label),infoIxsano);	
	}	
	private void startFetchThread(){
		//Create a thread that will retrieve the tour
	  	//list as JSON
		loadThread = new TourLoadThread(this);
	    // Kept in loadThread so that onDestroy can interrupt it.
	    loadThread.start();
	}
	public void showRatingDialog(float newRating){   
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(true);
	    builder.setIcon(R.drawable.rate);
	    builder.setTitle(getString(R.string.send_rating_text));
	    builder.setPositiveButton(getString(R.string.location_dialog_positive), 
	    		new RatingConfirmListener(this,newRating));
	    builder.setNegativeButton(getString(R.string.cancel_button_text),
	    		new TourCancelDialogListener(this));	    
	    // The dialog is kept so that onConfigurationChanged and onStop can dismiss it. The chosen
	    // rating reaches RatingConfirmListener.
	    ratingDialog = builder.show();
	    ratingDialog.setCanceledOnTouchOutside(true);
	    ratingDialog.setCancelable(true);    
	}
	public void showLoginDialog(String message){	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(true);
	    builder.setIcon(R.drawable.login);
	    builder.setTitle(message);
	    builder.setPositiveButton(getString(R.string.menu_item_login_label),
	    		new TourLoginDialogListener(this));
	    builder.setNegativeButton(getString(R.string.cancel_button_text),
	    		new TourDialogCancelListener(this));	    
	    // Kept for the same dismissal in onConfigurationChanged and onStop.
	    loginDialog = builder.show();
	    loginDialog.setCanceledOnTouchOutside(true);
	    loginDialog.setCancelable(true);
	}
	
    /* 
     * 
     * OVERRIDES 
     * 
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK counts. The returned ProductID is compared
		// case-insensitively with the tour's PartID, and a match enables Play at the next
		// populateViews.
		if(resultCode == RESULT_OK && requestCode == 1){		
			String prodId = data.getStringExtra("ProductID");
			if(prodId != null && prodId.equalsIgnoreCase(partId)){
					justPurchased = true;
			}
		}
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	//Drop the ads so the layout can be rebuilt
    	retainedTourJson = tourJson;
    	if(topAd != null){
    		topAd.hideAds();
    	}
    	if(middleAd != null){
    		middleAd.hideAds();
    	}
    	if(bottomAd != null){
    		bottomAd.hideAds();
    	}
    	// Nulling the ads lets populateViews configure the ad views of the new layout.
    	topAd = null;
    	middleAd = null;
    	bottomAd = null;
    	// Open dialogs are dismissed because setUpViews replaces the content they were shown over.
    	if(loginDialog != null && loginDialog.isShowing()){
   		 loginDialog.dismiss();
	   	}
    	if(ratingDialog != null && ratingDialog.isShowing()){
      		 ratingDialog.dismiss();
   	   	}
    	setUpViews();
    	// TourPostThread starts only after the new layout exists.
    	new TourPostThread(this).start();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {         
		super.onCreate(savedInstanceState);
		tourLabel = getString(R.string.tour_label);
		// These values are captured so that onStart and onResume can detect a login or unit change
		// and reload.
		nickname = helper.getNickname(this);
		lengthUnit = helper.getLengthUnit(this);
		
		// Without a positive tour id the screen shows the Error activity and closes.
		if(!restoreState(savedInstanceState)){
			//We didn't have enough information to actually
			//start the rest of the tour
			helper.goToActivity(this, "com.ixsano.geogadtours.Error");
			finish();
		}
		else{	
			//Grab screen detail information.  This will permit the
			//images to be optimized to a scale permitted by the screen
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Must be read before any image is drawn, because updateImage and applyStopImages
			// scale by it.
			this.scaledDensity = metrics.scaledDensity;					    	
			setUpViews();		  
		}
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	  helper.updateLoginMenu(this, menu);
    	  // Kept so that onMenuItemSelected can pass the menu to the helper.
    	  optionsMenu = menu;
    	  return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onDestroy(){	
		super.onDestroy();
		//Clean up tasks and threads
		if(imageTask != null){			
			imageTask.cancel(true);
		}
		if(stopImageTask != null){  				
			stopImageTask.cancel(true);
		}
		// The rating task is cancelled only when its status is not RUNNING.
		if(ratingTask != null && ratingTask.getStatus() != TaskStatus.RUNNING){
			ratingTask.cancel(true);
		}
		if(backgroundTask != null){
   		 	backgroundTask.cancel(true);
	    } 
		// Both threads are interrupted only while alive.
		if(configThread != null && configThread.isAlive()){  		
			configThread.interrupt();
		}
		if(loadThread != null && loadThread.isAlive()){  		
			loadThread.interrupt();
		}
		//Clean up ads
		if(topAd != null){
			topAd.destroy();
		}
		if(middleAd != null){
			middleAd.destroy();
		}
		if(bottomAd != null){
			bottomAd.destroy();
		}
   		//Make sure the temporary directory is removed
		helper.deleteDir(this, "tpage");
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		helper.handleMenuItem(this,optionsMenu, item);
			return super.onMenuItemSelected(featureId,item);
	}
	   
	@Override
	public void onPause(){
		super.onPause();
		// Ads are hidden while paused and started again in onResume.
		if(topAd != null){
			topAd.hideAds();
		}
		if(middleAd != null){
			middleAd.hideAds();
		}
		if(bottomAd != null){
			bottomAd.hideAds();
		}	
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);			
	}
	
    @Override
	protected void onResume(){
		super.onResume();
		
    	String newNickname = helper.getNickname(this);
    	String newLengthUnit = helper.getLengthUnit(this);
    	// A nickname or length unit that changed since last recorded reruns onStart, which
    	// rebuilds the screen. Otherwise the ads restart and a pending playNow may launch the
    	// player.
    	if(!(TextUtils.equals(newNickname, nickname))
    			|| !(TextUtils.equals(newLengthUnit, lengthUnit))){
    		onStart();
    	}
    	else{
			if(topAd != null){
				topAd.startAds();
			}
			if(middleAd != null){
				middleAd.startAds();
			}
			if(bottomAd != null){
				bottomAd.startAds();
			}
			launchPlayer();
    	}
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
      // While a reload is pending, nothing is retained, so onStart does not pick up JSON fetched
      // under the old nickname or unit.
      if(!reloading){
    	  return tourJson;
      }
      else{
    	  return null;
      }
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These keys mirror the "state_" keys read in restoreState.
    	outState.putInt("com.ixsano.tourstop.state_tsid", tourStopId);
    	outState.putInt("com.ixsano.tourstop.state_ctid", customTourId);
    	outState.putInt("com.ixsano.tourstop.state_tid", tourId);
    	if(locationId != null){		
    		outState.putString("com.ixsano.tourstop.state_locID", locationId);
    	}
    	outState.putBoolean("com.ixsano.tourstop.state_justPurchased", justPurchased);
        outState.putBoolean("com.ixsano.tourstop.state_showDesc", showDescription);
        outState.putString("com.ixsano.tourstop.state_backActivity", backActivity);
    	outState.putString("com.ixsano.tourstop.state_infoIxsano", infoIxsano);
      }

	@Override
	protected void onStart(){
			super.onStart();
			// A previous network check thread is interrupted before a new one replaces it.
			if(configThread != null){
				configThread.interrupt();
			}
			configThread = new NetworkCheckThread(this, true, "Tour");
			configThread.start();
			//Without a known location, send the user to the location screen first
			if(helper.getLat(this) <= -99999999){
				helper.openLocationActivity(this, "Tour", true, -1, backActivity, -1, -1, tourId);
			}
			else{
				//Check if there's already an object we
				//can use
				retainedTourJson = 
						(JSONObject)getLastNonConfigurationInstance();
				String newNickname = helper.getNickname(this);
		    	String newLengthUnit = helper.getLengthUnit(this);

		    	// Compared with the values captured in onCreate or the previous onStart.
		    	if(!(TextUtils.equals(newNickname, nickname))
		    			|| !(TextUtils.equals(newLengthUnit, lengthUnit))){
		    		//We may have fetched this in a different state
		    		tourJson = null;
		    		infoIxsano = null;
		    		reloading = true;
		    		setUpViews();
		    	}
		    	nickname = newNickname;
		    	lengthUnit = newLengthUnit;
						// A string or a retained object to show means a refresh; with neither, the
						// tour is fetched.
						if(infoIxsano != null || retainedTourJson != null){
							new TourRefreshThread(this).start();
						}
						else{
							//Create a thread that will retrieve the tour
						    //list as JSON
							startFetchThread();					
						}
			}	
		}
	
	@Override
	public void onStop(){
		super.onStop();
		// Open dialogs are dismissed when the screen stops, as they are on a configuration change.
		if(loginDialog != null && loginDialog.isShowing()){
    		 loginDialog.dismiss();
  	   	}
      	if(ratingDialog != null && ratingDialog.isShowing()){
        		 ratingDialog.dismiss();
     	   	}
	}

}
