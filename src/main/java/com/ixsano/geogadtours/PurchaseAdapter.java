/*
 * Wraps another list adapter and draws each purchase row, taking each tour row's picture from one
 * downloaded sprite sheet of 100-pixel cells. The constructor builds the sheet's file name and a
 * comma-joined list of image URLs from the wrapped items, then starts ImageDownloadTask2 unless
 * that file is already in the private ts directory. getView reuses a row view or inflates one
 * through newView, then fills it in bindView. bindView decodes the sheet once, crops the cell at
 * the item's level and keeps the result in bitmapCache. clearCache drops the crops, and release
 * cancels the download and asks for the ts directory to be deleted.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseAdapter extends DelegatingAdapter {

	private Activity activity;

	private LayoutInflater inflater;

	/**
	 * Scaled density of the default display, set in the constructor; cropped cells are resized to
	 * 100 times this value.
	 */
	private float screenDensity = 1.0f;

	// Holds reference to the downloading thread.
	private BackgroundTask task;

	/**
	 * Absolute path of the ts directory; bindView reads the sprite sheet from this path joined
	 * with fileName.
	 */
	String cachePath = null;

	File cacheDir = null;

	AppHelper fileHelper = null;

	String postUrl = null;

	/**
	 * Sprite sheet file name built by the constructor; it stays null when the items are not mixed
	 * and the first item has no positive id of any kind.
	 */
	String fileName = null;

	ArrayList<Integer> items = new ArrayList<Integer>();

	// Sprite sheet, format icons and placeholder image
	Bitmap spriteSheet = null;

	Bitmap audioIcon = null;

	Bitmap mixedIcon = null;

	Bitmap videoIcon = null;

	/**
	 * Rounded placeholder shown while the sheet is missing or a row has no usable index.
	 */
	Bitmap blankBitmap = null;

	/**
	 * Cropped, scaled and rounded cells keyed by the item's level, so each sheet cell is cut only
	 * once until clearCache replaces the map.
	 */
	HashMap<Integer, Bitmap> bitmapCache = null;

	Context context;

	/**
	 * Creates the adapter and starts downloading the sprite sheet if it is not cached yet.
	 * 
	 * @param parent
	 *            activity showing the list.
	 * @param _adapter
	 *            adapter holding the purchase items.
	 */
	public PurchaseAdapter(Activity parent, BaseAdapter _adapter) {
		super(_adapter);
		this.activity = parent;
		context = parent.getBaseContext();
		fileHelper = new AppHelper();

		inflater = LayoutInflater.from(context);

		if ("ts" != null) {
			// Each sheet is stored in the app's private ts directory, which containsFileInDir and
			// release also name directly.
			cacheDir = context.getDir("ts", Context.MODE_PRIVATE);
			cachePath = cacheDir.getAbsolutePath();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// scaledDensity also follows the user's font size setting; for example, 1.5 makes each
		// cell 150 by 150 pixels.
		screenDensity = metrics.scaledDensity;

		audioIcon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tour_type_audio_blue);
		mixedIcon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tour_type_both_blue);
		videoIcon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tour_type_video_blue);
		blankBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen100img);
		// The placeholder is rounded once here, the same way the cropped cells are rounded in
		// bindView.
		blankBitmap = AppHelper.getRoundedCornerBitmap(blankBitmap);

		bitmapCache = new HashMap<Integer, Bitmap>();
		boolean hasTours = false;
		boolean hasCustomTours = false;

		// An item with a positive tourId adds "tid:", otherwise a positive customTourId adds
		// "ctid:". Items with neither are left out. For example, 3 and custom 7 give
		// "tid:3,ctid:7".
		StringBuffer tids = new StringBuffer();
		int numberOfItems = _adapter.getCount();
		for (int i = 0; i < numberOfItems; i++) {
			int tid = ((TourStopInfo) _adapter.getItem(i)).tourId;
			int ctid = ((TourStopInfo) _adapter.getItem(i)).customTourId;
			if (tid > 0) {
				hasTours = true;
				if (tids.length() > 0) {
					tids.append(",");
				}
				tids.append("tid:" + tid);
			} else if (ctid > 0) {
				hasCustomTours = true;
				if (tids.length() > 0) {
					tids.append(",");
				}
				tids.append("ctid:" + ctid);
			}
		}
		// Name the sprite file after the ids of the listed items
		if (hasTours && hasCustomTours) {
			// Mixed lists reuse the tid and ctid list, so tid:3,ctid:7 gives
			// CombinedTour_tid:3_ctid:7.jpg.
			fileName = "CombinedTour";
			fileName = fileName + "_" + tids.toString().replace(",", "_") + ".jpg";
		} else {
			// Otherwise the first item's ids choose the prefix, checked as tourId, then
			// customTourId, then tourStopId. Ids of that kind from the remaining items are
			// appended without checks, so tours 5 and 8 give Tour_5_8.jpg.
			Object firstItem = _adapter.getItem(0);
			int tourId = ((TourStopInfo) firstItem).tourId;
			int customTourId = ((TourStopInfo) firstItem).customTourId;
			int tourStopId = ((TourStopInfo) firstItem).tourStopId;
			if (tourId > 0) {
				fileName = "Tour";
				String tour_ids = tourId + "";
				if (numberOfItems > 1) {
					for (int i = 1; i < numberOfItems; i++) {
						int tid = ((TourStopInfo) _adapter.getItem(i)).tourId;
						tour_ids = tour_ids + "," + tid;
					}
				}
				fileName = fileName + "_" + tour_ids.replace(",", "_") + ".jpg";
			} else if (customTourId > 0) {
				fileName = "CustomTour";
				String ctour_ids = customTourId + "";
				if (numberOfItems > 1) {
					for (int i = 1; i < numberOfItems; i++) {
						int ctid = ((TourStopInfo) _adapter.getItem(i)).customTourId;
						ctour_ids = ctour_ids + "," + ctid;
					}
				}
				fileName = fileName + "_" + ctour_ids.replace(",", "_") + ".jpg";
			} else if (tourStopId > 0) {
				fileName = "TourStop";
				String tsids = tourStopId + "";
				if (numberOfItems > 1) {
					for (int i = 1; i < numberOfItems; i++) {
						int tsid = ((TourStopInfo) _adapter.getItem(i)).tourStopId;
						tsids = tsids + "," + tsid;
					}
				}
				fileName = fileName + "_" + tsids.replace(",", "_") + ".jpg";
			}
		}
		// The endpoint looked up by spritePhotosPostURL becomes the first download argument.
		postUrl = new IxsanoConstants().string2FromJNI("spritePhotosPostURL");
		// Each item's url keeps everything up to its last slash and then ends in display100sq.jpg,
		// so a/b/photo.jpg becomes a/b/display100sq.jpg. A url without a slash becomes just
		// display100sq.jpg.
		String imgUrls = ((TourStopInfo) _adapter.getItem(0)).url;
		if (imgUrls != null) {
			int urlBoundary = imgUrls.lastIndexOf("/");
			imgUrls = imgUrls.substring(0, urlBoundary + 1);
			imgUrls = imgUrls + "display100sq.jpg";
		}
		if (numberOfItems > 1) {
			for (int i = 1; i < numberOfItems; i++) {
				String urlPath = ((TourStopInfo) _adapter.getItem(i)).url;
				if (urlPath != null) {
					int urlBoundary = urlPath.lastIndexOf("/");
					urlPath = urlPath.substring(0, urlBoundary + 1);
					urlPath = urlPath + "display100sq.jpg";
				}
				// A null url is concatenated as the text null, so the list keeps one
				// comma-separated entry per item in adapter order.
				imgUrls = imgUrls + "," + urlPath;
			}
		}
		AppHelper helper = new AppHelper();
		// Download the sprite sheet only if it is not cached yet
		if (!helper.containsFileInDir(context, "ts", fileName)) {
			// The download arguments are, in order, the post URL, the sheet file name and the
			// joined image URLs; the task is kept so release can cancel it.
			String[] getImages = new String[3];
			getImages[0] = postUrl;
			getImages[1] = fileName;
			getImages[2] = imgUrls;
			task = new ImageDownloadTask2(this).execute(getImages);
		}
	}

	/**
	 * Creates a new view for the specified purchase item.
	 */
	private View newView(TourStopInfo item) {
		ExploreItemViews views = new ExploreItemViews();
		int tourId = item.tourId;
		int customTourId = item.customTourId;
		int tourStopId = item.tourStopId;
		View result;
		// If this is a POI, use POI layout
		if ((tourId < 0) && (customTourId < 0) && (tourStopId < 0)) {
			// A row uses the POI layout only when all three ids are negative; an id of 0 still
			// selects the paid tour layout.
			result = inflater.inflate(R.layout.list_item_poi, null);
			views.nameView = (TextView) result.findViewById(R.id.title);
			views.addressView = (TextView) result.findViewById(R.id.distance);
			views.distanceView = (TextView) result.findViewById(R.id.poi_descr);
		} else {
			result = inflater.inflate(R.layout.list_item_tours_paid, null);
			views.iconView = (ImageView) result.findViewById(R.id.tourstop_image);
			views.nameView = (TextView) result.findViewById(R.id.title);
			views.descriptionView = (TextView) result.findViewById(R.id.time);
			views.addressView = (TextView) result.findViewById(R.id.distance);
			views.thumbnailView = (ImageView) result.findViewById(R.id.format);
			views.timeView = (TextView) result.findViewById(R.id.author);
			views.container = (RelativeLayout) result.findViewById(R.id.box);
			views.statusView = (TextView) result.findViewById(R.id.price);
		}
		// The holder is stored as the tag so bindView can reach the child views without looking
		// them up again.
		result.setTag(views);
		return result;
	}

	/**
	 * Binds details of the tour or tour stop to view.
	 */
	private View bindView(TourStopInfo item, View view, int position) {
		// The view's tag must be the holder set by newView; POI rows use only the three text views
		// that newView sets up for them.
		ExploreItemViews views = (ExploreItemViews) view.getTag();
		int tourId = item.tourId;
		int customTourId = item.customTourId;
		int tourStopId = item.tourStopId;
		// Position of the item's image in the sprite sheet
		int tourStopIndex = item.level;
		// If this is a POI, populate POI object
		if ((tourId < 0) && (customTourId < 0) && (tourStopId < 0)) {
			String text = item.title;
			if (text != null)
				views.nameView.setText(text);
			text = item.address;
			if (text != null)
				views.addressView.setText(text);
			text = item.note;
			// POI notes are cut to their first 75 characters.
			if (text != null && text.length() > 75)
				text = text.substring(0, 75);
			if (text != null)
				views.distanceView.setText(text);
			views.selected = true;
			// Otherwise, populate tour or tour stop object
		} else {
			views.selected = false;
			String text = item.title;
			if (text != null)
				views.nameView.setText(text);
			text = item.email;
			if (text != null)
				views.descriptionView.setText(text);
			text = item.address;
			if (text != null)
				views.addressView.setText(text);
			// An active item shows the free label whatever its price.
			if (item.active) {
				views.statusView.setVisibility(View.VISIBLE);
				views.statusView.setText(context.getString(R.string.free_label));
			} else {
				// Other items show a price only above zero, with two decimals and a $ sign only
				// for USD, so 4.5 USD shows $4.50 and 4.5 in another currency shows 4.50.
				if (item.price > 0) {
					views.statusView.setVisibility(View.VISIBLE);
					String currency = "";
					if ("USD".equals(item.currency)) {
						currency = "$";
					}
					views.statusView.setText(currency + new DecimalFormat("0.00").format(item.price));
				} else {
					views.statusView.setVisibility(View.GONE);
				}
			}
			// imagePath names the tour format and is matched case-insensitively to one of three
			// icons; any other value or null hides the icon.
			String thumb = item.imagePath;
			if (thumb != null) {
				views.thumbnailView.setVisibility(View.VISIBLE);
				if (thumb.equalsIgnoreCase("Audio")) {
					views.thumbnailView.setImageBitmap(audioIcon);
				} else if (thumb.equalsIgnoreCase("Video")) {
					views.thumbnailView.setImageBitmap(videoIcon);
				} else if (thumb.equalsIgnoreCase("Mixed")) {
					views.thumbnailView.setImageBitmap(mixedIcon);
				} else {
					views.thumbnailView.setVisibility(View.GONE);
				}
			} else {
				views.thumbnailView.setVisibility(View.GONE);
			}
			thumb = item.subtitle;
			if (thumb != null)
				views.timeView.setText(thumb);
			// Cut the item's image out of the cached sprite sheet
			if (fileHelper.containsFileInDir(context, "ts", fileName)) {
				try {
					// Cached crops are used first; a negative level never enters the cache and
					// falls through to the placeholder.
					if ((tourStopIndex > -1) && bitmapCache.containsKey(tourStopIndex)) {
						views.iconView.setImageBitmap(bitmapCache.get(tourStopIndex));
					} else {
						// Once decoded, the sheet is kept for later rows; files of 10 bytes or
						// less are not decoded.
						if (spriteSheet == null) {
							File file = new File(cachePath, fileName);
							if (file.exists() && (file.length() > 10)) {
								spriteSheet = BitmapFactory.decodeFile(cachePath + "/" + fileName);
							}
						}
						if (spriteSheet != null && (tourStopIndex > -1)) {
							// Cells are stacked vertically 100 pixels apart at x 0, so level 2 is
							// cut from y 200 to 300.
							int originY = 100 * tourStopIndex;
							int originX = 0;
							int sideX = 100;
							int sideY = 100;
							// The first cell starts one pixel down and is one pixel shorter
							if (originY < 1) {
								// For example, level 0 is cut from y 1 with a height of 99.
								sideY = 99;
								originY = 1;
							}
							Bitmap cropImage = Bitmap.createBitmap(spriteSheet, originX, originY, sideX, sideY);
							// Scaling ignores aspect ratio, so the 99-pixel first cell is
							// stretched to the same square as the others.
							cropImage = Bitmap.createScaledBitmap(cropImage, (int) (100 * screenDensity), (int) (100 * screenDensity), false);
							cropImage = AppHelper.getRoundedCornerBitmap(cropImage);
							views.iconView.setImageBitmap(cropImage);
							bitmapCache.put(tourStopIndex, cropImage);
							// Remember which sprite file the image came from
							views.label = fileName;
						} else {
							views.label = null;
							views.iconView.setImageBitmap(blankBitmap);
						}
					}
				} catch (Exception e) {
					// Errors such as a cell lying outside the decoded sheet are logged and leave
					// the icon as it was.
					logProblem("Exception in DisplaySpriteAdapter: File is " + fileName + ". Message is " + e.getMessage());
				}
			} else { // Sprite sheet not cached yet
				views.label = null;
				views.iconView.setImageBitmap(blankBitmap);
			}
		}
		view.setTag(views);
		return view;
	}

	/**
	 * Reports a problem while loading the sprite images.
	 * 
	 * @param msg
	 *            problem description.
	 */
	void logProblem(String msg) {
		// Null messages are ignored; others get a prefix and are passed with the activity to
		// AppHelper.reportError.
		if (msg != null) {
			AppHelper helper = new AppHelper();
			helper.reportError(activity, "Problem in Android.DisplaySpriteAdapter: Error is " + msg);
		}
	}

	/**
	 * Clear the cache.
	 */
	final void clearCache() {
		super.notifyDataSetChanged();
		// Only the crops are dropped; spriteSheet and fileName stay, so later binds cut cells
		// again from the same decoded sheet.
		bitmapCache = new HashMap<Integer, Bitmap>();
	}

	/**
	 * Get sprite image filename
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Deletes the cached sprite images.
	 */
	public void release() {
		// task is set only when the constructor started a download. After it is cancelled, the
		// whole ts directory name is passed to deleteDir, not just this adapter's file.
		if (task != null) {
			// Cancel the download task
			task.cancel(true);
		}
		fileHelper.deleteDir(context, "ts");
	}

	/**
	 * Handles getting view
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TourStopInfo result = (TourStopInfo) wrapped.getItem(position);
		// Items come from the wrapped adapter; a recycled view is rebound as it is, and newView
		// runs only when no view is given.
		return bindView(result, (view == null) ? newView(result) : view, position);
	}
}
