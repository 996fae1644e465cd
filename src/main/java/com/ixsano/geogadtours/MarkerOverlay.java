/*
 * Map overlay holding one marker for one place, together with the details shown when it is tapped.
 * The full constructor works out which kind of item it is, copies the display fields, builds one
 * OverlayItem at the given microdegree position, and calls populate so the map can draw it. A tap
 * stores this overlay's tapIndex in the Mapper's selectedItemIndex and asks the Mapper to show the
 * item detail. activate and deactivate swap the marker drawable and also switch whether draw
 * paints anything at all.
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

class MarkerOverlay extends ItemizedOverlay {
    final Mapper mapper;
    /**
     * Backs createItem and size; the constructor adds exactly one item, at index 0.
     */
    List markers = new ArrayList();
    private Drawable baseMarker = null;
    Drawable inactiveMarker = null;
    private Drawable activeMarker = null;
    /**
     * Index reported back to the Mapper on tap, which the Mapper's next and previous navigation
     * then steps from.
     */
    private int tapIndex = -1;
    private boolean clickable = true;
    private boolean focusable = true;
    /**
     * Set only when one of the id arguments is positive; otherwise kind stays null and kindId
     * stays -1.
     */
    String kind = null;
    int kindId = -1;
    String title = null;
    String format = null;
    String distance = null;
    String author = null;
    String time = null;
    boolean isFree = false;
    String dealText = null;
    String category = null; 
    Bitmap photo = null;
    /**
     * When false, draw paints nothing, so deactivate hides the marker instead of only restyling
     * it.
     */
    private boolean visible = true;

    public MarkerOverlay(Mapper mapper, Drawable drawableBase, Drawable drawableInactive, int latE6, int lonE6, String nameStr, int tapIndex, boolean clickable, boolean focusable, Bitmap photo) {
        // Short form for a plain marker: every id is -1, so kind stays null, and the detail
        // strings are null.
        this(mapper, drawableBase, drawableInactive, latE6, lonE6, nameStr, null, null, null, null, -1, -1, -1, -1, -1, false, null, null, tapIndex, clickable, focusable, photo);
    }
    
    public MarkerOverlay(Mapper mapper, Drawable drawableBase, Drawable drawableInactive, int latE6, int lonE6, String nameStr, String format, String distance, String author, String time, int tourID, int customTourID, int tourStopID, int bizPageID, int dealID, boolean isFree, String dealText, String category, int tapIndex, boolean clickable, boolean focusable, Bitmap photo) {
        // boundCenterBottom anchors the drawable so its bottom centre sits on the map point.
        super(boundCenterBottom(drawableBase));
        this.mapper = mapper;
        this.baseMarker = drawableBase;
        this.activeMarker = drawableBase;
        this.inactiveMarker = drawableInactive;
        // Ids are checked in priority order: deal, business page, tour stop, custom tour, then
        // tour; the first positive one wins. Example: dealID 0, bizPageID 12 and tourID 5 give
        // kind BizPage with kindId 12.
        if (dealID>0) { this.kind = "Deal"; this.kindId = dealID; }
        else if (bizPageID>0) { this.kind = "BizPage"; this.kindId = bizPageID; }
        else if (tourStopID>0) { this.kind = "TourStop"; this.kindId = tourStopID; }
        else if (customTourID>0) { this.kind = "CustomTour"; this.kindId = customTourID; }
        else if (tourID>0) { this.kind = "Tour"; this.kindId = tourID; }
        this.tapIndex = tapIndex;
        this.clickable = clickable;
        this.focusable = focusable;
        this.title = nameStr;
        this.format = format;
        this.distance = distance;
        this.author = author;
        this.time = time;
        this.isFree = isFree;
        this.dealText = dealText;
        this.category = category;
        this.photo = photo;
        // GeoPoint takes millionths of a degree, so 40.5 degrees arrives as 40500000.
        GeoPoint centerPoint = new GeoPoint(latE6, lonE6);
        OverlayItem overlayItem = new OverlayItem(centerPoint, nameStr, "");
        overlayItem.setMarker(drawableBase);
        this.markers.add(overlayItem);
        // populate runs only after markers holds the item, so that the base class can read it
        // through size and createItem.
        this.populate();
    }
    
    public void showInfo() {
        mapper.showItemDetail(this);
    }
    
    /**
     * i indexes markers, where the constructor places its single item at index 0. This also makes
     * the overlay draw again.
     */
    public void activate(int i) {
        OverlayItem oi = (OverlayItem) this.markers.get(i);
        oi.setMarker(boundCenterBottom(this.activeMarker));
        visible = true;
    }
    
    /**
     * The inactive drawable is set, but visible also turns false, so nothing is painted until
     * activate is called.
     */
    public void deactivate(int i) {
        OverlayItem oi = (OverlayItem)this.markers.get(i);
        oi.setMarker(boundCenterBottom(this.inactiveMarker));
        visible = false;
    }
    
    @Override
    protected OverlayItem createItem(int i) {
        return (OverlayItem) this.markers.get(i);
    }

    @Override 
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
      // Skipping super.draw leaves out both the shadow pass and the marker pass while the marker
      // is hidden.
      if (visible) {
          super.draw(canvas, mapView, shadow); }
    }
    
    @Override
    protected boolean onTap(int i) {
        // Returns true to report the tap as handled; i is not used, since tapIndex identifies this
        // marker to the Mapper.
        boolean ret = true;
        // Set before showInfo so the Mapper knows which marker is current when it shows the
        // detail.
        mapper.selectedItemIndex = this.tapIndex;
        this.showInfo();
        return ret;
    }
    
    @Override
    public int size() {
        return this.markers.size();
    }
   
}
