package com.ixsano.geogadtours;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Map balloon drawable showing a spot's title, thumbnail, media type, labels and price.
 * BizPage balloons show a category and an optional subtitle instead of the media details.
 */
public class SpotBalloonDrawable extends Drawable {

	/**
	 * This tag is not read anywhere in this class.
	 */
	private final String tag = "SpotBalloon";
	
    // sizes marked with * are scaled by screen density in the constructor
    private float density = 1;

    // balloon's contents
    private String title = null;
    private String mediaType = "mixed";
    private String category = " ";
    private String dateText = null;	
    private String leftText = " ";
    private boolean isFree = false;
    private String price = null;
    
    // BizPage data
    private String pageType = "";
    private String subtitle = null;
    
    // both
    Bitmap thumbnail;

    // placement of balloon
    private int width = 150;				// *screen width
    private int height = 200;				// *screen height
    /**
     * This replaces height when the balloon has neither a free flag nor a price. At 180 it cuts
     * off the row drawn at freeY (190), so the free/price row falls outside.
     */
    private int collapsedHeight = 180;  	// *screen height
    private float thumbX = 25f;				//*
    private float thumbY = 30f;				//*
    private float borderInset = 3.0f; 	// *
   	private float borderRadius = 5.0f;	// *
    private float cornerRadius = 10f;		// *
    /**
     * titleY, line2Y, line3Y, iconY and freeY are not starred but are scaled by density in the
     * constructor too.
     */
    private float titleY = 20f;
    private float line2Y = 150f;
    private float line3Y = 170f;
    private float iconY = 155f;
    private float freeY = 190f;
    private float mediaIconX = 10f;
    /**
     * rightX and centerX come from the unscaled width: 150 - 10/2 = 145 and 150/2 = 75. The
     * constructor then scales them with the other sizes.
     */
    private float rightX = width - cornerRadius/2;
    private float centerX = width/2;
    public int rotation = 0;
    
    // page offset
    public float offsetX = 0;
    public float offsetY = 0;

    int shadowColor;

   	// title
    private int maxTitleLength = 17;
    /**
     * These paints are static, so every balloon shares them. Each new instance reconfigures them,
     * and the last instance's size and shadow color apply to all.
     */
    private static final Paint titlePaint = new Paint();
    private static final Paint borderPaint = new Paint();
    private static final Paint backgroundPaint = new Paint();
    private static final Typeface titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private float titleSize = 15.4f;		// *

    // body
    private int maxLabelLength = 15;  // date label limit
    /**
     * This limit replaces maxLabelLength only when mediaType is "mixed".
     */
    private int maxLabelLengthMixed = 11;  // date label limit when the mixed icon is shown
    private int maxSubtitleLength = 24;	// BizPage subtitle limit
    // body text uses left, center and right aligned paints
    private static final Typeface bodyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private float bodySize = 13f; // *
    private static final Paint leftTextPaint = new Paint();
    private static final Paint centerTextPaint = new Paint();
    private static final Paint rightTextPaint = new Paint();
    private String freeLabel = null;

    // BALLOON ICONS
    Bitmap audioIcon;
    Bitmap videoIcon;
    Bitmap bothIcon;


    /**
     * Create a SpotBalloonDrawable.
     * @param ctx the context of the activity that is creating this drawable
     */
    public SpotBalloonDrawable(Activity ctx) {
        // we use the context's resources to determine the screen's density
        // so we can adjust pixel sizes on the fly
        DisplayMetrics metrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity also includes the user's font scale, so every size below follows the font
        // setting, not only the text.
        density = metrics.scaledDensity;  
        
        // adjust pixel sizes to account for moderate level density
        width *= density;
        height *= density;
        collapsedHeight *= density;
        thumbX *= density;
        thumbY *= density;
        mediaIconX *= density;
        rightX *= density;
        centerX *= density;
        borderInset *= density;
        borderRadius *= density;
        cornerRadius *= density; 
        titleY *= density;
        line2Y *= density;
        line3Y *= density;
        iconY *= density;
        freeY *= density;
        titleSize *= density;
        bodySize *= density;

        // shadowColor must be read before the paints are set up, because setShadowLayer uses it.
        shadowColor = ctx.getResources().getColor(R.color.ixsano_dark);
        thumbnail = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blankscreen100img);
        
        // wire up icons
        audioIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tour_type_audio_blue);
        bothIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tour_type_both_blue);
        videoIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tour_type_video_blue);
       
        // set border/background colors
        borderPaint.setARGB(255, 247, 240, 126); // paint 'n pixie dust yellow		       		
        backgroundPaint.setARGB(180, 0, 0, 0); // background fills black @ 70%
        
        // set title text properties
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(titleTypeface);
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setShadowLayer(2f, 1f, 1f, shadowColor);

        // set body text properties
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setTypeface(bodyTypeface);
        leftTextPaint.setTextSize(bodySize);
        leftTextPaint.setColor(Color.BLACK);
        leftTextPaint.setTextAlign(Paint.Align.LEFT);
        leftTextPaint.setShadowLayer(2f, 1f, 1f, shadowColor);
                
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTypeface(bodyTypeface);
        centerTextPaint.setTextSize(bodySize);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setShadowLayer(2f, 1f, 1f, shadowColor);
        
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setTypeface(bodyTypeface);
        rightTextPaint.setTextSize(bodySize);
        rightTextPaint.setColor(Color.BLACK);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setShadowLayer(2f, 1f, 1f, shadowColor);

        // The free label is resolved once here and reused on every draw.
        freeLabel = ctx.getString(R.string.free_label);
    }

    /**
     * This method will be called to set the content for the balloon to display.
     *
     * @param title the title of the location
     * @param mediaType the mediaType of the location
     * @param pageType the page type; "BizPage" selects the business layout
     */
    public void setContent(String title, String mediaType, String category, String dateText, String leftText, 
    						boolean isFree, String price, String pageType, String subtitle, Bitmap thumbnail) {
        // Every field is overwritten, and any may be null. draw() skips null elements, and a null
        // pageType gives the regular layout.
        this.title = title;
        this.mediaType = mediaType;
        this.category = category;		//default = " "
       	this.dateText = dateText;
        this.leftText = leftText;
        this.isFree = isFree;
        this.price = price;
        this.pageType = pageType;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
    }

    /**
     * Draw the balloon. You shouldn't need to call this.
     *
     * @param canvas the canvas to draw on
     */
	@Override
	public void draw(Canvas canvas) {
		// The limit is reset each draw because the mixed icon may lower it below.
		int labelLimit = maxLabelLength;

	   	// first check if it's current location balloon
	   	if(title != null && title.equals("Current Location") && dateText == null){
	   		//clip the balloon up close to the title
	      	height = (int) (30 * density);
	      	// These writes replace the stored size. After this, getIntrinsicWidth/Height report
	      	// 150 x 30 (times density). This branch ignores offset and rotation.
	      	width = (int) (150 * density);  
			//draw rounded rectangle
			canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, backgroundPaint);
		   	// draw border
		    canvas.drawRoundRect(new RectF(borderInset, borderInset, width - borderInset, 
		    		height - borderInset), borderRadius, borderRadius, borderPaint);
		   	// draw the title 
		    canvas.drawText(title, centerX,  titleY, titlePaint);
	   	}
	   	else {
	   	    // Offset and rotation are applied here and again at the start of each layout branch
	   	    // below.
	   	    if(offsetX != 0.0 || offsetY != 0.0)
	   	    	canvas.translate(offsetX, offsetY);
	   	    if(rotation != 0)
	  	 	    canvas.rotate(rotation, width/2, height/2);
	   	    // The balloon collapses only when there is no price and the spot is not free, since
	   	    // the bottom row would be empty.
	   	    if(price == null && !isFree)
	   	    	height = collapsedHeight;
	   	    
	   	    // BIZ PAGE BALLOON
	   	    if(pageType != null && pageType.equals("BizPage")){
	   	    	
	   	    	// draw the map balloon...
	   	    	// translate and rotate if needed
	   		   	if(offsetX != 0.0 || offsetY != 0.0)
	   		   	    canvas.translate(offsetX, offsetY);
	   		   	if(rotation != 0)
	   	    		canvas.rotate(rotation, width/2, height/2);

	   	    	// draw background
	   			canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, backgroundPaint);
	   		   	// draw border
	   		    canvas.drawRoundRect(new RectF(borderInset, borderInset, width - borderInset, 
	   		    		height - borderInset), borderRadius, borderRadius, borderPaint);
	   	    			
	   	    	// draw thumbnail
	   	    	if(thumbnail != null){
	   	    		// add shadow
	   	    		Bitmap roundMask = AppHelper.getRoundedCornerBitmap(thumbnail);
	   			    canvas.drawBitmap(roundMask, thumbX, thumbY, null);
	   			}
	   	    	
	   		   	// draw the title 
	   		   	if(title != null){
	   		   		// A title longer than 17 keeps 16 characters plus "...". A 20-character title
	   		   		// becomes 19 characters. The shortened text is stored back into the field
	   		   		// until setContent replaces it.
	   		   		if(title.length() > maxTitleLength){
	   		   			title = title.substring(0, maxTitleLength-1);
	   		   			title += "...";
	   		   		}
	   		    	canvas.drawText(title, centerX,  titleY, titlePaint);
	   		   	}
	   		   	
	   			// If there's no Subtitle, draw the Category
	   			if(subtitle == null){	   	    					
	   	    		// With no subtitle, the category moves down to the lower line (line3Y).
	   	    		if(category != null){
	   	   			    canvas.drawText(category, centerX, line3Y, centerTextPaint);
	   	    		}
	   			}
	   			else if(subtitle != null){
	   				// Draw the category and the subtitle
	   	    		if(category != null){
	   	   			    canvas.drawText(category, centerX, line2Y, centerTextPaint);
	   	    		}
	   		   		// The limit is 24. A 30-character subtitle keeps 23 characters plus "..." and
	   		   		// is stored back into the field.
	   		   		if(subtitle.length() > maxSubtitleLength){
	   		   			subtitle = subtitle.substring(0, maxSubtitleLength-1);
	   		   			subtitle += "...";
	   		   		}
	   		    	canvas.drawText(subtitle, centerX, line3Y, centerTextPaint);
	   			}
	   		}
	   	    // NON-BIZ BALLOON
	   	    else{
			   	// OTHER REGULAR BALLOONS
			   	if(offsetX != 0.0 || offsetY != 0.0)
			   	    canvas.translate(offsetX, offsetY);
			   	if(rotation != 0)
			   	    canvas.rotate(rotation, width/2, height/2);
			
			    canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, backgroundPaint);
		
			    // draw border
		    	canvas.drawRoundRect(new RectF(borderInset, borderInset, width - borderInset, height - borderInset), 
		    						borderRadius, borderRadius, borderPaint);
		 
		  	 	// draw thumbnail
		    	if(thumbnail != null){
		    		// add shadow
		    		Bitmap roundMask = AppHelper.getRoundedCornerBitmap(thumbnail);
				    canvas.drawBitmap(roundMask, thumbX, thumbY, null);
				}
			
			   	// draw the title 
		    	if(title != null){
		    		if(title.length() > maxTitleLength){
		    			title = title.substring(0, maxTitleLength-1);
		    			title += "...";
		    		}
		    	    canvas.drawText(title, centerX,  titleY, titlePaint);
		    	}
		    	
			   	// draw the media type icon
		    	if(mediaType != null){
			    	// The match ignores case. Any other value draws no icon and leaves the date
			    	// limit at 15.
			    	if(mediaType.equalsIgnoreCase("audio")){
				   	    canvas.drawBitmap(audioIcon, mediaIconX, iconY, null);
				   	}
				   	else if(mediaType.equalsIgnoreCase("mixed")){
				   	    canvas.drawBitmap(bothIcon, mediaIconX, iconY, null);
				   	    labelLimit = maxLabelLengthMixed;
				   	}
				   	else if(mediaType.equalsIgnoreCase("video")){
					    canvas.drawBitmap(videoIcon, mediaIconX, iconY, null);
				   	}
		    	}
		   	
				// draw the date
		    	if(dateText != null){
		    		// The pre-decrement keeps labelLimit - 1 characters. A 20-character date keeps
		    		// 14 characters plus "..." (10 when mixed).
		    		if(dateText.length() > labelLimit){
		    			dateText = dateText.substring(0, --labelLimit);
		    			dateText += "...";
		    		}
		    	    canvas.drawText(dateText, rightX, line3Y, rightTextPaint);
		    	}
		    	
			   	// draw the leftText
	   	    	if(leftText != null)
	   			    canvas.drawText(leftText, mediaIconX, line2Y, leftTextPaint);
	   	    	
			   	// draw the category
	   	    	if(category != null)
	   			    canvas.drawText(category, rightX, line2Y, rightTextPaint);
	   			    
			   	// draw free/paid
	   			if(isFree)
	   			    canvas.drawText(freeLabel, centerX, freeY, centerTextPaint);
	   			else if(price != null)
	   			    canvas.drawText(price, centerX, freeY, centerTextPaint);
	   	    }
		   	
		   	// Rotation is undone before translation, the reverse of the order in which they were
		   	// applied.
		   	if(rotation != 0)
		   	    canvas.rotate(-rotation, width/2, height/2);
		   	if(offsetX != 0.0 || offsetY != 0.0)
		   	    canvas.translate(-offsetX, -offsetY);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	// If we were to implement this method, it would set the
	// alpha level for the drawable's content.
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	// If we were to implement this method, it would set the color
	// filter for the drawable's content.
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * This reports the current height, which may be the collapsed or clipped value rather than the
	 * constructor's.
	 */
	@Override
	public int getIntrinsicHeight() {
	// return current height of the balloon
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
	// return current width of the balloon
		return width;
	}

}
