/*
 * Map overlay that shows at most one item: addItem clears the list before adding the new item and
 * then calls populate. Taps are reported as handled and do nothing else. size and createItem read
 * the same list the base class was populated from.
 */
package com.ixsano.geogadtours;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class SimpleMarkerOverlay extends ItemizedOverlay {
	    final private String tag = "MarkerOnOverlay";
	    private ArrayList items = new ArrayList();
	        
	    public void clearItems() {
	    	this.items.clear();
	    }
	    
	    public void addItem(OverlayItem item){
	    	//first clear any previous item
	    	this.clearItems();
	    	//add the selected item
	    	this.items.add(item);
	    	// populate must follow a change to items, so that the base class reads the new item
	    	// through size and createItem.
	    	this.populate();
	    }
	    
	    public SimpleMarkerOverlay(Drawable marker) {
			// marker is the default drawable for items that set none of their own.
			super(marker);
		}
   
	    @Override
	 	protected OverlayItem createItem(int i) {
	 	    return (OverlayItem) items.get(i);
	 	}
	    
	 	@Override
	 	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	 	    	    	 
	 	    super.draw(canvas, mapView, shadow);
	 	
	 	}
 	    
	 	@Override
	 	protected boolean onTap(int i) {
	 	    // Consumes every tap without any further action.
	 	    return true;
	 	}
	 	
	 	@Override
	 	public int size() {
	 	    return this.items.size();
	 	}
}
