package com.ixsano.geogadtours;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay of spot markers. A tap on a marker opens the screen chosen by type, using tourId.
 */
public class SpotOverlay extends ItemizedOverlay {

    private final String logTag = "SpotOverlay";
    /**
     * Holds OverlayItem instances; createItem casts them back by index.
     */
    private ArrayList items = new ArrayList(); // list of OverlayItems
    private Activity activity = null;
    private String type = null;
    private int tourId = -1;
    private int dealId = -1;
	private int bizId = -1;
    private int pageId = -1;
   	private String title = null;
    private long lastTapTime = -1;
    private int markerWidth = -1;
    private int markerHeight = -1;
	
	
    /**
     * Create the overlay.
     * @param marker drawable to be used as the default marker for all items
     *               that are a part of this overlay
     */
    public SpotOverlay(Drawable marker) {
        super(marker);
        // The marker size is cached here and used by hitTest to bound tap coordinates.
        markerWidth = marker.getIntrinsicWidth();
        markerHeight = marker.getIntrinsicHeight();
    }

    /**
     * ************************************************
     * Clear the items currently associated with this 
     * map overlay and reset the tap timer
     */
    
    public void clearItems(){
    	items.clear();
    	// Resetting the timer stops the next tap from being dropped by the one-second repeat
    	// guard.
    	lastTapTime = -1;
    }
    
    
    /**
     * ************************************************
     * Put item's Id into the overlay for hitTest method
     */
    public void setItemId(int idInt){
    	tourId = idInt;
    }
    
    /**
     * ************************************************
     * Put "this" into the overlay for hitTest method
     */
    public void setActivity(Activity ctnx){
    	activity = ctnx;
    }
        
    /**
     * This requires at least one item and replaces the marker of the first item only. It throws if
     * the list is empty.
     */
    public void setMarker2(Drawable inMarker){
		((OverlayItem) items.get(0)).setMarker(inMarker);
    }
    
    
    /**
     * ************************************************
     * Add the balloons and mark the items
     * Add a new OverlayItem to the ArrayList and mark the list 
     * as changed. it will be processed by populate(). If an exact
     * OverlayItem is already on the list, don't re-add it
     */
    public void addItem(OverlayItem item) {
        // The duplicate check uses OverlayItem.equals. populate() still runs on every call so
        // indices stay in step with the list.
        if(!items.contains(item)){
        	items.add(item);
        }
        populate();
    }
    
    /**
     * ************************************************
     * Set the type (TourStop, CustomTour, Tour, BizPage, or Deal)
     */
    public void setType(String inType) {
        type = inType;
    }

    /**
     * ************************************************
     * Return an OverlayItem at the integer index location 
     * representing the latitude and longitude on the map.
     * Called from populate
     */
    @Override
    protected OverlayItem createItem(int i) {
        return (OverlayItem) items.get(i);
    }

    /**
     * ************************************************
     * Suppress shadow images
     * 
     */
    @Override
    public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped, so markers draw without shadows.
        if(!shadow)
            super.draw(canvas, mapView, shadow);
    }

    /**
     * ************************************************
     * Respond if map balloon is tapped
     */
    @Override
    protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
    	// The superclass result is ignored; only the bounds checks below decide a hit.
    	super.hitTest(item, marker, hitX, hitY);

    	// now check for repeat tap
    	long currentTap = SystemClock.uptimeMillis();
    	// Taps within 1000 ms of a tap that hit are ignored. A tap that misses the marker bounds
    	// leaves the window as it was.
    	if(currentTap - lastTapTime > 1000){
	    	if(hitX > 0 && hitX < markerWidth){
	    		if(hitY > 0 && hitY < markerHeight){
	    			lastTapTime = currentTap;

    		        // A null or unrecognized type still returns true without launching anything.
    		        if(type != null){
    		        	if(type.equals("TourStop")){
    				        TourStop.launch(activity, tourId, -1, -1, null, false, false, null, null);
    		        	}
    		        	else if(type.equals("CustomTour")){
    		        		CustomTour.launch(activity, -1, tourId, -1, null, false, null, null);
    		        	}
    		        	else if(type.equals("Tour")){
    		        		Tour.launch(activity, -1, -1, tourId, null, false, null, null);
    		        	}
    		        	else if(type.equals("BizPage")){
    		        		BizPage.startBizPage(activity, tourId, bizId, pageId, title);
    		        	}
    		        	else if(type.equals("Deal")){
    		        		Deal.launch(activity, tourId, dealId, bizId, pageId, title, null);
    		        	}
    		       } 
    			 
    		       return true;
	    		}
	    	}
    	}
    	return false;
    }


	@Override
	protected boolean onTap(int index){
	    // Every tap is consumed; launching happens in hitTest.
	    return true;
    }

    /**
     * ************************************************
     * Return the number of items on the list
     */
    @Override
    public int size() {
        return items.size();
    }
}
