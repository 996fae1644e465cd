/*
 * List adapter that wraps another adapter of GalleryItem entries and shows each one as a titled
 * thumbnail cut from a single sprite image. The constructor joins every item's imageUrl with
 * commas and starts an MpGalleryImageTask, which downloads the combined sprite into a private app
 * directory and calls refresh on success. bindView then slices 240-pixel-tall strips from the
 * decoded sprite by item index, scales them by screen density, rounds them, and keeps them in
 * bitmapCache for reuse. The selected array marks the highlighted row, which is drawn with a
 * multiply colour tint.
 */
package com.ixsano.geogadtours;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

public class MpGalleryAdapter extends DelegatingAdapter {

    private final String logTag = "MPGalleryAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Scaled density from the display metrics; it multiplies the 240-pixel icon size, so 1.5 gives
     * 360-pixel icons.
     */
    private float density = 1;
    AppHelper cache= null;
    String cachePath = null;
    File cacheDir = null;
    String spritesUrl = null;
    String imageName = null;
    /**
     * One flag per wrapped item; select leaves exactly one flag true.
     */
    boolean [] selected = null;
    private BackgroundTask loadTask;
    /**
     * The whole decoded sprite, loaded lazily by bindView once the file is present, then kept for
     * later slicing.
     */
    Bitmap cachedBitmap = null;
    Bitmap placeholder = null;
    /**
     * Maps item index to its finished rounded icon, so each index is sliced and scaled only once.
     */
    HashMap bitmapCache = null;
    
    public MpGalleryAdapter(Context context, BaseAdapter adapter) {
        super(adapter);
        this.context = context;
        inflater = LayoutInflater.from(context);
        int sz = this.getCount();
        selected = new boolean[sz];
        
        for(int i=0;i<sz;i++){
        	selected[i] = false;
        }
        
        // The first row starts out highlighted.
        selected[0] = true;
        
	    cache = new AppHelper();
	    if ("mp" != null){
	    	// getDir creates the private mp directory if it does not exist; its absolute path is
	    	// where the task writes the sprite.
	    	cacheDir = this.context.getDir("mp", Context.MODE_PRIVATE); 
			cachePath = cacheDir.getAbsolutePath();
	    }
	    
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Taken from scaledDensity, so the icon size also follows the user's font scale setting.
        density = metrics.scaledDensity;
        bitmapCache = new HashMap();
    	cachedBitmap = null;
	    IxsanoConstants gc = new IxsanoConstants();
        // Download endpoint, looked up by key through IxsanoConstants.
        spritesUrl = gc.string2FromJNI("spritePhotosPostURL");        
        imageName = "MediaGallery.jpg";
	    // Row 0's URL comes first, then each later row's, comma separated: URLs a, b and c give
	    // "a,b,c", and a single item gives just its URL.
	    String imageURLListStr = ((GalleryItem) adapter.getItem(0)).imageUrl;
	    if (sz > 1){
	    	for (int i=1; i<sz; i++){
	    		imageURLListStr += "," + ((GalleryItem) adapter.getItem(i)).imageUrl;
	    	}
	    }

	    // The task reads the three strings as endpoint, file name and URL list, and keeps this
	    // adapter so it can refresh it afterwards.
	    loadTask = new MpGalleryImageTask(this).execute(spritesUrl, imageName, imageURLListStr);
    }
    
    public void clearSelection(){
    	int sz = selected.length;
    	// Clears every flag, then redraws the list.
    	for (int i=0; i<sz;i++){
    		selected[i]=false;
    	}
    	
    	this.refresh();
    }
    
    /**
     * index must lie within the wrapped item count; the list is redrawn twice, once inside
     * clearSelection and once here.
     */
    public void select(int index){
    	this.clearSelection();
    	selected[index]= true;
    	
    	this.refresh();
    }
    
    public void cancelLoad() {
        // Only a task that is still running is cancelled, before the cached files are cleared.
        if (loadTask != null && loadTask.getStatus() == TaskStatus.RUNNING) {
            loadTask.cancel(true);
        }
        // clear cache
        cache.deleteDir(this.context, "mp");
    }
    
     @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items come from the wrapped adapter, so positions match its own.
        GalleryItem item = (GalleryItem) wrapped.getItem(position);
        // Recycled rows keep their GalleryViewHolder tag, so only new rows are inflated.
        View view = (convertView == null) ? createView() : convertView;
        return bindView(item, view, position);
    }

    private View createView() {
        // Inflating with a null parent means the layout params of the XML root are not applied.
        View view = inflater.inflate(R.layout.gallery_item, null);
        GalleryViewHolder holder = new GalleryViewHolder(this);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.image = (ImageView) view.findViewById(R.id.image);
        view.setTag(holder);
        return view;
    }

    private View bindView(GalleryItem item, View view, int position) {
        GalleryViewHolder holder = (GalleryViewHolder) view.getTag();
        holder.title.setText(item.title);
        // Until AppHelper reports the sprite file in mp, a row shows only its title and
        // holder.imageName is cleared.
        boolean exists = cache.containsFileInDir(this.context, "mp", imageName);
        if (exists){
	        try{
    	        // Fast path: an index that was already sliced reuses its cached icon, and only the
    	        // tint for this position is reapplied.
    	        if((item.index > -1)&&(bitmapCache.containsKey(item.index))){
    		          holder.image.setImageBitmap((Bitmap) bitmapCache.get(item.index));
    		          // The tint is set or cleared on every bind because a recycled image view
    		          // keeps the filter from its previous row.
    		          if(selected[position]){
    		        	  int highlightColor = Color.parseColor("#FFFFFF00");
    		        	  holder.image.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
    		          }else{
    		        	  holder.image.clearColorFilter();
    		          }
    	        }else{
    	            // The sprite is decoded once; the length check skips files of 10 bytes or
    	            // fewer, such as an empty download.
    	            if(cachedBitmap == null){
	      		        File fullSprite = new File(cachePath, imageName);
	      		        if (fullSprite.exists()&&(fullSprite.length() > 10)){
	      		        	cachedBitmap = BitmapFactory.decodeFile(cachePath+'/'+imageName);
	      		        }
    	            }
        			if((cachedBitmap != null)&&(item.index > -1)){
        	            // Each index owns a 240-pixel strip: index 2 starts at row 480 and covers
        	            // rows 480 to 719.
        	            int startRow = 240*item.index;
        	            int spriteHeight = 240;
        	            // For index 0 the strip starts at row 1 and is 239 tall, so it still ends
        	            // at row 239.
        	            if (startRow < 1){
        	            	startRow = 1;
        	            	spriteHeight = 239;
        	            }
                        Bitmap spriteBitmap = Bitmap.createBitmap(cachedBitmap, 0, startRow, 240, spriteHeight);
                        // Scaled by density, so 2.0 gives 480 by 480; false turns off filtering
                        // during scaling.
                        Bitmap sized = Bitmap.createScaledBitmap(spriteBitmap, (int)(240*density), (int)(240*density), false);
                        Bitmap icon = AppHelper.getRoundedCornerBitmap(sized);
        	            holder.image.setImageBitmap(icon);                  
        		        // Cached so that the next bind of this index takes the fast path.
        		        bitmapCache.put(item.index, icon);
                        holder.imageName = imageName;
                        if(selected[position]){
	                    	int highlightColor = Color.parseColor("#FFFFFF00");
	                    	holder.image.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
	                    }else{
	                    	holder.image.clearColorFilter();
	                    }
        	        }else{
        	        	// With no sprite or a negative index, the image view keeps whatever it
        	        	// showed last, and only the tint is updated.
        	        	holder.imageName = null;
        	        	if(selected[position]){
	                    	int highlightColor = Color.parseColor("#FFFFFF00");
	                    	holder.image.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
	                    }else{
	                    	holder.image.clearColorFilter();
	                    }
        	        }  		    	
    	        }
       	}catch(Exception ex){
    	        // just log error
    	        logError("Exception in DisplaySpriteAdapter: File is "+imageName+"Message is "+ex.getMessage());
        }
      }else{
    	        holder.imageName = null;
      }

      view.setTag(holder);
      return view;
    } 
    
    final void refresh() {
        // Notifying the change makes the list call getView again for visible rows, which picks up
        // a newly written sprite.
        super.notifyDataSetChanged();
    }
    
	void logError(String errMsg){
		// Null messages are dropped; any other message goes to AppHelper.reportError, prefixed
		// with this class's tag.
		if(errMsg != null){
			AppHelper util = new AppHelper();
			util.reportError(this.context, "Problem in Android."+logTag+": Error is "+ errMsg);
		}
	}
}
