package com.ixsano.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.GetSearch;
import com.ixsano.geogadtours.GpsChecker;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.TaskStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
Service that finds nearby tour stops and updates the Ixsano Tour Widget
*/
public class TourWidget$UpdateService extends Service {
    GpsChecker locationProvider = null;
    private boolean newTourNotified = false;
    int currentIndex = 0;
    int locationAttempts = 0;
    private float imageScale = 1;
    String imageDir = null;
    File cacheDir = null;
    String photosUrl = null;
    String imageName = null;
    Bitmap fullImage = null;
    Bitmap placeholderImage = null;
    HashMap imageCache = null;
    Handler pollHandler; 
    Handler refreshHandler; 
    Handler startHandler; 
    Handler retryHandler;
    JSONArray tourStops;
    private BackgroundTask searchTask;

    private BroadcastReceiver updateReceiver = new RefreshAlarmReceiver(this);

    final Runnable pollTask = new RefreshTask(this);
    final Runnable startTask = new LocationFallbackTask(this);
    final Runnable refreshTask = new AdvanceTourTask(this);
    final Runnable retryTask = new NoLocationTimeoutTask(this);


    /**
     * Reads the whole HTTPS response body as UTF-8 text. Returns null on any exception, after a 5
     * s connect or 5 s read timeout, or when the body is empty. A URL that does not open an HTTPS
     * connection fails the cast and also returns null.
     */
    String doHTTPCall(String urlString)
    {
        URL url;
        HttpsURLConnection urlConnection ;          
        InputStream iStream = null;
        Reader reader = null;
        try
        {
            url = new URL(urlString);               
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            int readSize = 1024 * 64; //64K buffer size
            char[] buffer = new char[readSize];
            StringBuilder sb = new StringBuilder();
            reader = new InputStreamReader(iStream, "UTF-8");
            int actualSize = 0;
            do
            {
                // read returns -1 only at end of stream, which ends the loop; a read of 0 chars
                // loops again.
                actualSize = reader.read(buffer, 0, buffer.length);
                if(actualSize > 0)
                sb.append(buffer, 0, actualSize);

            }while(actualSize >= 0);
            if(sb.length() > 0)
            {
            return sb.toString();
            }
        }
        catch(Exception ex) 
        { 
        return null;
        }
        finally
        {
            // Both are closed because the reader may never have been created while the stream was.
            try
            {
                if(iStream != null) iStream.close();
                if(reader != null) reader.close();
            }
            catch(IOException ex)
            {
            }
        }
        return null;
    }

    /**
     * Runs on every start command. onDestroy always unregisters the receiver registered here. With
     * no location provider, only the init message and a retry after 1 s are set up; polling, the
     * ringtone and the image directory wait for a later start.
     */
    private void startUpdates()
    {
        //Listen for poll time updates from the settings
        IntentFilter filter = new IntentFilter();
        filter.addAction(WidgetSettings.pollTimeUpdateAction);
        registerReceiver(updateReceiver, filter);
        //Create Locator
        if(locationProvider != null) locationProvider.stopUpdates();
        locationProvider = new GpsChecker(this);
        //Check if Location providers are available
        if(!locationProvider.isGpsEnabled() && !locationProvider.isNetworkEnabled())
        {
                //No providers available
                showInitMessage(false); //Show init message
                //Run the retry task in 1 second
                if(retryHandler == null)
                retryHandler = new Handler();
                else //Kill old pending retry
                retryHandler.removeCallbacks(retryTask);
                // The retry task runs on this handler, which stopUpdates clears.
                retryHandler.postDelayed(retryTask, 1000L);
        }
        else
        {
        //Location providers are available
        //Show a message that Widget is initialing
        showInitMessage(false);
        locationProvider.startUpdates(); //Start updating GPS
        //Start a check in 1 second
        if(startHandler == null)
        startHandler = new Handler();
        else //Kill old pending check
        startHandler.removeCallbacks(startTask);
        startHandler.postDelayed(startTask, 1000L);
        //Now set an interval for searching for tour stops based on user's setting
        AppHelper helper = new AppHelper();
        // Poll time is in minutes, so 5 becomes 5 × 60 × 1000 = 300000 ms. An earlier pending poll
        // is removed first so only one stays queued on this handler.
        int pollTime = helper.getPollTime(getApplicationContext());
        //Make sure handler is releaased
        if(pollHandler == null)
        pollHandler = new Handler();
        else //Kill old handler
        pollHandler.removeCallbacks(pollTask);
        //To get minutes, multiply by 60 then 1000
        pollHandler.postDelayed(pollTask,  pollTime * 60 * 1000);
        //Install the ringtone
        RingtoneInstaller installer = new RingtoneInstaller();
        installer.installRingtone(getApplicationContext());
        //Directory for the tour stop images
        String cacheId = "ts100";
        if(cacheId != null)
        {
        // The images live in the private directory ts100, the same name passed to
        // containsFileInDir.
        cacheDir = getApplicationContext().getDir(cacheId, MODE_PRIVATE);
        imageDir = cacheDir.getAbsolutePath();
        }
        }
        // The placeholder is decoded on both paths, including when no provider is available.
        placeholderImage = BitmapFactory.decodeResource(
        getApplicationContext().getResources(),
        R.drawable.blankscreen74img); 
        placeholderImage = AppHelper.getRoundedCornerBitmap(placeholderImage);
    }

    /**
     * Shows stop arrayIndex of tourStops in the widget. Throws when the index is out of range or
     * Title, DistanceValue, Description or TourStopID is missing. Image errors are caught and
     * logged inside, so the text is still pushed.
     */
    void updateContents(int arrayIndex) throws Exception
    {
            JSONObject tourStop =  tourStops.getJSONObject(arrayIndex);
            if(tourStop == null) throw new Exception();
            String title = tourStop.getString("Title");
            int distanceM = tourStop.getInt("DistanceValue");
            String descrip = tourStop.getString("Description");
            int id = tourStop.getInt("TourStopID");
            String combinePlace = "";
            String item = tourStop.optString("City", null);
            if(item != null) combinePlace = "" + item;
           String additionalPlace = tourStop.optString("State", null);
           // Country is used only when State is missing or empty: City Paris, no State and Country
           // France give "Paris, France".
           if(additionalPlace != null && additionalPlace.length() > 0)
            combinePlace += ((combinePlace.length() > 0) ? ", " : "") + additionalPlace;
            else
            {
                additionalPlace = tourStop.optString("Country", null);
                if(additionalPlace != null && additionalPlace.length() > 0) combinePlace +=  ((combinePlace.length() > 0) ? ", " : "") + additionalPlace;
            }
            IxsanoConstants constants = new IxsanoConstants();
            String tourStopUrl = constants.string2FromJNI("MobileBaseURL") +  "tourstop?tsid=" + id +"&home=t";
            AppHelper appHelper = new AppHelper();
            //Check if tour stop is within notify distance
            boolean playIt = false;
            // A stop farther than the notify distance is never treated as new, whatever the
            // database holds.
            if(distanceM <= appHelper.getPollDistance(getApplicationContext()))
            //within notify distance
            {
                WidgetDatabase db = new WidgetDatabase(getApplicationContext());
                playIt = db.isUnplayed(id);
                db = null;
            }
            String distance;
            String distUnit = appHelper.getLengthUnit(getApplicationContext());
            double distKm = distanceM / 1000d;
            if("km".equals(distUnit))
            {
                DecimalFormat df = null;
                if(distKm >= 10) df = new DecimalFormat("#,###,##0");
                    else df = new DecimalFormat("#,###,##0.#");
                distance = df.format(distKm) + " km";
            }
            else
            {
                // 1.609344 km to the mile: 16 km gives 9.94, shown as "9.9 mi.".
                double distMi = distKm / 1.609344d;
                DecimalFormat df = null;
                if(distMi >= 10) df = new DecimalFormat("#,###,##0");
                else df = new DecimalFormat("#,###,##0.#");
                distance = df.format(distMi) + " mi."; 
            }
              

            //Locate and update the text of the UI element in the widget
            RemoteViews viewUpdate = new RemoteViews(getApplicationContext().getPackageName(),
              R.layout.widget_layout);
            //Hide error message
            viewUpdate.setViewVisibility(R.id.err_msg, View.GONE);
            //Set image or blank
            Bitmap bitmapToNotify = null;
            // The sprite file holds every stop's image stacked top to bottom, 100 px per stop, in
            // result order. Until it is on disk the placeholder is shown.
            if(appHelper.containsFileInDir(getApplicationContext(), "ts100", this.imageName))
            {
                try
                {
                    if(arrayIndex > -1 && imageCache.containsKey(arrayIndex))
                    {
                    viewUpdate.setImageViewBitmap(R.id.pic, (Bitmap) imageCache.get(arrayIndex));
                    }
                    else
                    {
                    //Read whole image for this result (blocking operation)
                      if(fullImage == null)
                      {
                      // Files of 10 bytes or fewer are not decoded; fullImage stays null and the
                      // placeholder is used. Decoding happens only while fullImage is null.
                      File testFile = new File(imageDir, this.imageName);
                      if(testFile.exists() && testFile.length() > 10)
                            fullImage = BitmapFactory.decodeFile(imageDir + "/" + this.imageName);
                      }
                    if(fullImage != null && arrayIndex > -1) //Image received
                    {
                    //Show correct Bitmap in image view
                    Bitmap imageBmp = null; 
                    // Stop 2 takes rows 200–299 of the sprite; stop 0 is cut from row 1 and is 99
                    // rows high.
                    int pixTop = arrayIndex * 100;
                    int heightx = 100;
                    if(pixTop < 1)
                    {
                    pixTop = 1; //Don't crop the shadow at top
                    heightx = 99;
                    }
                    // A strip that runs past the sprite's height throws here; the catch below logs
                    // it and the picture is not set in this update.
                    imageBmp = Bitmap.createBitmap(fullImage, 0, pixTop, 100, heightx);
                    // With imageScale 1 the strip becomes 100 × 100, so stop 0's 99-row strip is
                    // stretched by one row.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBmp,
                          (int)(100 * this.imageScale),
                          (int)(100 * this.imageScale),
                          false);
                    
                     //Create Bitmap for notification
	      	      bitmapToNotify = Bitmap.createBitmap(scaledBitmap);
                    viewUpdate.setImageViewBitmap(R.id.pic,
	      						AppHelper.getRoundedCornerBitmap(scaledBitmap));
                    }
                    else
                    //Blank screen if receive failed
                    {
                        if(placeholderImage != null)
                        viewUpdate.setImageViewBitmap(R.id.pic,
                              AppHelper.getRoundedCornerBitmap(placeholderImage));
                        else
                        {
                            placeholderImage = BitmapFactory.decodeResource(
                              getApplicationContext().getResources(),
                              R.drawable.blankscreen74img); 
                            placeholderImage = AppHelper.getRoundedCornerBitmap(placeholderImage);
                        }
                    }
                 }

                }
                catch(Exception ex)
                {
                logError("Exception in preWidgetBuild: File while loading image: Image filename is " +
                    imageName + ". Exception is " + ex.getMessage());
                }
            }
            else //Set blank image
            {
                if(placeholderImage != null)
                  viewUpdate.setImageViewBitmap(R.id.pic,
                      AppHelper.getRoundedCornerBitmap(placeholderImage));
                else
                {
                placeholderImage = BitmapFactory.decodeResource(
                    getApplicationContext().getResources(),
                    R.drawable.blankscreen74img); 
                placeholderImage = AppHelper.getRoundedCornerBitmap(placeholderImage);
                  }
            }
            //Add notification if appropriate
            if(playIt && !this.newTourNotified)
            {
                 //Create Notification object 
                NotificationHelper nHelper = new NotificationHelper(getApplicationContext(),
                        title, tourStopUrl,bitmapToNotify);
                nHelper.showNotification();
                // At most one notification per result set; parseTourStops clears this flag.
                this.newTourNotified = true;
            }
            //Show new tour symbol if tour stop unplayed
            if(playIt)
                viewUpdate.setViewVisibility(R.id.new_tour_ind_icon, View.VISIBLE);
            else
                viewUpdate.setViewVisibility(R.id.new_tour_ind_icon, View.GONE);
            //Set the text title 
            viewUpdate.setTextViewText(R.id.tour, title);
            //Set the text of the city
            viewUpdate.setTextViewText(R.id.city, combinePlace);
            //Set the distance text and description
            viewUpdate.setTextViewText(R.id.distance, distance);
            viewUpdate.setTextViewText(R.id.descrip, descrip);
            //Add listener to text for intent to open tour web page in browser
            Intent openUrl = new Intent(Intent.ACTION_VIEW);
            // The same page opens from a tap on the texts or on the picture.
            openUrl.setData(Uri.parse(tourStopUrl));
            openUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All PendingIntents here use request code 0. They stay separate because their intents
            // differ in target or data.
            PendingIntent pendingHost = PendingIntent.getActivity
              (getApplicationContext(), 0, openUrl, 0);
            viewUpdate.setOnClickPendingIntent(R.id.texts, pendingHost);
            viewUpdate.setOnClickPendingIntent(R.id.pic, pendingHost);
            //Make sure correct layouts are shown
            viewUpdate.setViewVisibility(R.id.init_msg, View.GONE);
            viewUpdate.setViewVisibility(R.id.pic, View.VISIBLE);
            viewUpdate.setViewVisibility(R.id.texts, View.VISIBLE);
            viewUpdate.setViewVisibility(R.id.icons, View.VISIBLE);
            //Create search button intent
            Intent searchIntent = new Intent(getApplicationContext(),
            GetSearch.class);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    searchIntent.putExtra("DisplayType",
            0);
            PendingIntent searchBtn = PendingIntent.getActivity(getApplicationContext(),
             0, searchIntent, 0);
            viewUpdate.setOnClickPendingIntent(R.id.search, searchBtn);
            //Create settings button intent
            Intent settingsIntent = new Intent(getApplicationContext(),
                    WidgetSettings.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent settingsBtn = PendingIntent.getActivity(getApplicationContext(),
                     0, settingsIntent, 0);
            viewUpdate.setOnClickPendingIntent(R.id.settings, settingsBtn);
            //Push the widget update
            ComponentName thisWidget = new ComponentName(this, TourWidget.class);
              // Get an instance of the AppWidgetManager
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            // Updating by component name replaces the view in every instance of this widget.
            manager.updateAppWidget(thisWidget, viewUpdate);

      //Start the scroll timer
      if (refreshHandler == null) refreshHandler = new Handler();
      // The scroll step runs 10 s after each stop is shown; a step still pending from an earlier
      // result set is dropped, so only one runs.
      refreshHandler.removeCallbacks(this.refreshTask);
      refreshHandler.postDelayed(this.refreshTask, 10000L);
    }
    /**
     * lat and lng go into the query exactly as given; TourDataTask fetches the URL.
     */
    void doLocationUpdate(int latE6, int longE6)
    {
      IxsanoConstants gpglConsts = new IxsanoConstants();
      String theURL=gpglConsts.string2FromJNI("exploreURL") + "?sp=TourStops&lat=" + latE6 + 
                 "&lng=" + longE6;
      new TourDataTask(this).execute(new String[] {theURL});
    }

    /**
     * Tapping the message broadcasts RESTART_AFTER_ERR to TourWidget, which starts this service
     * again.
     */
    private void showInitMessage(boolean showAlways)
    {
        //Don't disturb user with this if data is on screen
        if(showAlways || tourStops == null || tourStops.length() <= 0)
        {
          if(getApplicationContext() != null)
          {
          RemoteViews viewUpdate = new RemoteViews(getApplicationContext().getPackageName(),
              R.layout.widget_layout);
          viewUpdate.setViewVisibility(R.id.err_msg, View.GONE);
          viewUpdate.setViewVisibility(R.id.init_msg, View.VISIBLE);
          viewUpdate.setViewVisibility(R.id.new_tour_ind_icon, View.GONE);
          viewUpdate.setViewVisibility(R.id.pic, View.INVISIBLE);
          viewUpdate.setViewVisibility(R.id.texts, View.GONE);
                viewUpdate.setViewVisibility(R.id.icons, View.INVISIBLE);
          //Add pending intent to restart widget if user clicks
                Intent updateIntent = new Intent(getApplicationContext(), TourWidget.class);
                updateIntent.setAction("com.ixsano.widget.RESTART_AFTER_ERR");
                PendingIntent msgBtn = PendingIntent.getBroadcast(getApplicationContext(),
                 0, updateIntent, 0);
                viewUpdate.setOnClickPendingIntent(R.id.init_msg, msgBtn);
          //Push the widget update
          ComponentName thisWidget = new ComponentName(this, TourWidget.class);
          // Get an instance of the AppWidgetManager
          AppWidgetManager manager = AppWidgetManager.getInstance(this);
          manager.updateAppWidget(thisWidget, viewUpdate);
          }
        }
    }
    /**
     * Unlike showInitMessage, this stops all timers and the service, but only when the message is
     * shown. With stops on screen the error is dropped and updates go on.
     */
    void sendErrorMessage(boolean showAlways, String errMsg)
    {
        //Don't disturb user with this if data is on screen
        if(showAlways || tourStops == null || tourStops.length() <= 0)
        {
              RemoteViews viewUpdate = new RemoteViews(getApplicationContext().getPackageName(),
                  R.layout.widget_layout);
              viewUpdate.setTextViewText(R.id.err_msg, errMsg);
              viewUpdate.setViewVisibility(R.id.init_msg, View.GONE);
              viewUpdate.setViewVisibility(R.id.new_tour_ind_icon, View.GONE);
              viewUpdate.setImageViewResource(R.id.pic, R.drawable.warning);
              viewUpdate.setViewVisibility(R.id.pic, View.VISIBLE);
              viewUpdate.setViewVisibility(R.id.texts, View.GONE);
              viewUpdate.setViewVisibility(R.id.icons, View.INVISIBLE);
              viewUpdate.setViewVisibility(R.id.err_msg, View.VISIBLE);
              //Add pending intent to restart widget if user clicks
              Intent updateIntent = new Intent(getApplicationContext(), TourWidget.class);
              updateIntent.setAction("com.ixsano.widget.RESTART_AFTER_ERR");
              PendingIntent errBtn = PendingIntent.getBroadcast(getApplicationContext(),
         0, updateIntent, 0);
              viewUpdate.setOnClickPendingIntent(R.id.err_msg, errBtn);
              viewUpdate.setOnClickPendingIntent(R.id.pic, errBtn);
              //Push the widget update
              ComponentName thisWidget = new ComponentName(this, TourWidget.class);
              // Get an instance of the AppWidgetManager
              AppWidgetManager manager = AppWidgetManager.getInstance(this);
              manager.updateAppWidget(thisWidget, viewUpdate);
              //Stop all updates
              stopUpdates();
              //Call onDestroy
              stopSelf();
        }
    }
    /**
     * A search task that is still running is not cancelled and runs to completion. Each handler is
     * null until the step in startUpdates or updateContents that creates it has run.
     */
    private void stopUpdates()
    {
        //Cancel the search task unless it is already running
        if(searchTask != null && searchTask.getStatus() != TaskStatus.RUNNING)
          searchTask.cancel(true);
      //Stop location updates
      if(locationProvider != null) locationProvider.stopUpdates();
        //Stop the error check handler
        if(startHandler != null)
        startHandler.removeCallbacks(startTask);
        //Stop the retry handler
        if(retryHandler != null)
        retryHandler.removeCallbacks(retryTask);
            //Stop the polling interval between searches for tour stops
            if(pollHandler != null) //Kill old handler
            pollHandler.removeCallbacks(pollTask);
        //Stop the tour stop scrolling
        if(refreshHandler != null)
          refreshHandler.removeCallbacks(refreshTask);
    }
    /**
     * Expects {"NearbyTourStops":{"Results":[...]}} with a TourStopID on every result. An empty
     * Results array throws before tourStops is replaced, so earlier stops stay shown.
     */
    final void parseTourStops(String result) throws Exception
    {
            JSONObject mainHashObject = new JSONObject(result);
            JSONObject reportitem = mainHashObject.getJSONObject("NearbyTourStops");
            JSONArray data = reportitem.getJSONArray("Results");
            int count = data.length();
            if(count < 1) throw new Exception();
            this.tourStops = data;
            this.imageName = "TourStop";
            //Start by getting the image url for the first tour stop
            JSONObject tourStop1 = data.getJSONObject(0);
            String imageTourStopIds = "" +
                tourStop1.getInt("TourStopID");
            photosUrl = new IxsanoConstants().string2FromJNI("spritePhotosPostURL");
            String imageUrl = tourStop1.optString("ImageURL", null);
            // Keeps the folder of ImageURL and swaps the file name: .../stops/12/photo.jpg becomes
            // .../stops/12/display100sq.jpg.
            if(imageUrl != null) imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("/") + 1) +
                "display100sq.jpg";
            if(count > 1)
            {
              //Add other image URLs for remaining tour stops
              for(int tsIndex = 1; tsIndex < count; tsIndex++)
              {
                JSONObject tourStopX = data.getJSONObject(tsIndex);
                imageTourStopIds +=  "," +
                        tourStopX.getInt("TourStopID");
                String imageUrlX = tourStopX.optString("ImageURL", null);
                if(imageUrlX != null) imageUrlX = imageUrlX.substring(0, imageUrlX.lastIndexOf("/") + 1) +
                        "display100sq.jpg";
                imageUrl += ("," + imageUrlX);
              }
            }
            // IDs 12, 34, 56 give TourStop_12_34_56.jpg. The same IDs in the same order find the
            // stored file and skip the download.
            this.imageName += "_" + imageTourStopIds.replace(",", "_") + ".jpg";
            //See if the image file is already in the image directory
            AppHelper appHelper = new AppHelper();
              if(!appHelper.containsFileInDir(getApplicationContext(),
                  "ts100", this.imageName)) //File not stored locally
              {
                //Download the images in the background
                  String[] params = { photosUrl, this.imageName, imageUrl};
                // The first stop is shown right after this, before the download can finish, so it
                // gets the placeholder.
                searchTask = new PhotoDownloadTask(this).execute(params);
              }

            // Each new result set may raise one notification and starts from the first stop, cut
            // from its own sprite.
            this.newTourNotified = false;
            this.imageCache = new HashMap();
            this.fullImage = null;
            this.currentIndex = 0;
            this.updateContents(this.currentIndex);
    }

    /**
     * Null messages are dropped.
     */
    final void logError(String err)
    {
         if(err != null)
         {
           AppHelper helper = new AppHelper();
          helper.reportError(getApplicationContext(),
              "Problem in Android.TourWidget: Error is " +
                       err);
          helper = null;
         }
    }
@Override
public IBinder onBind(Intent intent) {
	return null;
}
@Override
  public void onDestroy()
  {
	super.onDestroy();
    // The receiver is registered at the start of every startUpdates call.
    if(updateReceiver != null) unregisterReceiver(updateReceiver);
    this.stopUpdates();
  }
  /**
   * The platform reaches onStart only through Service.onStartCommand's default body, which is
   * overridden here without calling super.
   */
  @Override
    public void onStart(Intent intent, int startId)
  {
    this.startUpdates();
    
  }
  @Override
    public int onStartCommand(Intent intent, int flags, int startId)
  {
    this.startUpdates();
    // On a sticky restart the intent is null; startUpdates does not read it.
    return START_STICKY; //Restart the service if it gets killed
  }

}
