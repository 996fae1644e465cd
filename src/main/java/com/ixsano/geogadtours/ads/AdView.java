/*
 * Ad area that fetches ads from the server, shows them, and falls back to other sources when that
 * fails. configure must be called first: it stores the page settings and screen density and starts
 * an AdDataTask, whose result comes back to displayAds or, when empty, to getAltAds. displayAds
 * builds one ad box, or a ViewFlipper of boxes for several ads, with images taken from a private
 * "ads" directory or downloaded by AdImageTask. getAltAds shows the Google view named by adViewId
 * under a five-second AdTimeoutTask, showFallbackAd shows a built-in banner, and destroy cancels
 * tasks and callbacks and deletes the image directory.
 */
package com.ixsano.geogadtours.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.TaskStatus;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdView extends LinearLayout {
	private final String logTag = "AdView";
	
	// non-constant fields needing setup
	private boolean hasHeader;
	/**
	 * Set by configure; when false, a failed server request leaves the area empty.
	 */
	boolean fallbackEnabled;
	String keywords;
	private String searchQuery;
	// fields set on configure
	int zone;
	/**
	 * 1, 2 or 3 for TOP, MIDDLE or BOTTOM, and 0 for any other value; sent with each click and
	 * impression report.
	 */
	int position;
	
	// persistent objects to clean up
	private ArrayList pendingTasks = new ArrayList();
	private BackgroundTask dataTask;
	private BackgroundTask imageTask;
	
	/**
	 * Layout id of the Google ad view that getAltAds looks up in the hosting activity.
	 */
	private int adViewId;
	String adsDirPath = null;
	File cacheDir = null;
	/**
	 * Scaled density from configure, used to size flipper boxes and scale text-ad icons; it stays
	 * 1 until configure runs.
	 */
	private float density = 1;
	
	// persistent Google objects
	com.google.ads.AdView googleAdView = null;
	com.google.ads.c adRequest = null;
	com.google.ads.b adListener = null;
	/**
	 * Read by AdTimeoutTask; if it is still false when the timeout fires, the Google view is
	 * discarded. This class never sets it to true.
	 */
	public boolean loaded = false;
	
	// custom ad flipper objects needing cleanup
	Handler handler = null;
	Handler flipHandler = null;
	Handler timeoutHandler = null;
	ViewFlipper flipper;

	// custom ad stuff
	boolean[] impressionsLogged = null;
	/**
	 * Once the built-in banner is up, hideAds and startAds no longer touch the Google view.
	 */
	private boolean fallbackShown;
	
	// utility objects
	AppHelper adUtils = new AppHelper();
	private LayoutInflater inflater = null;
		
	public AdView(Context context) {
		this(context, null, 0);
	}
	
	public AdView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}
	
	public AdView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet);			
		flipper = null;		
		fallbackShown = false;
		inflater = null;
		fallbackEnabled = false;
	}    
	
	/**
	 * Builds the view for one ad and keeps its AdImageInfo as the view's tag, so the click
	 * listener, the flip task and the image loaders can read it back. flipperbox says whether the
	 * box goes into a flipper, which decides whether a cached image is shown through showAdImage
	 * or through loadAdImage, which also reports the impression.
	 */
	private View createAdBox(AdImageInfo adobj, boolean flipperbox) {
		View view = null;	
		
		if (adobj.type != null && adobj.type.equals("Image")) {
				// image ad
				view = inflater.inflate(R.layout.list_item_imagead, null);					
				view.setTag(adobj);					
				ImageView imageicon = (ImageView) view.findViewById(R.id.icon);
				// The cache directory is resolved lazily, on the first ad that has an image.
				if (cacheDir == null) {
					cacheDir = getContext().getDir("ads", Context.MODE_PRIVATE);
					adsDirPath = cacheDir.getAbsolutePath();							
				}
				String adimageurl = adobj.imageUrl;
				String localimage = adUtils.extractImageName(adimageurl);
				// A cached image is shown at once; otherwise an AdImageTask downloads it and is
				// kept so destroy can cancel it.
				if (adUtils.containsFileInDir(getContext(), "ads", localimage)) {
			 		if (flipperbox) showAdImage(localimage, null, imageicon);
			 		else loadAdImage(localimage, imageicon);
			 	}
			 	else {			 		
			 		String extra = null;
			 		// The child count before this box is added equals the index the box will get
			 		// in the flipper, and that index is passed to the download task.
			 		if (flipperbox) extra = String.valueOf(flipper.getChildCount());
			 		imageTask = new AdImageTask(this).execute(new String[] {adimageurl, localimage, extra});	
			 		pendingTasks.add(imageTask);
			 	}
			}
		else {
			// text ad
			view = inflater.inflate(R.layout.list_item_textad, null);				
			view.setTag(adobj);			
			TextView textview = (TextView) view.findViewById(R.id.headline);		
			String address = adobj.headline;			
			String localimage = null;
			String adimageurl = adobj.imageUrl;
			if (adimageurl != null) {
				localimage = adUtils.extractImageName(adimageurl);
				if (cacheDir == null) {
					cacheDir = getContext().getDir("ads", Context.MODE_PRIVATE);
					adsDirPath = cacheDir.getAbsolutePath();							
				}
				if (adUtils.containsFileInDir(getContext(), "ads", localimage)) {
                	try {
						ImageView imageicon = (ImageView) view.findViewById(R.id.icon);
						Bitmap bmp = BitmapFactory.decodeFile(adsDirPath+"/"+localimage);
						if (bmp != null) {
							// Text-ad icons are scaled by screen density; for example, a 40x40
							// image at density 1.5 becomes 60x60.
							bmp = Bitmap.createScaledBitmap(bmp, (int)(density * bmp.getWidth()), (int)(density * bmp.getHeight()), false);
							imageicon.setImageBitmap(bmp);
						}
					} catch (Exception e) {
						logError("Exception in AdView.createAdBox: File is " + localimage + 
								   "Message is " + e.getMessage());
					}
				}
				else {
					imageTask = new AdImageTask(this).execute(new String[] {adimageurl, localimage, null});	
					pendingTasks.add(imageTask);			 	
				}				
			}			
			// Each text field that is null in the ad data is hidden rather than left blank.
			if (address == null) {
				textview = (TextView) view.findViewById(R.id.headline);
				textview.setVisibility(GONE);
			}
			else {
				textview = (TextView) view.findViewById(R.id.headline);
				textview.setText(address);
			}		
			address = adobj.line1;
			if (address == null) {
				textview = (TextView) view.findViewById(R.id.line1);
				textview.setVisibility(GONE);				
			}
			else {
				textview = (TextView) view.findViewById(R.id.line1);				
				textview.setText(address);					
			}
			address = adobj.line2;	
			if (address == null) {
				textview = (TextView) view.findViewById(R.id.line2);
				textview.setVisibility(GONE);
			}
			else {
				textview = (TextView) view.findViewById(R.id.line2);				
				textview.setText(address);					
			}			
			address = adobj.displayUrl;
			if (address == null) {
				textview = (TextView) view.findViewById(R.id.displayURL);
				textview.setVisibility(GONE);
			}
			else {
				textview = (TextView) view.findViewById(R.id.displayURL);					
				textview.setText(address);					
			}			
		}				
		view.setClickable(true);
		view.setOnClickListener(new AdClickListener(this));				
		return view;
	}
	
	/**
	 * Returns one box for a single ad, or a flipper of boxes for several, and resets
	 * impressionsLogged to one flag per ad. The list must not be empty, since the single-ad branch
	 * reads element 0.
	 */
	private View buildAdViews(ArrayList ads, Context context) {
		int howmany = ads.size();
		View view;
		impressionsLogged = new boolean[howmany];		
		if (howmany > 1) {
			//create flipper for multiple ads
			flipHandler = new Handler();
		
			flipper = new ViewFlipper(context);
			flipper.setFlipInterval(5000);
			flipper.setInAnimation(context, R.anim.fade_in);
			flipper.setOutAnimation(context, R.anim.fade_out);
			int adheight = 0;
			int searchheight = 0;
			int minheight = 60;
			//calculate best view height for the ad boxes
			for (int jj=0; jj<howmany; jj++) {
				searchheight = ((AdImageInfo)ads.get(jj)).getContentHeight();
				if (searchheight > adheight) adheight = searchheight;
			}
			minheight = (int) (minheight * density);
			// Boxes take the tallest ad's content height, but fall back to 60 scaled pixels when
			// that height is under 5 or above it. For example, at density 1.5 the limit is 90, so
			// heights 40 and 70 give 70, while 120 or 0 gives 90.
			if (adheight < 5 || adheight > minheight) adheight = minheight; //keep ad box from being too high	
			for (int j = 0; j < howmany; j++) {
				view = createAdBox((AdImageInfo) ads.get(j), true);				
				flipper.addView(view, LayoutParams.FILL_PARENT, adheight);				
			}
			flipper.setClickable(true);
			return flipper;
		} else {
			//create just one ad
			return createAdBox((AdImageInfo) ads.get(0), false);
		}						
	}
	
	/**
	 * Adds page, search, zone and optional app entries plus a "z" timestamp to the common
	 * parameters, as alternating name and value items. AppHelper then turns them into the string
	 * that AdDataTask posts as its body.
	 */
	private String buildAdRequestUrl(String Appname) {
		ArrayList params = adUtils.getCommonParams(getContext());		
		
		params.add("page");
		params.add(keywords);
		params.add("searchTerms");
		params.add(searchQuery);
		params.add("zone");
		params.add(String.valueOf(zone));
		if (Appname != null) {
			params.add("app");
			params.add(Appname);
		}
		long elapsedtime = System.currentTimeMillis();
		long seconds = elapsedtime/1000;
		long milli = elapsedtime % 1000;
		// Seconds and milliseconds since the epoch are joined by a dot; for example, 1700000123456
		// ms gives "1700000123.456".
		String milliSec = String.valueOf(seconds) + "." + String.valueOf(milli);
		params.add("z");
		params.add(milliSec);
		
		return adUtils.buildQueryString(params);
	}
	
    void closeQuietly(Closeable closeable) {
        if (closeable != null) try { closeable.close(); } catch (IOException ignored) { }    
    }
	
	
	/**
	 * Copies until end of stream in 4096-byte chunks; neither stream is closed here.
	 */
	void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        while (true) {
            int count = in.read(buffer);
            if (count == -1) break;
            out.write(buffer, 0, count);
        }
    }
	
	/**
	 * Shows a downloaded image in a single ad box and reports that ad as visible. With no icon
	 * given, it takes the box at child index 1 when a header was added, else at index 0.
	 */
	void loadAdImage(String localimage, ImageView imageicon) {
		int index = (hasHeader?1:0);
		LinearLayout adbox = null;
		if (imageicon == null) {
			adbox = (LinearLayout) getChildAt(index);
			if (adbox != null) imageicon = (ImageView) adbox.findViewById(R.id.icon);
		}
		else adbox = (LinearLayout) imageicon.getParent();
		if (imageicon != null && localimage != null) {
			try {
				String file = adsDirPath + "/" + localimage;
				Bitmap bmp = BitmapFactory.decodeFile(file);
				if (bmp != null) {		 					
					imageicon.setImageBitmap(bmp);
					// The box carries the ad data as its tag, and enabled is set once the image is
					// showing.
					AdImageInfo adobj = (AdImageInfo)adbox.getTag(); 
					adobj.enabled = true;
					adbox.setTag(adobj);
					imageicon.requestLayout();
					adUtils.reportAdVisible(getContext(), keywords, position, adobj.adOrder, zone, -1, -1, adobj.adId, adobj.campaignId, adobj.callback); 
				}			 					
			} catch (Exception e) {
				logError("Exception in CustomTour.updateImage: File is " + localimage + 
						   "Message is " + e.getMessage());
			}			
		}
		
	}
	
	// Shows a cached image in an ad box of the flipper, given either its icon or its child index
	final void showAdImage(String localimage, String flipIndex, ImageView imageicon) {
		flipper.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
		if (localimage != null) {
			LinearLayout adbox;
			if (imageicon != null) adbox = (LinearLayout) imageicon.getParent();
			else if (flipIndex != null) {
				int index;
				try {
					// An index that is not a number ends the call without showing anything.
					index = Integer.parseInt(flipIndex.trim());
				} catch (NumberFormatException e) {
					return;
				}
				adbox = (LinearLayout) flipper.getChildAt(index);
				if (adbox != null) imageicon = (ImageView) adbox.findViewById(R.id.icon);
				else imageicon = null;
			}
			else {
				imageicon = null;
				adbox = null;
			}
			if (imageicon != null) {
				try {
					File file = new File(adsDirPath, localimage);
					Bitmap bmp;
					// Files that are missing or 10 bytes or smaller are not decoded.
					if (file.exists() && file.length() > 10) bmp = BitmapFactory.decodeFile(adsDirPath + "/" + localimage);
					else bmp = null;
					if (bmp != null) {
						imageicon.setImageBitmap(bmp);
						AdImageInfo adobj = (AdImageInfo)adbox.getTag();
						// Setting enabled lets AdFlipTask count this image ad's impression.
						adobj.enabled = true;
						adbox.setTag(adobj);
						imageicon.setVisibility(VISIBLE);
						imageicon.requestLayout();
					}
				} catch (Exception e) {
					logError("Exception in AdView.updateImageFlip: File is " + localimage + 
							   "Message is " + e.getMessage());
				}
			}
		}
	}
	
    final void logError(String error) {
		if (error != null) {
			String msg = "Problem in Android." + logTag + ": Error is " + error;
			adUtils.reportError(getContext(), msg);
		}
	}
	
	/**
	 * Cancels the data task if it is still running and every pending image task, removes the flip
	 * and timeout callbacks, and deletes the cached ad images.
	 */
	public void destroy() {
		if (dataTask != null)
			if (dataTask.getStatus() == TaskStatus.RUNNING) dataTask.cancel(true);
		for (Object task : pendingTasks) {
			if (task != null) ((BackgroundTask) task).cancel(true);
		}
		pendingTasks.clear();
		if (flipHandler != null) flipHandler.removeCallbacks(flipTask); 
		if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutTask);
		adUtils.deleteDir(getContext(), "ads");
	}	
	
	///////////// Public methods
	public String getKeywords() {
		return keywords;
	}
	
	public String getSearchQuery() {
		return searchQuery;
	}
	
	public void setAdListener(com.google.ads.b adlistener) {
		this.adListener = adlistener;
	}
	
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	public void setSearchQuery(String query) {
		searchQuery = query;
	}
	
	/**
	 * Stops a flipper if there is one; otherwise hides the Google view unless the built-in banner
	 * has replaced it.
	 */
	public void hideAds() {
		if (flipper != null) {
			flipper.stopFlipping();
			flipper.setVisibility(GONE);			
		}
		else if (googleAdView != null) {
			if (!fallbackShown) {
				googleAdView.b();
				googleAdView.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * Restarts flipping and schedules the first impression check one second later, or re-requests
	 * the Google ad with the saved request. displayAds calls it, and it can be called again after
	 * hideAds.
	 */
	public void startAds() {
		if (flipper != null) {
			flipper.setVisibility(VISIBLE);			
			flipper.startFlipping();
			flipHandler.postDelayed(flipTask, 1000);
		}
		else {
			if (googleAdView != null) {
				if (!fallbackShown) {
					googleAdView.a(adRequest);
					googleAdView.setVisibility(VISIBLE);					
				}	
			}
		}		
	}
	
	/**
	 * Must run before the other calls here, since it sets density and starts the request. A null
	 * position leaves the previous value, which is 0 at first.
	 */
	public void configure(Activity activity, int adViewId, String keywords, String searchQuery, String position, int zone, boolean hasheader, boolean fallback) {
		this.adViewId = adViewId;
		this.keywords = keywords;
		// A null query falls back to the search stored by AppHelper.
		if (searchQuery != null) this.searchQuery = searchQuery;
		else this.searchQuery = adUtils.getSearch(activity);
		if (position != null)
			if (position.equals("TOP")) this.position = 1;
			else if (position.equals("MIDDLE")) this.position = 2;
			else if (position.equals("BOTTOM")) this.position = 3;
			else this.position = 0;
			
		this.zone = zone;
		this.hasHeader = hasheader;
		this.fallbackEnabled = fallback;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.scaledDensity; //get scale for image load calcs				
		getData();
	}
	
	/**
	 * Posts to the base URL looked up from the constants helper, with the app name included in the
	 * request body.
	 */
	private void getData() {
		Context c = getContext();
		IxsanoConstants gconstants = new IxsanoConstants();
		String baseurl = gconstants.string2FromJNI("getMobileDisplayAdsURL");
		String requesturl = buildAdRequestUrl(c.getString(R.string.app_name));
		
		String dataUrls[] = new String[2];
		dataUrls[0] = baseurl;
		dataUrls[1] = requesturl;
		dataTask = new AdDataTask(this).execute(dataUrls);
	}
	
	/**
	 * Called with the server's ads: adds the optional header and the ad views, starts them and
	 * shows this view. Any exception is logged and leaves whatever views were already added.
	 */
	public void displayAds(ArrayList ads) {				
		try {
			Context context = getContext();
			if (inflater == null) inflater = LayoutInflater.from(context);
			if (hasHeader) addView(inflater.inflate(R.layout.ad_block_header, null));
			addView(buildAdViews(ads, context));		
			setClickable(true);
			startAds();
			setVisibility(VISIBLE);
		} catch (Exception e) {
			logError("Exception in AdView.DisplayIxsanoAds: Exception displaying ads is " + e.getMessage());
		}
	}
	
	final void clearAds() {
		removeAllViews();
	}
	
	/**
	 * Appends the banner after any existing children; the callers in this code clear the view
	 * first.
	 */
	final void showFallbackAd() {
		View fallbackView = createFallbackView();		
		addView(fallbackView);
		setClickable(true);
		super.setVisibility(VISIBLE);
		fallbackShown = true;
	}
	
	private View createFallbackView() {
		if (inflater == null) inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.list_item_imagead, null);
		ImageView fallbackImage = (ImageView) view.findViewById(R.id.icon);
		fallbackImage.setImageResource(R.drawable.adbanner);
		view.setVisibility(VISIBLE);
		view.setClickable(true);
		view.setOnClickListener(new AdvertiseClickListener(this));
		return view;
	}
	
	// Falls back to Google ads, or to the house ad on very old Android versions
	final void getAltAds()	{
		if (Build.VERSION.SDK_INT < 5) {
			clearAds();
			if (fallbackEnabled) showFallbackAd();
		} else {
			googleAdView = (com.google.ads.AdView) ((Activity)getContext()).findViewById(adViewId);
			adRequest = new com.google.ads.c();
			// Keywords come from the search query when present, else from the page keywords, split
			// on whitespace with duplicates dropped; for example, "red shoes red" gives {red,
			// shoes}. With neither, the request carries no keywords.
			if (!TextUtils.isEmpty(searchQuery)) {
				List<String> keywordList = new ArrayList<String>();
				String[] keywordArray = searchQuery.split("\\s");
				for (String word:keywordArray)
					if (!keywordList.contains(word)) keywordList.add(word);
				Set<String> keywordSet = new HashSet<String>(keywordList);
				adRequest.a(keywordSet);
			} else if (!TextUtils.isEmpty(keywords)) {
				List<String> keywordList = new ArrayList<String>();
				String[] keywordArray = keywords.split("\\s");
				for (String word:keywordArray)
					if (!keywordList.contains(word)) keywordList.add(word);
				Set<String> keywordSet = new HashSet<String>(keywordList);
				adRequest.a(keywordSet);
			}
			googleAdView.a(adRequest);
			googleAdView.setVisibility(VISIBLE);
			if (adListener != null) googleAdView.setAdListener(adListener);
			// If loaded is still false after 5 seconds, AdTimeoutTask removes the Google
			// view.
			timeoutHandler = new Handler();			
			timeoutHandler.postDelayed(timeoutTask, 5000);	
		}
	}
	
	/**
	 * Single instances, so the removeCallbacks calls in destroy and in the tasks themselves match
	 * what was posted.
	 */
	final Runnable timeoutTask = new AdTimeoutTask(this);
	final Runnable flipTask = new AdFlipTask(this);
}
