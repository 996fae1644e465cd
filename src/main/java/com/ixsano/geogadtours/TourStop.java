/*
 * Shows one tour stop's details from a JSON record and decides whether the user can play it,
 * preview it, buy it or must log in first. It also shows the rating, favorite, share, map and ad
 * controls. A caller packs IDs and optional JSON into intent extras through launch. onCreate
 * restores them and inflates the layout. onStart then either starts a background loader or, when
 * JSON is already in hand, starts a delayed thread. populateViews turns tourStopInfo into the
 * visible screen and switches the animator from its first child to the content. The parsed record
 * can be carried to a new instance through onRetainNonConfigurationInstance and retainedInfo.
 * Helper listener, thread and task classes are built with this activity and call back into its
 * package-private members.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields and helpers are package-private rather than private, so the listener, thread and
 * task classes built with this activity can read them and call back into it.
 */
public class TourStop extends Activity {

    // Constants for intent parameters
    private static final String TOURSTOP_TSID = "com.ixsano.tourstop.tsID";
    /**
     * These extra keys are written by launch and read by restoreState, so both sides must keep the
     * same strings.
     */
    private static final String TOURSTOP_CTID = "com.ixsano.tourstop.ctID";
    private static final String TOURSTOP_TID = "com.ixsano.tourstop.tID";
    private static final String TOURSTOP_LOCID = "com.ixsano.tourstop.locID";
    private static final String TOURSTOP_PLAYNOW = "com.ixsano.tourstop.playNow";
    private static final String TOURSTOP_HOME = "com.ixsano.tourstop.home";
    private static final String TOURSTOP_BACKACTIVITY = "com.ixsano.tourstop.backActivity";
    private static final String TOURSTOP_IXSANO = "com.ixsano.tourstop.infoIxsano";

    // Constants for bundled stopped state
    private static final String STATE_TSID = "com.ixsano.tourstop.state_tsid";
    /**
     * These keys are written by onSaveInstanceState and read back by restoreState when a saved
     * bundle exists.
     */
    private static final String STATE_CTID = "com.ixsano.tourstop.state_ctid";
    private static final String STATE_TID = "com.ixsano.tourstop.state_tid";
    private static final String STATE_LOCID = "com.ixsano.tourstop.state_locID";
    private static final String STATE_JUST_PURCHASED = "com.ixsano.tourstop.state_justPurchased";
    private static final String STATE_PLAY_NOW = "com.ixsano.tourstop.state_playNow";
    private static final String STATE_SHOW_DESCRIPTION = "com.ixsano.tourstop.state_showDesc";
    private static final String STATE_HOME = "com.ixsano.tourstop.state_home";
    private static final String STATE_BACKACTIVITY = "com.ixsano.tourstop.state_backActivity";
    private static final String STATE_IXSANO = "com.ixsano.tourstop.state_infoIxsano";

    // Constants for loading images for the tour stop
    private static final String TOURSTOP_IMAGE_TYPE = "tspage";

    // Tour stop info
    String locationLabel = null;
    /**
     * -1 means "not supplied". restoreState rejects any tourStopId of zero or below, and the ad
     * tag includes tourId and customTourId only when they are positive.
     */
    int tourId = -1;
    int customTourId = -1;
    int tourStopId = -1;
    private String locationId = null;
    private String backActivity = null;
    private boolean homeEnabled = false;
    /**
     * infoJson holds the raw record and tourStopInfo holds its parsed form. retainedInfo is a
     * parsed record handed over from a previous instance or configuration. When retainedInfo is
     * set, populateViews uses it instead of parsing infoJson.
     */
    String infoJson = null;
    JSONObject tourStopInfo = null;
    private JSONObject retainedInfo = null;
    private boolean playNow = false;
    String title = null;
    /**
     * The price stays -1 until populateViews reads it, with 0 as the default when the field is
     * absent. It is displayed only for a paid stop whose price is above zero.
     */
    double price = -1;
    String priceUnit = null;
    String partId = null;
    /**
     * These three flags, together with whether nickname is set, decide access everywhere. Access
     * is granted when the stop is free and the user is logged in, or when the stop or its tour was
     * already purchased, or when it was just purchased.
     */
    private boolean isFree = true;
    private boolean alreadyPurchased = false;
    private boolean justPurchased = false;
    
    // Ads Properties
    private boolean showAds = false;
    
    // The current top and bottom ads
    AdView topAd = null;
    AdView bottomAd = null;

    /**
     * Shared helper used for preferences, toasts, navigation, menus, error reporting and file
     * handling throughout the activity.
     */
    final AppHelper appHelper = new AppHelper();

    /**
     * Each onStart interrupts any previous config thread and replaces it, so at most one is
     * tracked at a time.
     */
    private NetworkCheckThread configThread = null;

    // Menu properties
    Menu optionsMenu = null;

    /**
     * These are snapshots of the user's nickname and length unit. onStart and onResume compare
     * them with current values to detect a change and reload. A null nickname is treated as "not
     * logged in" when choosing the buttons.
     */
    String nickname = null;
    String lengthUnit = null;

    // The local media directory
    String mediaDirPath = null;
    /**
     * Set by populateViews only when the record has an image URL. updateImage builds file paths
     * from mediaDirPath.
     */
    File mediaDir = null;

    // Used to scale up the image with the device
    private float scaledDensity = 1;

    // The views
    boolean showDescription = false;
    /**
     * This is the full description text. descriptionText may show a truncated copy of it.
     */
    String description = null;
    Button backButton = null;
    Button homeButton = null;
    TextView headerLabel = null;
    ImageView imageView = null;
    TextView authorText = null;
    TextView titleText = null;
    ImageView formatIcon = null;
    TextView timeText = null;
    TextView distanceText = null;
    TextView priceText = null;
    TextView descriptionText = null;
    ImageButton moreDescriptionButton = null;
    LinearLayout ratingBlock = null;
    RatingBar ratingBar = null;
    TextView ratingCountText = null;
    Button previewButton = null;
    Button playButton = null;
    Button buyButton = null;
    Button loginButton = null;
    Button partOfTourButton = null;
    Button shareButton = null;
    Button favButton = null;
    Button mapButton = null;
    TextView streetLabel = null;
    TextView cityLabel = null;
    TextView stateLabel = null;
    TextView countryLabel = null;
    TextView streetText = null;
    TextView cityText = null;
    TextView stateText = null;
    TextView countryText = null;
    View divider = null;
    TableRow streetRow = null;
    TableRow cityRow = null;
    TableRow stateRow = null;
    TableRow countryRow = null;
    
    /**
     * This handler is separate from mainHandler, which is the one stopRunnable is cleared from in
     * onDestroy.
     */
    Handler handler = null;
    
    /**
     * Created on the thread that constructs the activity. onDestroy removes stopRunnable from it
     * so that runnable does not fire after teardown.
     */
    final Handler mainHandler = new Handler();

    // The thread used for loading the tour stop
    Thread contentThread = null;

    // The view switcher for loading
    ViewAnimator viewSwitcher = null;
    
    AlertDialog loginDialog = null;
    AlertDialog ratingDialog = null;
    
    // The image download task
    private BackgroundTask imageTask;

    // The rating task
    private BackgroundTask ratingTask;

    /**
     * Package-private so a helper class can assign it. onDestroy checks it alongside the other
     * tasks.
     */
    BackgroundTask extraTask;

    // If true, we are reloading
    boolean reloading = false;

    /**
     * One shared instance, so removeCallbacks in onDestroy can find exactly the runnable that was
     * posted.
     */
    final Runnable stopRunnable = new StopRunnable(this);

    com.ixsano.geogadtours.AdListener adListener = new AdListener(this);

    com.google.ads.b contentAdListener = new ContentAdListener(this);

    /**
     * Appends alternating key and value strings to the list and returns the same list. For
     * example, ctid 3, tid 7, tsid 42 with no location adds "ctid","3","tid","7","tsid","42". The
     * "locid" pair is added only when locationId is non-null. A null list is returned unchanged.
     */
    ArrayList appendTrackingParams(ArrayList params) {
        if (params != null) {
            params.add("ctid");
            params.add(customTourId + "");
            params.add("tid");
            params.add(tourId + "");
            params.add("tsid");
            params.add(tourStopId + "");
            if (this.locationId != null) {
                params.add("locid");
                params.add(locationId);
            }
        }
        return params;
    }

    /**
     * Runs only when a play was requested and the raw JSON exists. playNow is cleared before
     * starting, so later calls from populateViews and onResume do not start playback twice. The
     * activity finishes only when access is granted. Otherwise it stays open so the buy or login
     * buttons can be used.
     */
    private void playIfRequested() {
        if (this.playNow && (infoJson != null)) {
            playNow = false;
            IxsanoMediaPlayer.startTourStopWithInfo(this, tourStopId, -1, -1, -1,
                    (isFree && nickname != null || alreadyPurchased || justPurchased),
                    infoJson);
            if ((isFree && nickname != null) || alreadyPurchased || justPurchased) {
                finish();
            }
        }
    }

    ////////////////////////////RATINGS/////////////////////////////////////////////////////////////////////////////
    private void showRatingCount(int numRatings) {
        // A count of -1 or below hides the count text entirely. Zero shows an invitation to rate,
        // one uses the singular label, and anything else uses the plural label. For example, 5
        // becomes "(5 " + plural label + ")".
        if (numRatings > -1) {
            if (numRatings == 0) {
                ratingCountText.setText(getString(R.string.be_first_to_rate_label));
            }
            else if (numRatings == 1) {
                String rateCountString = "(" + numRatings + " " + getString(R.string.rating_label) + ")";
                ratingCountText.setText(rateCountString);
            }
            else {
                String rateCountString = "(" + numRatings + " " + getString(R.string.ratings_label) + ")";
                ratingCountText.setText(rateCountString);
            }
        }
        else {
            ratingCountText.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen rating is handed to the positive-button listener. The dialog is kept in
     * ratingDialog so onStop and onConfigurationChanged can dismiss it.
     */
    public void showRatingDialog(float rating) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.rate);
        builder.setTitle(getString(R.string.send_rating_text));
        builder.setPositiveButton(getString(R.string.location_dialog_positive), new RatingDialogListener(this, rating));
        builder.setNegativeButton(getString(R.string.cancel_button_text), new DismissDialogListener(this));
        ratingDialog = builder.show();
        ratingDialog.setCanceledOnTouchOutside(true);
        ratingDialog.setCancelable(true);
    }
    ////////////////////////RATINGS/////////////////////////////////////////////////////////////////////////////

    ////////////////////////////FAVORITES////////////////////////////////////////////////////////////////////////
    void onFavoriteSaved() {
        // After a successful save, the favorite button's listener is replaced with a different
        // listener.
        appHelper.showToast(this, R.string.faves_received_message);
        favButton.setOnClickListener(new FaveClickListener(this));
    }

    void showFavoriteError() {
        appHelper.showLongToast(this, R.string.problem_favoriting_message);
    }

    ////////////////////////////FAVORITES////////////////////////////////////////////////////////////////////////

    ////////////////////////////DESCRIPTION//////////////////////////////////////////////////////////////////////
    void applyDescriptionState() {
        // In the expanded state, the full description and the divider and address rows are shown.
        // In the collapsed state, those rows are hidden.
        if (showDescription) {
            descriptionText.setText(description);
            moreDescriptionButton.setImageResource(R.drawable.expander_maximized);
            divider.setVisibility(View.VISIBLE);
            streetRow.setVisibility(View.VISIBLE);
            cityRow.setVisibility(View.VISIBLE);
            stateRow.setVisibility(View.VISIBLE);
            countryRow.setVisibility(View.VISIBLE);
        }
        else {
            // The check is on the text currently displayed. When it is longer than 90 characters,
            // it is replaced by the first 90 characters of description followed by "...".
            if (descriptionText.length() > 90) {
                String desc = description.substring(0, 90);
                desc = desc + "...";
                descriptionText.setText(desc);
            }
            moreDescriptionButton.setImageResource(R.drawable.expander_minimized);
            divider.setVisibility(View.GONE);
            streetRow.setVisibility(View.GONE);
            cityRow.setVisibility(View.GONE);
            stateRow.setVisibility(View.GONE);
            countryRow.setVisibility(View.GONE);
        }
    }
    ////////////////////////////DESCRIPTION//////////////////////////////////////////////////////////////////////

    private boolean restoreState(Bundle savedState) {
        // Reads state from the saved bundle when one exists, and otherwise from the launch intent.
        // Returns true only when the resulting tourStopId is positive.
        boolean stateRestored = false;
        if (savedState != null) {
            // Activity being restored from the saved bundle
            tourStopId = savedState.getInt(TourStop.STATE_TSID);
            customTourId = savedState.getInt(TourStop.STATE_CTID);
            tourId = savedState.getInt(TourStop.STATE_TID);
            // locationId is written only when non-null (see onSaveInstanceState), so the key may
            // be absent.
            if (savedState.containsKey(TourStop.STATE_LOCID)) {
                locationId = savedState.getString(TourStop.STATE_LOCID);
            }          
            justPurchased = savedState.getBoolean(TourStop.STATE_JUST_PURCHASED);
            playNow = savedState.getBoolean(TourStop.STATE_PLAY_NOW);
            showDescription = savedState.getBoolean(TourStop.STATE_SHOW_DESCRIPTION);
            backActivity = savedState.getString(TourStop.STATE_BACKACTIVITY);
            homeEnabled = savedState.getBoolean(TourStop.STATE_HOME);
            infoJson = savedState.getString(TourStop.STATE_IXSANO);
        }
        else {
            // Intent extras that are missing fall back to -1, false or null. With no extras at
            // all, tourStopId keeps its field default of -1 and the restore fails.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                tourStopId = (extras.containsKey(TourStop.TOURSTOP_TSID)
                    ? extras.getInt(TourStop.TOURSTOP_TSID) : -1);
                customTourId = (extras.containsKey(TourStop.TOURSTOP_CTID)
                    ? extras.getInt(TourStop.TOURSTOP_CTID) : -1);
                tourId = (extras.containsKey(TourStop.TOURSTOP_TID)
                    ? extras.getInt(TourStop.TOURSTOP_TID) : -1);
                locationId = (extras.containsKey(TourStop.TOURSTOP_LOCID)
                    ? extras.getString(TourStop.TOURSTOP_LOCID) : null);
                playNow = (extras.containsKey(TourStop.TOURSTOP_PLAYNOW)
                        ? extras.getBoolean(TourStop.TOURSTOP_PLAYNOW) : false);
                homeEnabled = (extras.containsKey(TourStop.TOURSTOP_HOME)
                        ? extras.getBoolean(TourStop.TOURSTOP_HOME) : false);
                backActivity = (extras.containsKey(TourStop.TOURSTOP_BACKACTIVITY)
                        ? extras.getString(TourStop.TOURSTOP_BACKACTIVITY) : null);
                infoJson = (extras.containsKey(TourStop.TOURSTOP_IXSANO)
                    ? extras.getString(TourStop.TOURSTOP_IXSANO) : null);
            }
        }
        if (tourStopId > 0) {
            stateRestored = true;
        }
        else {
            stateRestored = false;
        }
        return stateRestored;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // infoJson is saved as well, so a recreated instance has the record already. onStart then
        // takes the delayed-post path instead of starting the content loader.
        super.onSaveInstanceState(state);
        state.putInt(TourStop.STATE_TSID, tourStopId);
        state.putInt(TourStop.STATE_CTID, customTourId);
        state.putInt(TourStop.STATE_TID, tourId);
        if (locationId != null) {
            state.putString(TourStop.STATE_LOCID, locationId);
        }
        state.putBoolean(TourStop.STATE_JUST_PURCHASED, justPurchased);
        state.putBoolean(TourStop.STATE_SHOW_DESCRIPTION, showDescription);
        state.putBoolean(TourStop.STATE_HOME, homeEnabled);
        if (backActivity != null) {
            state.putString(TourStop.STATE_BACKACTIVITY, backActivity);
        }
        state.putString(TourStop.STATE_IXSANO, infoJson);
    }

    /**
     * The dialog is kept in loginDialog so onStop and onConfigurationChanged can dismiss it.
     * Cancel and an outside touch both close it.
     */
    public void promptLogin(String dialogTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.login);
        builder.setTitle(dialogTitle);
        builder.setPositiveButton(getString(R.string.menu_item_login_label), new LoginDialogListener(this));
        builder.setNegativeButton(getString(R.string.cancel_button_text), new CancelDialogListener2(this));
        loginDialog = builder.show();
        loginDialog.setCanceledOnTouchOutside(true);
        loginDialog.setCancelable(true);
    }

    /**
     * Inflates the layout anew, so any view reference taken from an earlier layout is stale
     * afterwards and populateViews must run again to fill the content. It is called from onCreate,
     * from onStart when settings change, and from onConfigurationChanged.
     */
    private void setUpViews() {
        setContentView(R.layout.tourstop);
        backButton = (Button)findViewById(R.id.header_left_button);
        backButton.setVisibility(View.VISIBLE);
        // Without a backActivity, the back button keeps whatever text the layout gives it.
        if (backActivity != null) {
            backButton.setText(backActivity);
        }
        backButton.setOnClickListener(new FinishClickListener(this));
        headerLabel = (TextView)findViewById(R.id.header_label);
        headerLabel.setVisibility(View.VISIBLE);
        headerLabel.setText(getString(R.string.tour_stop_label));
        if (homeEnabled) {
            homeButton = (Button)findViewById(R.id.header_right_button);
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setText(R.string.menu_item_home_label);
            homeButton.setOnClickListener(new ExploreClickListener(this));
        }
        else {
            // Maintain layout
            Button backHomeButton = (Button)findViewById(R.id.header_right_button);
            backHomeButton.setVisibility(View.INVISIBLE);
        }
        
        viewSwitcher = (ViewAnimator)findViewById(R.id.switcher_menu);
        // The switcher starts on its first child. populateViews advances it to the content once
        // data is shown.
        viewSwitcher.setAnimateFirstView(true);
    }

    /**
     * Chooses its data source in this order: retainedInfo, then the already parsed tourStopInfo,
     * then infoJson parsed once. A null or unparsable infoJson sends the user to the network error
     * screen, and a null "TourStopID" sends them to the no-content screen.
     */
    void populateViews() {
        if (retainedInfo == null) {
            if (infoJson == null) {
                showNetworkError();
                return;
            }
            try {
                if (tourStopInfo == null) {
                    tourStopInfo = new JSONObject(infoJson);
                }
            }
            catch (Exception ex) {
                showNetworkError();
                return;
            }
        } else {
            tourStopInfo = retainedInfo;
        }
       // Check for invalid data
        if (tourStopInfo.isNull("TourStopID")) {
            showNoContentError();
            return;
        }
        
        // Save the key properties
        showAds = tourStopInfo.optBoolean("ShowAds", true);
        isFree = tourStopInfo.optBoolean("Free", true);
        alreadyPurchased = tourStopInfo.optBoolean("AlreadyPurchased", false);
        // A purchase of the containing tour also counts as owning this stop.
        if (!alreadyPurchased) {
            alreadyPurchased = tourStopInfo.optBoolean("AlreadyPurchasedTour", false);
        }

        // This runs before the views are filled because it may finish the activity.
        playIfRequested();
        title = tourStopInfo.optString("Title", null);
        price = tourStopInfo.optDouble("Price", 0);
        priceUnit = tourStopInfo.optString("PriceUnit", null);
        partId = tourStopInfo.optString("PartID", null);
        
        // Initialize main items

        titleText = (TextView)findViewById(R.id.title);
        titleText.setText(tourStopInfo.optString("Title", " "));

        imageView = (ImageView)findViewById(R.id.image);
        String imageUrl = tourStopInfo.optString("ImageURL", null);
        if (imageUrl == null) {
            imageView.setVisibility(View.GONE);
        }
        else {
            if (TOURSTOP_IMAGE_TYPE != null) {
                // The image cache is a private app directory. onDestroy deletes it.
                mediaDir = getDir(TOURSTOP_IMAGE_TYPE, Context.MODE_PRIVATE);
                mediaDirPath = mediaDir.getAbsolutePath();
            }
            // The cached file is named from the stop ID, so ID 42 gives "TourStopLarge_42.jpg".
            // The download instead fetches display300.jpg from the same URL folder. For example,
            // ".../img/large.jpg" gives ".../img/display300.jpg". A URL with no slash gives an
            // empty prefix.
            String imageName = "TourStopLarge_" + tourStopId + ".jpg";
            String imagePrefix = imageUrl.substring(0, imageUrl.lastIndexOf("/") + 1);
            String altImageUrl = imagePrefix + "display300.jpg";
            // A cached copy is used directly. Otherwise the download task receives the URL first
            // and the local file name second.
            if (appHelper.containsFileInDir(this, TOURSTOP_IMAGE_TYPE, imageName)) {
                updateImage(imageName);
            }
            else {
                String[] urlFiles = new String[2];
                urlFiles[0] = altImageUrl;
                urlFiles[1] = imageName;
                imageTask = new ImageDownloadTask5(this).execute(urlFiles);
            }
        }

        buyButton = (Button)findViewById(R.id.buy_button);
        previewButton = (Button)findViewById(R.id.preview_button);
        playButton = (Button)findViewById(R.id.play_button);
        loginButton = (Button)findViewById(R.id.login_button);

        // Chooses one of three button sets. With access, only Play is shown. With a free stop and
        // no login, Preview and Login are shown. With a paid stop not owned, Preview and Buy are
        // shown.
        if ((isFree && this.nickname != null) || alreadyPurchased || justPurchased) {
             previewButton.setVisibility(View.GONE);
             buyButton.setVisibility(View.GONE);
             loginButton.setVisibility(View.GONE);
             playButton.setVisibility(View.VISIBLE);
             playButton.setOnClickListener(new ReloadClickListener(this));
        }
        else if (isFree && this.nickname == null) {
            // Offer to register immediately
            buyButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            previewButton.setOnClickListener(new RetryClickListener(this));
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new LoginClickListener2(this));
        }
        else {
            loginButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            previewButton.setOnClickListener(new StopClickListener(this));
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new BuyClickListener(this));
        }

        String author = tourStopInfo.optString("Author", null);
        if (author != null) {
            authorText = (TextView)findViewById(R.id.author);
            authorText.setText(author);
        }

        formatIcon = (ImageView)findViewById(R.id.format);
        String format = tourStopInfo.optString("Format", null);
        // Audio, Video and Mixed are matched case-insensitively. Any other value, or no value,
        // hides the icon.
        if (format != null) {
            if (format.equalsIgnoreCase("Audio")) {
                formatIcon.setImageResource(R.drawable.tour_type_audio_blue);
            }
            else if (format.equalsIgnoreCase("Video")) {
                formatIcon.setImageResource(R.drawable.tour_type_video_blue);
            }
            else if (format.equalsIgnoreCase("Mixed")) {
                formatIcon.setImageResource(R.drawable.tour_type_both_blue);
            }
            else {
                formatIcon.setVisibility(View.GONE);
            }
        }
        else {
            formatIcon.setVisibility(View.GONE);
        }

        String distance = tourStopInfo.optString("Distance", null);
        if (distance != null) {
            distanceText = (TextView)findViewById(R.id.distance);
            distanceText.setText(distance);
        }

        String time = tourStopInfo.optString("Time", null);
        if (time != null) {
            timeText = (TextView)findViewById(R.id.time);
            timeText.setText(time);
        }

        // A free stop shows the free label. A paid stop shows the price only when it is above
        // zero, with a "$" prefix only for "USD" and two decimals. For example, 2.5 USD shows
        // "$2.50". A paid stop priced at zero leaves the price view as the layout has it.
        priceText = (TextView)findViewById(R.id.price);
        if (isFree) {
            priceText.setText(getString(R.string.free_label));
            priceText.setVisibility(View.VISIBLE);
        }
        else if (price > 0) {
            String currString = "";
            if ("USD".equals(priceUnit)) {
                currString = "$";
            }
            
            priceText.setText(currString + new DecimalFormat("0.00").format(price));
            priceText.setVisibility(View.VISIBLE);
        }
        
        // Check for a tour link
        String partOfTourName = tourStopInfo.optString("PartOfTourName", null);
        String partOfTourType = tourStopInfo.optString("PartOfTourType", null);
        int partOfTourId = tourStopInfo.optInt("PartOfTourID", -1);
        // The tour link button appears only when a name, a type and a positive ID are all present.
        if ((partOfTourName != null) && 
            (partOfTourType != null) && 
            (partOfTourId > 0)) {
               
            partOfTourButton = (Button)findViewById(R.id.partoftour_button);
            partOfTourButton.setText(getString(R.string.partoftour_text) + " " + partOfTourName + " " + getString(R.string.tour_label));
            partOfTourButton.setVisibility(View.VISIBLE);
            partOfTourButton.setOnClickListener(new StartTourClickListener(this, partOfTourType, partOfTourId));
        }

        // Get the address and description
        divider = findViewById(R.id.divloc);
        streetRow = (TableRow)findViewById(R.id.streetblock);
        cityRow = (TableRow)findViewById(R.id.cityblock);
        stateRow = (TableRow)findViewById(R.id.stateblock);
        countryRow = (TableRow)findViewById(R.id.countryblock);
        description = tourStopInfo.optString("Descr", null);
        descriptionText = (TextView)findViewById(R.id.description);
        // Only descriptions longer than 150 characters are cut here, to 90 characters plus "...".
        // A 120-character description is shown whole.
        if ((description != null) && (description.length() > 150)) {
            String desc = description.substring(0, 90);
            desc = desc + "...";
            descriptionText.setText(desc);
        }
        else {
            descriptionText.setText(description);
        }
        moreDescriptionButton = (ImageButton)findViewById(R.id.more_description);
        moreDescriptionButton.setVisibility(View.VISIBLE);
        moreDescriptionButton.setOnClickListener(new ToggleFlagClickListener(this));
                
        // Only the expanded state is reapplied here, so an expanded description survives
        // recreation through the saved showDescription flag.
        if (showDescription) {
            applyDescriptionState();
        }

        // Get the ratings
        Double rating = tourStopInfo.optDouble("Rating", -1.0d);
        int ratingCount = tourStopInfo.optInt("NumRatings", -1);
        ratingBlock = (LinearLayout)findViewById(R.id.ratingblock);
        if (rating > -1) {
            ratingCountText = (TextView)findViewById(R.id.ratingCount);
            this.showRatingCount(ratingCount);
            ratingBar = (RatingBar)findViewById(R.id.ratingbar);
            ratingBar.setRating(new Float(rating));
            boolean alreadyRated = tourStopInfo.optBoolean("AlreadyRated", false);
            if (alreadyRated) {
                ratingBar.setIsIndicator(true);
            }
            else {
                ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
            }
        }
        else {
            ratingBlock.setVisibility(View.GONE);
        }

        // Apply the actions
        shareButton = (Button)findViewById(R.id.share_button);
        shareButton.setOnClickListener(new ActionClickListener(this));
        favButton = (Button)findViewById(R.id.fav_button);
        favButton.setOnClickListener(new FavoriteClickListener2(this));
        mapButton = (Button)findViewById(R.id.map_button);
        mapButton.setOnClickListener(new RefreshClickListener(this));

        // Each address field is handled the same way: a missing value hides both its label and its
        // value.
        String street = tourStopInfo.optString("Street", null);
        streetLabel = (TextView)findViewById(R.id.street_label);
        streetText = (TextView)findViewById(R.id.street);
        if (street != null) {
            streetText.setText(street);
        }
        else {
            streetLabel.setVisibility(View.GONE);
            streetText.setVisibility(View.GONE);
        }

        String city = tourStopInfo.optString("City", null);
        cityLabel = (TextView)findViewById(R.id.city_label);
        cityText = (TextView)findViewById(R.id.city);
        if (city != null) {
            cityText.setText(city);
        }
        else {
            cityLabel.setVisibility(View.GONE);
            cityText.setVisibility(View.GONE);
        }

        String state = tourStopInfo.optString("State", null);
        stateLabel = (TextView)findViewById(R.id.state_label);
        stateText = (TextView)findViewById(R.id.state);
        if (state != null) {
            stateText.setText(state);
        }
        else {
            stateLabel.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
        }

        String country = tourStopInfo.optString("Country", null);
        countryLabel = (TextView)findViewById(R.id.country_label);
        countryText = (TextView)findViewById(R.id.country);
        if (country != null) {
            countryText.setText(country);
        }
        else {
            countryText.setVisibility(View.GONE);
            countryLabel.setVisibility(View.GONE);
        }

        // Only top and bottom ads need be set
        // The tour stop, tour and custom tour IDs are added to the tag
        if (showAds && topAd == null) {
            String appSearchTitle = appHelper.getSearch(this);
            String tag = null;
            if (((appSearchTitle == null) || (appSearchTitle.length() == 0))) {
                tag = tourStopInfo.optString("Title", null);
            }
            StringBuffer tagBuffer = new StringBuffer("TourStop_TSID_" + tourStopId);
            if (tourId > 0) {
                tagBuffer.append("_TID_" + tourId);
            }
            if (customTourId > 0) {
                tagBuffer.append("_CTID_" + customTourId);
            }            
            topAd = (AdView)findViewById(R.id.topad);
            topAd.configure(
                this, R.id.topaltad, tagBuffer.toString(), null, "TOP", 7, false, true);
            topAd.setAdListener(adListener);
            bottomAd = (AdView)findViewById(R.id.bottomad);
            bottomAd.configure(
                this, R.id.bottomaltad, tagBuffer.toString(), null, "BOTTOM", 9, false, false);
            bottomAd.setAdListener(adListener);
        }
        // Clearing reloading lets onRetainNonConfigurationInstance hand the record over again. The
        // switcher moves past its first child only if it is still showing it.
        reloading = false;
        if (viewSwitcher.getDisplayedChild() < 1) {
            viewSwitcher.showNext();
        }
   }

    // Load the stored image for the tour stop, scaled to the display
    final void updateImage(String file) {
        // Decodes only a file that exists and is larger than 10 bytes. It then scales the bitmap
        // by the display's scaledDensity, so a 300-pixel-wide image at 1.5 becomes 450 pixels.
        // Exceptions are reported through logProblem instead of being thrown. requestLayout runs
        // whether or not a bitmap was set.
        if (file != null) {
            Bitmap bitmap = null;
    
            try {
                // Check that the file is valid
                File imageFile = new File(mediaDirPath, file);
                if (imageFile.exists() && (imageFile.length() > 10)) {
                    bitmap = BitmapFactory.decodeFile(mediaDirPath + "/" + file);
                }
                if (bitmap != null) {
                    final Matrix matrix = new Matrix();
                    matrix.postScale(scaledDensity, scaledDensity);
                    bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        
                    imageView.setImageBitmap(bitmap);
                    // TODO: cleanup recycle unused bitmaps
                }
            }
            catch (Exception iex) {
                String errorMessage = "Exception in TourStop.updateImage: File is " + file +
                        "Message is " + iex.getMessage();
                logProblem(errorMessage);
            }
            imageView.requestLayout();
        }
    }
    
    /**
     * Closing is best-effort: a null stream is skipped and an IOException is swallowed.
     */
    void closeStream(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed here,
     * so the caller owns both.
     */
    final void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[1024];
        int count;
        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
        }
    }

    /**
     * The rating is truncated to an integer before sending, so 3.5 stars is sent as 3.
     */
    void submitRating(float rating) {
        ratingTask = new RatingSubmitTask2(this).execute((int)rating);
        appHelper.showToast(this, R.string.sending_message);
    }

    /**
     * Expects a result such as "AvgRating:4.2;NumRating:17", which gives rating 4.2 and count 17.
     * Each value is taken after the first colon of its part. The result is written back into
     * tourStopInfo, so a retained copy already shows the new rating and the rated state.
     */
    void showRatingResult(String resultStr) {
        if ((this.ratingBlock != null) &&
            (this.ratingBar != null) &&
            (this.ratingCountText != null) &&
            (resultStr != null) && 
            (resultStr.length() >= 1) &&
            (resultStr.indexOf("AvgRating:") >= 0) &&
            (resultStr.indexOf(";NumRating:") >= 0)) {

            String[] parts = resultStr.split(";");
            float rating = new Float(parts[0].substring(parts[0].indexOf(":") + 1));
            String ratingCountStr = parts[1].substring(parts[1].indexOf(":") + 1);
            int ratingCount = -1;
            // An empty count stays -1, which makes showRatingCount hide the count text.
            if (ratingCountStr != null && ratingCountStr.length() > 0) {
                ratingCount = new Integer(ratingCountStr);
            }
            try {
                // Save the updated rating data
                this.tourStopInfo.put("Rating", rating);
                this.tourStopInfo.put("NumRatings", ratingCount);
                this.tourStopInfo.put("AlreadyRated", true);
            }
            catch (JSONException sje) {
                // Ignore
            }
            // The bar becomes read-only after a successful submit, so the same user cannot rate
            // again from this screen.
            if (rating > -1) {
                this.ratingBar.setIsIndicator(true);
                this.showRatingCount(ratingCount);
                this.ratingBar.setRating(rating);
            }
        }
    }

    void logProblem(String error) {
        if (error != null) {
            // A null message is skipped. Every other message is prefixed with this class's
            // identity before reporting.
            appHelper.reportError(this, "Problem in Android.TourStop: Error is " + error);
        }
    }

    private void showNetworkError() {
        // Both error screens are opened by class name through the helper. The current activity is
        // not finished here.
        appHelper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
    }

    private void showNoContentError() {
        appHelper.goToActivity(this, "com.ixsano.geogadtours.NoContentError");
    }
    
    void showSaveError() {
        // A long toast is used here so the failure message stays on screen longer.
        appHelper.showLongToast(this, R.string.problem_sending_message);
    }

    void reload() {
        // Uses the same access flag as playIfRequested but, unlike it, never finishes the
        // activity.
        IxsanoMediaPlayer.startTourStopWithInfo(this, tourStopId, -1, -1, -1,
            (isFree && nickname != null || alreadyPurchased || justPurchased),
            infoJson);
    }

    void openMap() {
        // The map receives the raw JSON so it can work from the same record without fetching it
        // again.
        Mapper.launchSimple(this, tourStopId, -1, -1, getString(R.string.tour_stop_label), infoJson);
    }

    private void startContentLoader() {
        // The thread reference is kept so onDestroy can interrupt a load that is still running.
        contentThread = new ContentLoaderThread(this);
        contentThread.start();
    }

    public static void launch
        (Activity parent, int tourStopId,
        int customTourId, int tourId, String locationId, boolean playNow,
        boolean home, String backActivity, String ixsanoData) {

        // locationId, backActivity and ixsanoData may be null. restoreState then reads them back
        // as null.
        Intent tourStopIntent = new Intent(parent, TourStop.class);
        // Set stop-specific information
        tourStopIntent.putExtra(TOURSTOP_TSID, tourStopId);
        tourStopIntent.putExtra(TOURSTOP_CTID, customTourId);
        tourStopIntent.putExtra(TOURSTOP_TID, tourId);
        tourStopIntent.putExtra(TOURSTOP_LOCID, locationId);
        tourStopIntent.putExtra(TOURSTOP_PLAYNOW, playNow);
        tourStopIntent.putExtra(TOURSTOP_HOME, home);
        tourStopIntent.putExtra(TOURSTOP_BACKACTIVITY, backActivity);
        tourStopIntent.putExtra(TOURSTOP_IXSANO, ixsanoData);
        parent.startActivity(tourStopIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The nickname and unit are captured before the restore, so the first onStart sees no
        // change. If the restore fails, the error screen opens and this activity finishes without
        // inflating any views.
        super.onCreate(savedInstanceState);
        nickname = appHelper.getNickname(this);
        lengthUnit = appHelper.getLengthUnit(this);
        if (!restoreState(savedInstanceState)) {
            appHelper.goToActivity(this, "com.ixsano.geogadtours.Error");
            finish();
        }
        else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // scaledDensity is read here before any image is drawn, because updateImage uses it as
            // the scale factor.
            scaledDensity = dm.scaledDensity;
            setUpViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        appHelper.updateLoginMenu(this, menu);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        appHelper.updateLoginMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        appHelper.handleMenuItem(this, this.optionsMenu, item);
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // While a reload is pending, null is returned, so a record built for the old nickname or
        // unit is not carried into a new instance.
        return (reloading ? null : tourStopInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any earlier config thread is interrupted before a new one starts, because onStart can
        // run again, including when called from onResume.
        if (configThread != null) {
            configThread.interrupt();
        }
        configThread = new NetworkCheckThread(this, true, "TourStop");
        configThread.start();
        // If the stored latitude is at or below this value, the location activity opens and no
        // content is loaded in this pass.
        if (appHelper.getLat(this) <= -99999999) {
            appHelper.openLocationActivity(
                this, "TourStop", true, -1, backActivity, tourStopId,
                -1, -1);
        }
        else {
            retainedInfo = (JSONObject)getLastNonConfigurationInstance();
            String newNickname = appHelper.getNickname(this);
            String newLengthUnit = appHelper.getLengthUnit(this);
            // A change in login or length unit drops both forms of the record and rebuilds the
            // layout. The content is then fetched again.
            if (!TextUtils.equals(newNickname, nickname) ||
                !TextUtils.equals(newLengthUnit, lengthUnit)) {
                tourStopInfo = null;
                infoJson = null;
                reloading = true;
                setUpViews();
            }
            nickname = newNickname;
            lengthUnit = newLengthUnit;
            // With no record at all, the background loader runs. Otherwise the delayed-post thread
            // starts instead.
            if ((infoJson == null) && retainedInfo == null) {
                startContentLoader();
            }
            else {
                new DelayedPostThread(this).start();
            }
        }
   }

    @Override
    protected void onResume() {
        super.onResume();
        String newNickname = appHelper.getNickname(this);
        String newLengthUnit = appHelper.getLengthUnit(this);
        // Settings that changed while the activity was paused trigger the full onStart path.
        // Otherwise ads restart and any pending play request is honoured.
        if (!TextUtils.equals(newNickname, nickname) ||
            !TextUtils.equals(newLengthUnit, lengthUnit)) {
            onStart();
        }
        else {
            if (topAd != null) {
                topAd.startAds();
            }
            if (bottomAd != null) {
                bottomAd.startAds();
            }
            playIfRequested();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Open dialogs are dismissed so they do not stay attached to a stopped window.
        if ((loginDialog != null) && (loginDialog.isShowing())) {
            loginDialog.dismiss();
        }
        if ((ratingDialog != null) && (ratingDialog.isShowing())) {
            ratingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are hidden while paused. onResume starts them again.
        if (topAd != null) {
            topAd.hideAds();
        }
        if (bottomAd != null) {
            bottomAd.hideAds();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The parsed record is kept in retainedInfo before the layout is rebuilt. Both ads are
        // dropped so populateViews configures fresh ones against the new views.
        retainedInfo = tourStopInfo;
        if (topAd != null) {
            topAd.hideAds();
        }
        if (bottomAd != null) {
            bottomAd.hideAds();
        }
        topAd = null;
        bottomAd = null;
        if ((loginDialog != null) && (loginDialog.isShowing())) {
            loginDialog.dismiss();
        }
        if ((ratingDialog != null) && (ratingDialog.isShowing())) {
            ratingDialog.dismiss();
        }

        // The layout is inflated again, then a thread is started to continue after the rebuild.
        setUpViews();
        new PostThread2(this).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Threads still alive are interrupted, the image task is cancelled while running, and
        // stopRunnable is removed from mainHandler.
        if ((configThread != null) && (configThread.isAlive())) {
            configThread.interrupt();
        }
        if ((contentThread != null) && (contentThread.isAlive())) {
            contentThread.interrupt();
        }
        if ((imageTask != null) && imageTask.getStatus() == TaskStatus.RUNNING) {
            imageTask.cancel(true);
        }
        if ((ratingTask != null) && ratingTask.getStatus() != TaskStatus.RUNNING) {
            ratingTask.cancel(true);
        }
        if ((extraTask != null) && extraTask.getStatus() != TaskStatus.RUNNING) {
            extraTask.cancel(true);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(stopRunnable);
        }
        // Ads are destroyed here. Afterwards the cached image directory is deleted, so downloaded
        // stop images do not outlive the activity.
        if (topAd != null) {
            topAd.destroy();
        }
        if (bottomAd != null) {
            bottomAd.destroy();
        }
        // Remove the stored tour stop images
        appHelper.deleteDir(this, TOURSTOP_IMAGE_TYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A returned ProductID that matches partId
        // case-insensitively sets justPurchased. That flag grants access on the next populateViews
        // and is kept across recreation through the saved state.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            String productId = data.getStringExtra("ProductID");
            if (productId != null) {
                if (productId.equalsIgnoreCase(partId)) {
                    justPurchased = true;
                }
            }
        }
    }
}
