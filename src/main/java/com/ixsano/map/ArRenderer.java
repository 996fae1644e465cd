/*
 * Shows nearby tours and deals as cards in an OpenGL ES 1.x augmented-reality scene that turns
 * with the device. Accelerometer and magnetometer readings arrive in onSensorChanged and become a
 * rotation matrix or Euler angles, which onDrawFrame applies before drawing the HUD, the cards and
 * the radar. loadNearbyTours and loadNearbyDeals parse server JSON into VenueData items, each with
 * a TourCard placed by compass bearing. Each load method rebuilds its own list and then merges
 * both into nearbyTours, tours first. spreadOverlappingItems sets each card's pitch from its
 * distance and fans out cards that overlap. Each frame also saves the viewport and matrices, which
 * screenToWorld uses so handleTap can find the card under a touch.
 */
package com.ixsano.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;

import com.ixsano.geogadtours.CustomTour;
import com.ixsano.geogadtours.Deal;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.Tour;
import com.ixsano.geogadtours.TourStop;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The LocationListener callbacks are empty; the current position is read from AppHelper each time
 * a load method runs.
 */
public class ArRenderer
implements SensorEventListener, LocationListener, GLSurfaceView.Renderer{

	/**
	 * Application context, used for the sensor service, the private photo folder, deal icons and
	 * card textures; the activity is kept separately for string resources and launching screens.
	 */
	private Context appContext;
	private Activity activity;

	private final String logTag = "OpenGLRenderer";

	/**
	 * Drawn every frame before the cards, while radarRenderer is drawn after them.
	 */
	private CircleRenderer hudRenderer;

	/**
	 * Set by onSurfaceChanged, which forces the height to at least 1, so the aspect ratio in
	 * onDrawFrame never divides by zero.
	 */
	int surfaceWidth, surfaceHeight;

	private SensorManager sensorManager; //manager Sensore
	Sensor accelerometerSensor, magneticSensor;

	private WebRenderer radarRenderer;

	/**
	 * Two decimals with grouping, so in an English locale 1234.5 formats as "1,234.50"; the
	 * separators follow the default locale.
	 */
	DecimalFormat distanceFormat = new DecimalFormat("#,###,##0.00");

	/**
	 * Raw list of VenueData that the frame loop draws and hit-tests: tour items first, then deals.
	 * It stays null until a load method finishes its merge.
	 */
	public ArrayList nearbyTours = null; 

	/**
	 * Cloned into unprojectBuffer before each unprojection, so every call starts from a fresh
	 * array.
	 */
	private static final float[] emptyMatrix = new float[16];
	/**
	 * Written at the end of each onDrawFrame and read by screenToWorld; being static, they are
	 * shared by every instance. Only the first four viewport entries (x, y, width, height) are
	 * filled.
	 */
	public static int[] viewport = new int[16];
	public static float[]modelViewMatrix = new float[16];
	public static float[]projectionMatrix = new float[16];
	public static float[]unprojectBuffer = new float[16];
	public static float[]scratchVector = new float[4];

	float yawOffset = 0.0f;
	float pitchOffset = 0.0f;
	private float rollOffset = 0.0f;
	private float tiltOffset = 0.0f;
	float[] rotationBuffer = new float[9];

	private final int gridColumns = 2;
	private final int gridRows = 2;
	private int gridStep = 2;
	
	float elevationAngle = 45.0f;
	float tiltLimit = 90.0f;
	float orbitRadius = 9.0f;
	double originX = 0.0;
	double orbitX = orbitRadius * Math.cos(elevationAngle);
	double orbitY = orbitRadius * Math.sin(elevationAngle);
	float orbitAngle2 = 45.0f, orbitAngle3 = -45.0f;
	double originY = 0.0;
	double orbitX2 = orbitRadius * Math.cos(orbitAngle2);
	double orbitY2 = orbitRadius * Math.sin(orbitAngle2);
	
	float offsetX = 25.0f;
	float offsetY = 15.0f;

	/**
	 * Holds 16 floats, so getRotationMatrix writes a 4x4 matrix that glMultMatrixf can take
	 * directly. The sensor callback writes it and onDrawFrame reads it; both lock on this instance
	 * only in mode 2.
	 */
	private float[]rotationMatrix = new float[16];

	/**
	 * Raw readings are replaced by clones on each event; the smoothed copies start at zero and
	 * approach the readings through lowPassFilter.
	 */
	private float[]accelerometerValues = new float[3];
	private float[]smoothedAccelerometer = new float[3];

	private float[]magneticValues = new float[3];
	private float[]smoothedMagnetic = new float[3];

	/**
	 * orientationValues holds raw TYPE_ORIENTATION readings, and orientation holds the Euler
	 * angles in degrees that onDrawFrame uses when the mode is outside 1 to 4.
	 */
	private float[]orientationValues = new float[3];
	private float[]orientation = new float[3];

	/**
	 * Picks the orientation method: 1 to 4 build a rotation matrix (raw, both inputs filtered,
	 * only magnetic filtered, only acceleration filtered), and 5 to 12 produce Euler angles.
	 * Static, so it applies to every instance.
	 */
	private static int orientationMode = 2;

	/**
	 * Used as the window depth passed to gluUnProject (1.0 is the far plane) and as a multiplier
	 * on the result.
	 */
	float scale = 1.0f;
	
	/**
	 * Listening starts in the constructor, so sensor events flow from the moment the renderer
	 * exists; unregisterSensors stops them and registerSensors restarts them.
	 */
	public ArRenderer(Activity activity) {
		this.activity = activity;

		appContext = activity.getApplicationContext();

		hudRenderer = new CircleRenderer();
		radarRenderer = new WebRenderer();

		sensorManager=(SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);

		accelerometerSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	   
		registerSensors();
	}

	/**
	 * Maps a 0..1 fraction to 0..90 degrees; 0.5 gives 45.
	 */
	private float fractionToAngle(float fraction){
		return 90 * fraction;
	}

	/**
	 * Clones the event values so the stored arrays are independent of the event's buffer;
	 * lowPassFilter later shifts the stored raw arrays in place. Other sensor types are ignored.
	 */
	private void cacheSensorValues(SensorEvent event){

		int sensorType = event.sensor.getType();
		switch(sensorType){

		case Sensor.TYPE_ACCELEROMETER:
			accelerometerValues = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magneticValues = event.values.clone();
			break;
		case Sensor.TYPE_ORIENTATION:
			orientationValues = event.values.clone();
			break;

		}
	}

	/**
	 * Null text is dropped; anything else goes to AppHelper.reportError with a fixed prefix.
	 */
	private void logError(String errorText){

		if(errorText==null) return;

		AppHelper sh = new AppHelper();
		sh.reportError(activity, "Problem in Android.HoldMeUp: Error is "+errorText);

	}

	/**
	 * Takes a weighted root mean square: the old smoothed value has weight 20 and the new reading
	 * weight 1. Both arrays are shifted by +200 before the math and back afterwards, so the raw
	 * array is only changed temporarily and inputs above -200 stay positive under the root.
	 */
	private void lowPassFilter(float[] smoothedValues, float[] rawValues){
		//shift values by 200 so they stay positive under the square root

		final int filterCoeff = 20;
		int k = filterCoeff;

		rawValues[0] += 200;
		rawValues[1] += 200;
		rawValues[2] += 200;

		smoothedValues[0] += 200;
		smoothedValues[1] += 200;
		smoothedValues[2] += 200;

		// Example: smoothed 0 and raw 9.8 become 200 and 209.8; sqrt((20*40000 + 44016)/21) is
		// about 200.48, so the new smoothed value is about 0.48. The output creeps toward the
		// reading over many events.
		smoothedValues[0] = (float)Math.sqrt ( ((k * (smoothedValues[0]*smoothedValues[0])) + rawValues[0]*rawValues[0]) / (1+k));
		smoothedValues[1] = (float)Math.sqrt( ((k * (smoothedValues[1]*smoothedValues[1]) ) + rawValues[1]*rawValues[1]) / (1+k));
		smoothedValues[2] = (float)Math.sqrt( ((k * (smoothedValues[2]*smoothedValues[2]) ) + rawValues[2]*rawValues[2]) / (k+1));

		smoothedValues[0] -= 200;
		smoothedValues[1] -= 200;
		smoothedValues[2] -= 200;

		rawValues[0] -= 200;
		rawValues[1] -= 200;
		rawValues[2] -= 200;

	}

	/**
	 * Returns a shallow copy of the array.
	 */
	private float[]copyArray(float[]x){
		return x.clone();
	}
	
	public void unregisterSensors(){
		sensorManager.unregisterListener(this, accelerometerSensor);
		sensorManager.unregisterListener(this, magneticSensor);
	}

	public void setOffset(float x, float y){
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Rebuilds nearbyTourItems from the server JSON and then re-merges nearbyTours. The page
	 * arguments number the titles, and targetW and targetH cut each item's icon out of one stacked
	 * image in the photo folder.
	 */
	public void loadNearbyTours(int pageCount, int itemsPerPage,
			String photoFolder, String photoFile, int targetW, int targetH, String dataFromServer){

		AppHelper sh = new AppHelper();
		// The stored position is divided by 1E06, so 45500000 becomes 45.5 degrees.
		final float latitude  = (float)((float)sh.getLat(activity) / 1E06);
		final float longitude = (float)((float)sh.getLng(activity) / 1E06);
		final double altitude  = sh.getAltitude(activity);

		Location currentLocation = new Location("CurrentLocation");
		currentLocation.setLatitude(latitude);
		currentLocation.setLongitude(longitude);
		currentLocation.setAltitude(altitude);
		
		String unit = sh.getLengthUnit(activity);

		// Reset before parsing, so an exception partway through leaves only the items parsed so
		// far. The catch still falls through to the merge, while the early returns below skip it
		// and leave nearbyTours as it was.
		nearbyTourItems = new ArrayList();

		try{

			JSONObject allData = new JSONObject(dataFromServer);

			// Takes the first of these keys that is present. The final lookup uses getJSONObject,
			// which throws when the key is absent and so jumps to the catch.
			JSONObject nearbyToursData = allData.optJSONObject("NearbyCombinedTours");
			if(nearbyToursData == null){
				nearbyToursData = allData.optJSONObject("NearbyTours");
				if(nearbyToursData == null){
					nearbyToursData = allData.optJSONObject("NearbyCustomTours");
					if(nearbyToursData == null){
						nearbyToursData = allData.optJSONObject("NearbyTourStops");
						if(nearbyToursData == null){
							nearbyToursData = allData.getJSONObject("NearbyPointsOfInterest");
						}
					}
				}
			}
			if(nearbyToursData == null) return;

			Bitmap iconBmp = null;

			////////////
			// TEST IF ICON FILE EXISTS
			//////////
			if( sh.containsFileInDir(appContext, photoFolder, photoFile)==true){
				// Mode 0 is Context.MODE_PRIVATE; getDir creates the folder if it is missing.
				String photoFolderPath = appContext.getDir(photoFolder, 0).getAbsolutePath();

				try{
					File file = new File(photoFolderPath, photoFile);
					// Files of 10 bytes or less are skipped, leaving iconBmp null so no card gets
					// an icon.
					if(file.exists() && file.length()> 10){

						iconBmp = BitmapFactory.decodeFile(photoFolderPath+"/"+photoFile);
					}
				} catch(Exception io){
					logError("Exception in OpenGLRenderer.initARViews: File is "
							+photoFile+". Message is "+io.getMessage());
				}
			}

			// A missing "Results" array returns before the merge.
			JSONArray toursArray = nearbyToursData.optJSONArray("Results");
			if(toursArray == null) return;

			Location targetLocation;
			int toursCount=toursArray.length();
			for(int i=0; i<toursCount; i++){

				JSONObject venue = toursArray.getJSONObject(i);
				VenueData vdv = new VenueData();

				float targetLat = (float)venue.getDouble("Lat");
				float targetLng = (float)venue.getDouble("Lng");

				targetLocation = new Location("From data");
				targetLocation.setLatitude(targetLat);
				targetLocation.setLongitude(targetLng);

				// bearingTo gives -180..180 degrees; adding 360 and subtracting it again when over
				// 360 maps that to 0..360. For example, -30 becomes 330 and 45 becomes 405 and
				// then 45; a bearing of 0 ends up as 360.
				vdv.bearing = 360 + currentLocation.bearingTo(targetLocation);
				if(vdv.bearing > 360) vdv.bearing = vdv.bearing - 360;

				// Straight-line distance in meters, which the distance text and
				// spreadOverlappingItems both use.
				vdv.distance = currentLocation.distanceTo(targetLocation);


				//keep references to nearby venues
				vdv.tourId = venue.optInt("TourID", -1);
				// Each missing ID becomes -1; handleTap only acts on IDs above 0.
				vdv.customTourId = venue.optInt("CustomTourID", -1);
				vdv.tourStopId = venue.optInt("TourStopID", -1);
				vdv.bizPageId = venue.optInt("BizPageID", -1);
				vdv.dealId = venue.optInt("DealID", -1);

				// Items with a business page or a deal are marked open.
				if ((vdv.bizPageId > 0) || (vdv.dealId > 0) )
					vdv.open=true;

				// Numbering continues across pages: page 2 with 10 per page gives the first item
				// "11. Title".
				vdv.name = ((pageCount-1)*itemsPerPage + i+1) +". "+venue.optString("Title", " ");

				vdv.mediaType = venue.optString("Format", null);


				// Server text wins. Otherwise, for example, 2500 m with unit "mi" gives 2.5 /
				// 1.609344 ≈ 1.55, shown as "1.55 mi"; any other unit, including null, gives "2.50
				// km".
				vdv.distanceText = venue.optString("Distance", null);
				if(vdv.distanceText==null){
					double distanceInKm = vdv.distance/1000.0;
					if(unit!=null && unit.equals("mi")) {
						double distanceInMiles = distanceInKm / 1.609344;
						String formattedDistance = distanceFormat.format(distanceInMiles);
						vdv.distanceText =  formattedDistance+ " mi";
					}
					else {
						String formattedDistance = distanceFormat.format(distanceInKm);
						vdv.distanceText =  formattedDistance+ " km";
					}
				}

				vdv.author = venue.optString("Author", null);
				vdv.duration =  venue.optString("Time", null);

				vdv.free = venue.optBoolean("Free", true);
				vdv.price = venue.optDouble("Price", 0.0);
				vdv.currency = venue.optString("PriceUnit", "USD");

				vdv.index = i;

				// An item counts as free when the field is absent. A paid item with a price of 0
				// or less gets no price label. Only USD gets a "$" prefix; other currencies show the
				// bare number.
				if(vdv.free) vdv.priceLabel = activity.getString(R.string.free_label);
				else
					if(vdv.price > 0){
						String symbol = "";
						if(vdv.currency!=null && vdv.currency.equals("USD")) symbol="$";
						String formatted = (new DecimalFormat("0.00")).format(vdv.price);
						vdv.priceLabel = symbol+formatted;
					}

				//icons are stacked in one image; cut out the one for this item
				Bitmap tmpBmp=null;
				if(iconBmp!=null && i> -1){

					// Row i starts at i * targetW, so the width also serves as the vertical step.
					// The first row starts at y = 1 and is one pixel shorter. With 64x64 icons,
					// i=0 cuts y=1 with height 63, and i=2 cuts y=128 with height 64. A crop
					// outside the image throws, which is logged, and the card is built without an
					// icon.
					int sourceY = i * targetW, cropHeight;
					if(sourceY < 1) {
						sourceY = 1;
						cropHeight = targetH - 1;
					} else {
						cropHeight = targetH;
					}
					try {
						tmpBmp =Bitmap.createBitmap(iconBmp , 0, sourceY, targetW ,cropHeight);
					} catch (Exception e){
						logError("Exception in OpenGLRenderer.initARViews: File is "
								+photoFile+". Message is "+e.getMessage());
					}
				}
				TourCard card = new TourCard();
				// Built with the item's current pitch; spreadOverlappingItems later assigns the
				// real pitch and refreshes the card.
				card.setCompactContent(vdv.name, vdv.author, vdv.duration, vdv.distanceText, vdv.mediaType, vdv.priceLabel, vdv.bearing, vdv.pitch, tmpBmp);
				vdv.card = card;

				nearbyTourItems.add(vdv);	
			}
			
		} catch (Exception e){
			logError("Problem in OpenGLRenderer.initARViews: File is "
					+photoFile+". Exception message is "+e.getMessage());
		}

		// Tours come first and deals follow, so a deal's position in nearbyTours is offset by the
		// tour count. A null list gives a count of -1, which skips its loop.
		nearbyTours = new ArrayList();
		int itemsCount= nearbyTourItems!=null?  nearbyTourItems.size() : -1;
		for(int i=0; i<itemsCount; i++){
			nearbyTours.add(nearbyTourItems.get(i));
		}
		itemsCount=nearbyDeals!=null?nearbyDeals.size() : -1;
		for(int i=0; i<itemsCount; i++){
			nearbyTours.add(nearbyDeals.get(i));
		}	


	}

	/**
	 * Each load method replaces only its own list, so loading deals keeps the last tours and the
	 * reverse.
	 */
	public ArrayList nearbyDeals = null, nearbyTourItems = null;

	/**
	 * Same flow as loadNearbyTours, except the "Results" array sits at the top level and every
	 * item is a deal with the detailed card layout.
	 */
	public void loadNearbyDeals(String photoFolder, String photoFile, int photoWidth,
			int photoHeight, String dataFromServer){

		AppHelper sh = new AppHelper();
		final float latitude  = (float)((float)sh.getLat(activity) / 1E06);
		final float longitude = (float)((float)sh.getLng(activity) / 1E06);
		final double altitude  = sh.getAltitude(activity);

		Location currentLocation = new Location("CurrentLocation");
		currentLocation.setLatitude(latitude);
		currentLocation.setLongitude(longitude);
		currentLocation.setAltitude(altitude);

		String unit = sh.getLengthUnit(activity);

		nearbyDeals = new ArrayList();

		try{

			JSONObject allDeals = new JSONObject(dataFromServer);

			JSONArray dealsData = null;

			dealsData = allDeals.optJSONArray("Results");

			if(dealsData == null) return;

			Bitmap iconBmp = null;

			//////////////////
			// TEST IF ICON FILE EXISTS
			//////////////////

			if( sh.containsFileInDir(appContext, photoFolder, photoFile)==true){
				String photoFolderPath = appContext.getDir(photoFolder, 0).getAbsolutePath();

				try{
					File file = new File(photoFolderPath, photoFile);
					if(file.exists() && file.length()> 10){

						iconBmp = BitmapFactory.decodeFile(photoFolderPath+"/"+photoFile);
					}
				} catch(Exception io){
					logError("Exception in OpenGLRenderer.initARDealViews: File is "
							+photoFile+". Message is "+io.getMessage());
				}
			}

			Location targetLocation;
			int itemsCount=dealsData.length();
			// Counts only deals that take their icon from the stacked image, so a deal with a
			// bundled icon (Icon > 0) does not use up a row. Deals [Icon 3, URL, URL] use rows 0
			// and 1.
			int k=-1;
			for(int i=0; i<itemsCount; i++){

				JSONObject venue = dealsData.getJSONObject(i);

				VenueData vdv = new VenueData();

				float targetLat = (float)venue.getDouble("Lat");
				float targetLng = (float)venue.getDouble("Lng");

				targetLocation = new Location("From deal");
				targetLocation.setLatitude(targetLat);
				targetLocation.setLongitude(targetLng);

				vdv.bearing = 360 + currentLocation.bearingTo(targetLocation);
				if(vdv.bearing > 360) vdv.bearing = vdv.bearing - 360;

				vdv.distance = currentLocation.distanceTo(targetLocation);

				//keep references to nearby deals

				vdv.open=true;
				// Missing IDs become -1; DealID is what routes a tap to Deal.launch.
				vdv.dealId = venue.optInt("DealID", -1);
				vdv.bizPageId = venue.optInt("BizPageID", -1);
				vdv.bannerId = venue.optInt("BannerID", -1);
				vdv.campaignId = venue.optInt("CampaignID", -1);

				vdv.name =venue.optString("Title", " ");

				vdv.distanceText = venue.optString("Distance", null);
				if(vdv.distanceText==null){
					double distanceInKm = vdv.distance/1000.0;
					if(unit!=null && unit.equals("mi")) {
						double distanceInMiles = distanceInKm / 1.609344;
						String formattedDistance = distanceFormat.format(distanceInMiles);
						vdv.distanceText =  formattedDistance+ " mi";
					}
					else {
						String formattedDistance = distanceFormat.format(distanceInKm);
						vdv.distanceText =  formattedDistance+ " km";
					}
				}

				// These fields feed the detailed card and the ad-click report in handleTap.
				vdv.dealDescription = venue.optString("Description", null);
				vdv.expiresText = venue.optString("Expire", null);
				vdv.callback = venue.optString("CB", null) ;
				vdv.clickedAdId = venue.optInt("ClickedAdID",-1);

				vdv.iconId =venue.optInt("Icon",-1);
				vdv.iconUrl =venue.optString("IconURL", null);

				Bitmap tmpBmp=null;
				if(vdv.iconId > 0){
					tmpBmp = sh.getDealIcon(vdv.iconId, appContext);
				} else if(vdv.iconUrl!=null && iconBmp!=null){
					k++;

					int sourceY = k * photoWidth, cropHeight;
					if(sourceY < 1) {
						sourceY=1;
						cropHeight = photoHeight - 1;
					} else {
						cropHeight = photoHeight;
					}
					try {
						tmpBmp =Bitmap.createBitmap(iconBmp , 0, sourceY,
								photoWidth ,cropHeight);

					}  catch (Exception e){
						logError("Exception in OpenGLRenderer.initARDealViews: File is "
								+photoFile+", photoCount = "+k+" iconURL = "+vdv.iconUrl+" . Message is "+e.getMessage());
					}
				}

				// The detailed layout carries description and expiry text instead of the author,
				// duration, format and price used for tours.
				TourCard card = new TourCard();
				card.setDetailedContent(vdv.name, vdv.dealDescription, vdv.expiresText, vdv.distanceText, vdv.bearing, vdv.pitch, tmpBmp);
				vdv.card = card;

				nearbyDeals.add(vdv);
			}
		} catch (Exception e){
			logError("Exception in OpenGLRenderer.initARDealViews: Message is "+e.getMessage());
		}

		// Same merge as in loadNearbyTours, so the load methods can be called in either order.
		nearbyTours = new ArrayList();
		int itemsCount= nearbyTourItems!=null?  nearbyTourItems.size() : -1;
		for(int i=0; i<itemsCount; i++){
			nearbyTours.add(nearbyTourItems.get(i));
		}
		itemsCount=nearbyDeals!=null?nearbyDeals.size() : -1;
		for(int i=0; i<itemsCount; i++){
			nearbyTours.add(nearbyDeals.get(i));
		}	

	}


	/**
	 * Expects a point from screenToWorld. Among all cards whose hitTest succeeds, the one with the
	 * smallest hitError is chosen. The loop runs from the end and needs a strictly smaller error,
	 * so on a tie the later item, such as a deal over a tour, wins.
	 */
	public boolean handleTap(
			float[] touchScreenPoint, //touch point in world coordinates
			Activity activity){

		if(nearbyTours==null) return false;

		int visibleTourCount=nearbyTours.size();
		float minError = Float.MAX_VALUE;
		int bestIndex = -1;

		//examine in reverse order 
		for(int i=visibleTourCount-1; i>-1; i--){

			VenueData vd = (VenueData) nearbyTours.get(i);
			TourCard vv = vd.card;
			if(vv.hitTest(touchScreenPoint) == true && minError > vv.hitError){
				minError = vv.hitError;
				bestIndex = i;
			}
		}
		// The chosen card is marked pressed and then routed by the first positive ID in the order
		// deal, tour stop, custom tour, tour. A hit with none of these returns false.
		if(bestIndex > -1){
			VenueData vdSelected = (VenueData) nearbyTours.get(bestIndex);
			TourCard vv = vdSelected.card;
			vv.pressed = true;
			if(vdSelected.dealId > 0){
				Deal.launch(appContext,  vdSelected.dealId,
						vdSelected.bizPageId, vdSelected.clickedAdId, vdSelected.campaignId,
						vdSelected.callback, null);

				// The deal click is reported after the deal screen is launched.
				AppHelper sh = new AppHelper();
				sh.reportAdClick(activity, "OpenGLRenderer:Deal"+vdSelected.dealId,
						-1,-1,-1,-1, vdSelected.bizPageId, vdSelected.clickedAdId, vdSelected.campaignId, vdSelected.callback);

				return true;
			}
			if(vdSelected.tourStopId >0 ){
				TourStop.launch(activity,  vdSelected.tourStopId, -1 , -1, null, false, false, null, null);
				return true;
			} 
			if(vdSelected.customTourId > 0){

				CustomTour.launch(activity, -1 , vdSelected.customTourId, -1, null, false, null, null);
				return true;
			}
			if(vdSelected.tourId > 0){

				Tour.launch(activity, -1 , -1, vdSelected.tourId, null, false, null, null);
				return true;
			}
		}

		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int _accuracy) {

	}

	/**
	 * Runs on the GL thread. It applies the device rotation, moves the scene in front of the
	 * camera and draws, then rebuilds the projection and saves the matrices for touch mapping.
	 */
	@Override
	public void onDrawFrame(GL10 gl10) {

		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl10.glLoadIdentity(); 

		////////////////
		// ORIENTATION //
		///////////////

		if( orientationMode==1 || orientationMode==2 ||   //matrix as control
				orientationMode==3 || orientationMode==4 ){

			// The shared matrix is remapped into a fresh local array under the lock, so the draw
			// call uses a consistent copy. Remapping Y and -X turns the axes for a screen rotated
			// 90 degrees.
			float[]remappedR = new float[16];
			synchronized(this){
				SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, remappedR);
			}
			gl10.glMultMatrixf(remappedR, 0);

		} else { //euler angles as control
			// Euler angles in degrees, applied as roll about Y, then pitch about X, then yaw about
			// Z.
			gl10.glRotatef(orientation[2], 0, 1, 0);
			gl10.glRotatef(orientation[1], 1, 0, 0);
			gl10.glRotatef(orientation[0], 0, 0, 1);
		}

		//move the scene in front of the camera
		gl10.glTranslatef(0, 0, -9.0f);

		// Draw order is HUD, cards, radar. With GL_LEQUAL depth testing, a later shape at equal
		// depth draws over an earlier one.
		hudRenderer.draw(gl10);

		if(nearbyTours!=null){

			int visibleTourCount=nearbyTours.size();
			
			for(int i=0; i<visibleTourCount; i++){

				VenueData visibleTour = (VenueData)nearbyTours.get(i);	

				if(visibleTour!=null && visibleTour.card!=null){
					visibleTour.card.draw(gl10);
				}
			}
		}

		radarRenderer.draw(gl10);

		////////////////////////////////
		//get info for touch events    //
		//////////////////////////////
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		// The projection is set after this frame's drawing, so it takes effect from the next
		// frame; the first frame draws with the projection already current.
		gl10.glLoadIdentity();
		
		// 45 degree field of view, near plane 0.1 and far plane 100.
		GLU.gluPerspective(gl10, 45.0f, (float)surfaceWidth / (float)surfaceHeight, 0.1f, 100f);

		gl10.glMatrixMode(GL10.GL_MODELVIEW);

		// Reading matrices back needs the GL11 interface; a context without it fails this cast
		// with ClassCastException.
		GL11 gl11=(GL11)gl10;       

		// These saved values let screenToWorld work outside the render call.
		gl11.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
		gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
	}

	/**
	 * The y coordinate is flipped because screen rows count down from the top and GL rows count
	 * up. With a viewport 800 high, screenY 100 becomes 700. A failed unprojection returns all
	 * zeros, and the fourth element is always 0.
	 */
	public float[] screenToWorld(int screenX, int screenY){

		//convert a touch screen click to the corresponding point in 3D world coordinates
		float[] element = new float[4];

		unprojectBuffer = emptyMatrix.clone();

		boolean ok= (GLU.gluUnProject(screenX, viewport[3] - screenY, scale, 
				modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, unprojectBuffer, 0)==GL10.GL_TRUE);
		if(ok) {
			element[0]=unprojectBuffer[0]*scale; 
			element[1]=unprojectBuffer[1]*scale; 
			element[2]=unprojectBuffer[2]*scale;
		}
		return element;
	}

	/**
	 * SENSOR_DELAY_UI sets a moderate rate suited to screen updates.
	 */
	public void registerSensors(){
		sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Gives each item a pitch from its distance, groups items that would overlap, then lowers each
	 * group member by 9 degrees per place so cards stack downward. Last, it refreshes every card
	 * with its new bearing and pitch.
	 */
	public void spreadOverlappingItems(){
		
		if(nearbyTours == null) return;

		int visibleTourCount=nearbyTours.size();
		// With fewer than two items, no pitch is assigned.
		if(nearbyTours.size() < 2) return;

		// Float.MIN_VALUE is the smallest positive float. If every distance is 0, the division
		// gives 0 and every nearness is 1, so every pitch is 90.
		float maxDistance = Float.MIN_VALUE;
		ArrayList uncategorizedList = new ArrayList();

		for(int i=0; i<visibleTourCount; i++){
			uncategorizedList.add(i);

			VenueData vd = (VenueData)nearbyTours.get(i);
			maxDistance = vd.distance > maxDistance ? vd.distance : maxDistance ;
		}
		for(int i=0; i<visibleTourCount; i++){

			VenueData vd = (VenueData) nearbyTours.get(i);
			// The farthest item gets nearness 0 and pitch 0. Distances 500 and 1000 give nearness
			// 0.5 and 0, so pitches are 45 and 0.
			vd.nearness = 1 - (vd.distance / maxDistance);
			vd.pitch = fractionToAngle(vd.nearness);

		}

		// At most one group per item, which bounds k.
		ArrayList[] spreadGroupList = new ArrayList[visibleTourCount];

		for(int i=0; i < visibleTourCount; i++){
			spreadGroupList[i] = new ArrayList();
		}

		int k=-1;
		do{
			k++;
			VenueData vdBest = null;

			// Each pass seeds a group with the first item not yet grouped and then pulls in the
			// rest that lie close to that seed.
			int bestItemId = (Integer) uncategorizedList.get(0);
			spreadGroupList[k].add(bestItemId);

			vdBest = (VenueData) nearbyTours.get(bestItemId);
			uncategorizedList.remove(0);

			int visibleCount2 = uncategorizedList.size();

			// Runs backward so removing entry i does not shift entries still to be visited.
			for(int i=visibleCount2-1; i>=0; i--){

				int compareItemId = (Integer) uncategorizedList.get(i);
				VenueData vdNearby = (VenueData) nearbyTours.get(compareItemId);

				// Matches items within 2.5 degrees of bearing and 9 degrees of pitch from the
				// seed. The second clause handles the wrap past north: bearings 359 and 1 give 360
				// - 359 + 1 = 2, under 2.5. Closeness is only checked against the seed, not
				// between members.
				if(
						(
								(Math.abs(vdBest.bearing - vdNearby.bearing) < 2.5f
								|| Math.abs(vdNearby.bearing - vdBest.bearing) < 2.5f)

								&& //specify pitch spacing

								(Math.abs(vdBest.pitch - vdNearby.pitch) < 9
								|| Math.abs(vdNearby.pitch - vdBest.pitch) < 9)
						)		
						||
						(
								(360 - vdBest.bearing + vdNearby.bearing < 2.5f
								|| 360 - vdNearby.bearing + vdBest.bearing < 2.5f)

								&& //specify pitch spacing

								(Math.abs(vdBest.pitch - vdNearby.pitch) < 9
								|| Math.abs(vdNearby.pitch - vdBest.pitch) < 9)

						)
				){ //then within item size 2.5f

					spreadGroupList[k].add(compareItemId);
					uncategorizedList.remove(i);
				}		
			}

		} while(uncategorizedList.size() > 0 && k < visibleTourCount);

		// Each pass removes at least its seed, so the loop above ends. Member j drops j * 9
		// degrees: three members at 40 become 40, 31 and 22.
		float pitchStep = 9;

		//spread out the items of each group
		for(int i=0; i < visibleTourCount; i++){
			int groupSz = spreadGroupList[i].size();
			if(groupSz > 0){
				for(int j=0; j < groupSz; j++){

					int groupMemberId = (Integer) spreadGroupList[i].get(j);
					VenueData vdGroupMember = (VenueData) nearbyTours.get(groupMemberId);

					////////////////////////////////////
					//        spread each item        //
					//////////////////////////////////

					vdGroupMember.pitch = vdGroupMember.pitch - (j * pitchStep);

				}
			}
		}

		//refresh view each item
		for(int i=0; i < visibleTourCount; i++){
			// Deals keep the detailed layout and all other items the compact one, as in the load
			// methods. The refresh passes no bitmap.
			VenueData vdd = (VenueData) nearbyTours.get(i);
			TourCard v = vdd.card;

			if(nearbyDeals != null && nearbyDeals.contains(vdd))
				v.setDetailedContent(vdd.name, vdd.dealDescription, vdd.expiresText, vdd.distanceText, vdd.bearing, vdd.pitch, null);
			else
			v.setCompactContent(vdd.name, vdd.author, vdd.duration, vdd.distanceText, vdd.mediaType, vdd.priceLabel,
					vdd.bearing, vdd.pitch, null);

			vdd.card = v;
		}
	}

	/**
	 * Empty: the position used for bearings and distances comes from AppHelper when data loads.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Caches the reading, then updates the matrix or the Euler angles for the current mode. Each
	 * event brings only one sensor's values, so the other input comes from its previous event.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		cacheSensorValues(event);

		//////////////////////
		// ROTATION MATRIX //------------------------------------------------------------
		/////////////////////

		if(orientationMode==1)SensorManager.getRotationMatrix(rotationMatrix, null,
				accelerometerValues, magneticValues);

		// The only mode whose write holds the lock that onDrawFrame takes. Both inputs are
		// smoothed before building the matrix.
		if(orientationMode==2){
			lowPassFilter(smoothedAccelerometer, accelerometerValues);
			lowPassFilter(smoothedMagnetic, magneticValues);

			synchronized(this){
				SensorManager.getRotationMatrix(rotationMatrix, null,
						smoothedAccelerometer, smoothedMagnetic);
			}
		}
		// Only the magnetic reading is smoothed; acceleration is used raw.
		if(orientationMode==3){
			lowPassFilter(smoothedMagnetic, magneticValues);
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, smoothedMagnetic);
		}
		// Only acceleration is smoothed; the magnetic reading is used raw.
		if(orientationMode==4){
			lowPassFilter(smoothedAccelerometer, accelerometerValues);
			SensorManager.getRotationMatrix(rotationMatrix, null,
					smoothedAccelerometer, magneticValues);
		}
		//-------------------------------------------------------------
		//////////////////////////////////////////////////////////
		//				   Euler Angles                        //
		//////////////////////////////////////////////////////////

		if(orientationMode==5){
			// Takes the raw orientation reading. A pitch outside ±90 rotates the three values into
			// other slots.
			orientation = orientationValues.clone();

			if( -90 > orientation[1] ||  orientation[1]  >  90){
				orientation[1] = orientationValues[0];
				orientation[2] = orientationValues[1];
				orientation[0] = orientationValues[2];
			}
		}

		////////////////////////////////////
		// CONVERT ROTATION MATRIX TO EULER//------------------------------------------

		if (orientationMode==6){
			// getOrientation gives azimuth, pitch and roll in radians; 57.29578 is 180/π, and roll
			// is negated.
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			float[] angles = new float[3]; //yaw, pitch, roll
			SensorManager.getOrientation(rotationMatrix, angles);

			//convert from radians to degrees
			orientation[0] = angles[0] * 57.29578f;
			orientation[1] = angles[1] * 57.29578f;
			orientation[2] = angles[2] * -57.29578f;
		}

		// Modes 7 to 12 each read Euler angles from different elements of the 4x4 matrix (rows
		// start at 0, 4 and 8). Each divides by a cosine, so near ±90 degrees the ratio can leave
		// [-1, 1] and asin or acos returns NaN.
		if (orientationMode==7){
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			// rotationMatrix now points to a new copy, so the next getRotationMatrix call writes
			// into that copy.
			rotationMatrix = copyArray(rotationMatrix);

			orientation[2] = (float) Math.asin(rotationMatrix[2]);
			float cosAltitude = (float) Math.cos(orientation[2]);

			//convert from radians to degrees
			orientation[2] = orientation[2] * 57.29578f;

			orientation[0] = -(float) Math.acos(rotationMatrix[0] / cosAltitude) * 57.29578f;
			orientation[1] = (float) Math.acos(rotationMatrix[10] / cosAltitude) * 57.29578f;
		}

		// Uses the third row (elements 8 and 9) and the second row (element 4).
		if (orientationMode==8){
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			rotationMatrix = copyArray(rotationMatrix);

			orientation[2] = (float) Math.asin(-rotationMatrix[8]);
			float cosAttitude = (float) Math.cos(orientation[2]);	

			//convert from radians to degrees
			orientation[2] = orientation[2] * 57.29578f;

			orientation[1] = (float) Math.acos(rotationMatrix[9] / cosAttitude) * 57.29578f;
			orientation[0] = (float) Math.asin(rotationMatrix[4] / cosAttitude) * 57.29578f;
		}

		// The cosine is negated before dividing, which flips the signs of the two angles derived
		// from it.
		if (orientationMode==9){
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			rotationMatrix = copyArray(rotationMatrix);

			orientation[1] = (float) Math.asin(rotationMatrix[9]);
			float cosBank = -(float) Math.cos(orientation[1]);	

			//convert from radians to degrees
			orientation[1] = orientation[1] * 57.29578f;

			orientation[2] = (float) Math.asin(rotationMatrix[8] / cosBank) * 57.29578f;
			orientation[0] = (float) Math.asin(rotationMatrix[1] / cosBank) * 57.29578f;
		}

		// Pitch comes from element 6 in the second row; roll and yaw come from elements 2 and 5.
		if (orientationMode==10){
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			rotationMatrix = copyArray(rotationMatrix);

			orientation[1] = (float) Math.asin( -rotationMatrix[6]);
			float cosHeading = (float) Math.cos(orientation[1]);	

			//convert from radians to degrees
			orientation[1] = orientation[1] * 57.29578f;

			orientation[2] = (float) Math.asin(rotationMatrix[2] / cosHeading) * 57.29578f;
			orientation[0] = (float) Math.acos(rotationMatrix[5] / cosHeading) * 57.29578f;
		}

		// Yaw comes from element 4; the other two angles use acos, so they are never negative.
		if (orientationMode==11){
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			rotationMatrix = copyArray(rotationMatrix);

			orientation[0] = (float) Math.asin(rotationMatrix[4]);
			float cosAttitude = (float) Math.cos(orientation[0]);

			//convert from radians to degrees
			orientation[0] = orientation[0] * 57.29578f;

			orientation[2] = (float) Math.acos(rotationMatrix[0] / cosAttitude) * 57.29578f;
			orientation[1] = (float) Math.acos(rotationMatrix[5] / cosAttitude) * 57.29578f;
		}

		// Same as mode 11 except that yaw is read from the negated element 1.
		if (orientationMode==12){
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magneticValues);

			rotationMatrix = copyArray(rotationMatrix);

			orientation[0] = (float) Math.asin(-rotationMatrix[1]);
			float cosAttitude = (float) Math.cos(orientation[0]);

			//convert from radians to degrees
			orientation[0] = orientation[0] * 57.29578f;

			orientation[2] = (float) Math.acos(rotationMatrix[0] / cosAttitude) * 57.29578f;
			orientation[1] = (float) Math.acos(rotationMatrix[5] / cosAttitude) * 57.29578f;
		}
		//--------------------------------------------------
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Stores the size for the aspect ratio and maps the viewport to the whole surface.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		if (h == 0) h = 1;   // To prevent divide by zero

		surfaceWidth=w; surfaceHeight=h;

		gl.glViewport(0, 0, w, h);
	}

	/**
	 * Sets up the depth test and texturing, then builds a texture only for cards already in
	 * nearbyTours when the surface is created.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// SMOOTHS COLOR BLENDING/SHADING (Gouraud Shading)
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Clears depth to the far value, so the first fragment at any pixel passes the test.
		gl.glClearDepthf(1.0f); // Depth buffer setup	
		// Enable depth test
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// LEQUAL lets a fragment at the same depth as an earlier one still draw.
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// Really Nice Perspective Calculations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		//create a texture for every card
		if(nearbyTours!=null){
			int visibleTourCount = nearbyTours.size();

			for(int i=0; i< visibleTourCount; i++){

				VenueData v = (VenueData) nearbyTours.get(i) ;
				if(v!=null && v.card!=null){
					// Uses the application context that appContext holds.
					v.card.buildTexture(gl, appContext);
				}
			}

		}
	}

}
