/*
 * Map overlay whose constructor adds one OverlayItem at the given integer coordinates, along with
 * descriptive fields for that point. The long constructor takes kind and kindId from the first
 * positive id among tour, custom tour, tour stop, biz page and deal, then calls populate. A tap
 * stores this overlay's stop index in TourStops.balloonNum and asks TourStops to select this
 * overlay, unless TourStops has saved state. TourStops can swap the item's marker through
 * highlight and unhighlight.
 */
package com.ixsano.geogadtours;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that holds data for a POI related to a map location (used by the map display for tour stops)
 */
class StopOverlay extends ItemizedOverlay{
	
	final TourStops stops;
	
	/**
	 * Backing list for createItem and size. ItemizedOverlay reads both during populate, so an item
	 * must be in the list before populate runs.
	 */
	List items = new ArrayList();

	private Drawable baseMarker = null;
	
	Drawable inactiveMarker = null;
	
	
	private Drawable activeMarker = null;
	
	/**
	 * Holds the whichStop constructor argument; a tap copies it into TourStops.balloonNum.
	 */
	private int stopIndex = -1;

    private boolean clickable = true;
    private boolean visible = true;
    
    /**
     * Set only when one of the ids given to the long constructor is positive; otherwise kind stays
     * null and kindId stays -1.
     */
    String kind = null;
    int kindId = -1;
	
	String title = null;
	String format = null;
	String distance = null;
	String author = null;
	String time = null;
	boolean isFree = false;
	String price = null;
	String subtitle = null;
	
	Bitmap icon = null;

	
	public StopOverlay(final TourStops fragment, final Drawable marker, final Drawable inactiveMarker, final int latitude, int longitude, final String title,
			int whichStop, boolean clickable, boolean visible, Bitmap thumb){
		// Short form for a plain stop. All descriptive strings are null and every id is -1, so
		// kind stays null and isFree is false.
		this(fragment, marker, inactiveMarker, latitude, longitude, title, null, null, null, null, -1, -1, -1, -1, -1, false, null, null, whichStop, clickable, visible, thumb);
	}

	public StopOverlay(final TourStops fragment, final Drawable marker, final Drawable inMarker, final int latitude, int longitude, final String title, final String format,
			final String distance, final String author, final String time, final int tourId, int customTourId, int tourStopId, int bizPageId, int dealId, final boolean isFree, final String price, final String subtitle, int whichStop, boolean clickable, boolean visible, Bitmap thumb){
		
		
		// boundCenterBottom sets the marker's bounds so that its bottom center sits on the map
		// point.
		super(boundCenterBottom(marker));
		
		this.stops = fragment;
		this.baseMarker = marker;
		this.activeMarker = marker;
		this.inactiveMarker = inMarker;
		// The ids are checked in this order and the first positive one wins. For example, tourId
		// 0, bizPageId 7 and dealId 3 give kind "BizPage" and kindId 7.
		if(tourId > 0){
			this.kind = "Tour";
			this.kindId = tourId;
		} else if(customTourId > 0){
			this.kind = "CustomTour";
			this.kindId = customTourId;
		} else if(tourStopId > 0){
			this.kind = "TourStop";
			this.kindId = tourStopId;
		} else if(bizPageId > 0){
			this.kind = "BizPage";
			this.kindId = bizPageId;
		} else if(dealId > 0){
			this.kind = "Deal";
			this.kindId = dealId;
		}
		
		
		this.stopIndex = whichStop;
        this.clickable = clickable;
        this.visible = visible;
        this.title = title;
        this.format = format;
        this.distance = distance;
        this.author = author;
        this.time = time;
        this.isFree = isFree;
        this.price = price;
        this.subtitle = subtitle;
        
        this.icon = thumb;
        // GeoPoint takes the coordinates as given, in microdegrees; for example, 40.5 degrees is
        // 40500000.
        GeoPoint thePoint = new GeoPoint(latitude, longitude);
        OverlayItem theItem = new OverlayItem(thePoint, title, "");
        theItem.setMarker(marker);
        this.items.add(theItem);
        
        // populate comes after the add so that the overlay picks up the new item through size and
        // createItem.
        this.populate();
        
        
	}
	
	public void selectStop(){
		this.stops.selectMarker(this);
	}
	
	public void highlight(int idx){
		OverlayItem theItem = (OverlayItem)items.get(idx);
		// The constructor sets activeMarker to the same drawable as the base marker, so
		// highlighting shows the original marker again.
		theItem.setMarker(boundCenterBottom(activeMarker));
	}

	public void unhighlight(int idx){
		OverlayItem theItem = (OverlayItem)items.get(idx);
		theItem.setMarker(boundCenterBottom(inactiveMarker));

	}
	
	protected OverlayItem createItem(int i) {
	    return (OverlayItem) items.get(i);
	}
	
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView,  shadow);
    }	
	
	@Override
	protected boolean onTap(final int i) {
		
		// While TourStops reports saved state, the tap changes nothing, but returning true still
		// consumes it.
		if(!stops.stateSaved){
			stops.balloonNum = this.stopIndex;
			selectStop();
		}
		
		
		
		return true;
	}
	
	
	
    public int size() {
        return items.size();
    }	
	
}
