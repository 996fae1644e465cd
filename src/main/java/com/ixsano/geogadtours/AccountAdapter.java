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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Wraps an adapter of TourStopInfo rows. Every row's badge comes from one combined image
 * downloaded once, and each row takes a 100-pixel-high strip of it.
 */
public class AccountAdapter extends DelegatingAdapter {

    // Member data
    private LayoutInflater inflater = null;
    private BackgroundTask loader = null;
    private Context context = null;
    private float scaledDensity = 1.0f;
    /**
     * Passed to every launch in openItem; setAccountType ignores null, so this default stays until
     * a value is set.
     */
    private String accountType = "Account";
    String accountPath = null;
    File accountDir = null;
    AppHelper cache = null;
    String postUrl = null;
    String fileName = null;
    /**
     * Holds one flag per row, read by position in bindView.
     */
    boolean[] checked = null;
    /**
     * Decoded once and kept; neither resetData nor clearCache drops it.
     */
    Bitmap cachedBitmap = null;
    Bitmap audioIcon = null;
    Bitmap bothIcon = null;
    Bitmap videoIcon = null;
    Bitmap blankIcon = null;
    Bitmap problemIcon = null;
    Bitmap processingIcon = null;
    /**
     * Keys are Integer levels and values are cut, scaled and shadowed strips, so each level is cut
     * only once until resetData.
     */
    HashMap bitmapCache = null;
    private Activity activity = null;
    final Runnable refresher = new RefreshRunnable(this);

    // Constructor
    public AccountAdapter(Activity act, BaseAdapter w) {
        super(w);

        this.activity = act;
        // The inflater, the string lookups and the account directory all use this base context.
        this.context = act.getBaseContext();

        this.cache = new AppHelper();

        // Cache the LayoutInflator
        this.inflater = LayoutInflater.from(context);

        // Assign directory label
        String inDirLabel = "account";
        if (inDirLabel != null) {

            this.accountDir = context.getDir(inDirLabel, Context.MODE_PRIVATE);
            this.accountPath = accountDir.getAbsolutePath();

        }

        // Set up array
        int nCount = w.getCount();
        // Sized from the row count at construction, so rows added later need a longer array passed
        // to setChecked.
        this.checked = new boolean[nCount];

        // Populate array
        for (int i = 0; i < nCount; i++) {

            checked[i] = false;

        }

        // Get the display metrics
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Used to scale each 100-pixel strip; a scaledDensity of 1.5 gives 150 by 150.
        this.scaledDensity = metrics.scaledDensity;

        // Prepare other images
        this.audioIcon = BitmapFactory.decodeResource(act.getResources(), R.drawable.tour_type_audio_blue);
        this.bothIcon = BitmapFactory.decodeResource(act.getResources(), R.drawable.tour_type_both_blue);
        this.videoIcon = BitmapFactory.decodeResource(act.getResources(), R.drawable.tour_type_video_blue);

        // Prepare the blank image
        this.blankIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen100img);
        // The placeholder icons get their shadow once here, and every row then shares the same
        // Bitmap.
        this.blankIcon = AppHelper.getRoundedCornerBitmap(blankIcon);

        // Prepare the message image
        this.problemIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.problemscreen100);
        this.problemIcon = AppHelper.getRoundedCornerBitmap(problemIcon);

        // Prepare the message image
        this.processingIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.processingscreen);
        this.processingIcon = AppHelper.getRoundedCornerBitmap(processingIcon);

        // Set up the bitmap cache
        this.bitmapCache = new HashMap();

        // Grabbing all images, so build comma delimited string
        StringBuffer tagString = new StringBuffer();

        // Iterate through records
        int size = w.getCount();
        for (int i = 0; i < size; i++) {

            // tourId takes precedence over customTourId, which takes precedence over tourStopId, the
            // same order as openItem. A row with none of them positive adds no tag.
            int tourId = ((TourStopInfo) w.getItem(i)).tourId;
            int customTourId = ((TourStopInfo) w.getItem(i)).customTourId;
            int tourStopId = ((TourStopInfo) w.getItem(i)).tourStopId;

            // Populate record info
            if (tourId > 0) {

                // Add to our comma-delimited list
                if (tagString.length() > 0) {

                    tagString.append(",");

                }
                tagString.append("tid:" + tourId);

            } else if (customTourId > 0) {

                // Add to our comma-delimited list
                if (tagString.length() > 0) {

                    tagString.append(",");

                }
                tagString.append("ctid:" + customTourId);

            } else if (tourStopId > 0) {

                // Add to our comma-delimited list
                if (tagString.length() > 0) {

                    tagString.append(",");

                }
                tagString.append("tsid:" + tourStopId);

            }

        }

        // Prepare ImageDownloadTask3 post URL and params
        this.fileName = "CombinedTour";
        // Rows with tourId 5 and tourStopId 7 give "CombinedTour_tid:5_tsid:7.jpg".
        this.fileName += "_" + tagString.toString().replace(",", "_") + ".jpg";
        this.postUrl = new IxsanoConstants().string2FromJNI("spritePhotosPostURL");

        // Concatenate URL
        String urls = ((TourStopInfo) w.getItem(0)).url;
        if (size > 1) {

            for (int i = 1; i < size; i++) {

                String url = ((TourStopInfo) w.getItem(i)).url;
                urls += "," + url;

            }

        }

        // Execute the load in background
        String[] params = {postUrl, fileName, urls};
        // The download of the combined image starts as soon as the adapter is built.
        this.loader = new ImageDownloadTask3(this).execute(params);

    }

    // Instantiate a view for the specified position
    private View newView(TourStopInfo cursor) {

        // Set up holder class for reuse purposes
        ViewHolder holder = new ViewHolder();

        // Set up row
        View newView = null;
        // Problem layout for rows that are hidden, expired or featured; the other layout for the
        // rest. getView and bindView apply the same test.
        if (!cursor.visible || cursor.expired || cursor.featured) {

            newView = inflater.inflate(R.layout.account_list_item_tourstop_problem, null);
            holder.rowLayout = (RelativeLayout) newView.findViewById(R.id.box);
            holder.badgeImage = (ImageView) newView.findViewById(R.id.tourstop_image);

            // Cache the title and other child views
            holder.titleText = (TextView) newView.findViewById(R.id.title);
            holder.priceText = (TextView) newView.findViewById(R.id.status);
            holder.pagesText = (TextView) newView.findViewById(R.id.reason);
            holder.ratingText = (TextView) newView.findViewById(R.id.date_added);
            holder.statusText = (TextView) newView.findViewById(R.id.price);
            holder.thumbImage = (ImageView) newView.findViewById(R.id.format);
            holder.durationText = (TextView) newView.findViewById(R.id.author);

            // Add checkbox
            holder.checkBox = (CheckBox) newView.findViewById(R.id.checkbox);
            holder.checkBox.setChecked(false);
            // Each layout gets its own checkbox listener, and only the available layout makes the
            // whole row clickable.
            holder.checkBox.setOnClickListener(new FaveCheckClickListener(this));

        } else {

            newView = inflater.inflate(R.layout.account_list_item_tourstop, null);
            holder.rowLayout = (RelativeLayout) newView.findViewById(R.id.box);
            holder.badgeImage = (ImageView) newView.findViewById(R.id.tourstop_image);

            // Cache the name and other child views
            holder.titleText = (TextView) newView.findViewById(R.id.title);
            holder.distanceText = (TextView) newView.findViewById(R.id.time);
            holder.subtitleText = (TextView) newView.findViewById(R.id.distance);
            holder.thumbImage = (ImageView) newView.findViewById(R.id.format);
            holder.durationText = (TextView) newView.findViewById(R.id.author);

            // Add checkbox
            holder.checkBox = (CheckBox) newView.findViewById(R.id.checkbox);
            holder.checkBox.setChecked(false);
            holder.checkBox.setOnClickListener(new FavesToggleClickListener(this));

            // Add the click listener to the entire row
            holder.rowLayout.setOnClickListener(new TagClickListener(this));

            // Add cache for pricing info
            holder.statusText = (TextView) newView.findViewById(R.id.price);

        }

        // Save holder to view
        newView.setTag(holder);

        // Return the view
        return newView;
    }

    // Bind the data to a view instance
    private View bindView(TourStopInfo cursor, View view, int nPosition) {

        // Set up return value
        View nResult = null;

        // Use holder class for reuse purposes
        ViewHolder holder = (ViewHolder) view.getTag();

        // Get field values
        int tourId = cursor.tourId;
        int customTourId = cursor.customTourId;
        int tourStopId = cursor.tourStopId;

        // Populate result
        if (cursor.visible && !cursor.expired && !cursor.featured) {

            // Inactivate entry
            holder.selected = false;

            // Cache IDs
            holder.tourStopId = tourStopId;
            holder.customTourId = customTourId;
            holder.tourId = tourId;

            // Set title
            String name = cursor.title;
            if (name != null) {

                holder.titleText.setText(name);

            }

            // Add time text
            String distance = cursor.email;
            if (distance != null) {

                holder.distanceText.setText(distance);

            }

            // Add distance text
            String address = cursor.address;
            if (address != null) {

                holder.subtitleText.setText(address);

            }

            // A free row shows the free label whatever its price, and a price of 0 or less hides
            // the label.
            if (cursor.active) {

                // Show FREE label
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.free_label));

            } else if (cursor.price > 0) {

                // Show cost
                holder.statusText.setVisibility(View.VISIBLE);

                // Format the price
                String formatted = "";
                // Only USD gets a "$" prefix; 2.5 USD shows as "$2.50", and 2.5 of any other
                // currency as "2.50".
                if ("USD".equals(cursor.currency)) {

                    formatted += "$";

                }
                formatted += new DecimalFormat("0.00").format(cursor.price);

                // Put the text in the holder
                holder.statusText.setText(formatted);

            } else {

                // Hide price label
                holder.statusText.setVisibility(View.GONE);

            }

            // Set format
            String format = cursor.imagePath;
            if (format != null) {

                // The match ignores case; any other value, or null, hides the icon.
                holder.thumbImage.setVisibility(View.VISIBLE);
                if (format.equalsIgnoreCase("Audio")) {

                    holder.thumbImage.setImageBitmap(audioIcon);

                } else if (format.equalsIgnoreCase("Video")) {

                    holder.thumbImage.setImageBitmap(videoIcon);

                } else if (format.equalsIgnoreCase("Mixed")) {

                    holder.thumbImage.setImageBitmap(bothIcon);

                } else {

                    holder.thumbImage.setVisibility(View.GONE);

                }

            } else {

                holder.thumbImage.setVisibility(View.GONE);

            }

            // Set author text
            String durationString = cursor.subtitle;
            if (durationString != null) {

                holder.durationText.setText(durationString);

            }

            // Cache the row position
            holder.orderIndex = nPosition;

            // Set the checkbox
            holder.checkBox.setChecked(checked[nPosition]);

            // Set the badge image
            if (cache.containsFileInDir(context, "account", fileName)) {

                try {

                    // Check bitmap cache
                    if (cursor.level > -1 && bitmapCache.containsKey(cursor.level)) {

                        // Retrieve bitmap from cache
                        holder.badgeImage.setImageBitmap((Bitmap) bitmapCache.get(cursor.level));

                    } else {

                        // Load bitmap from source file
                        if (cachedBitmap == null) {

                            File file = new File(accountPath, fileName);
                            // Files of 10 bytes or less are not decoded, so a barely written file
                            // does not become cachedBitmap.
                            if (file.exists() && file.length() > 10) {

                                cachedBitmap = BitmapFactory.decodeFile(accountPath + "/" + fileName);

                            }

                        }

                        // Cut this row's image out of the combined bitmap
                        if (cachedBitmap != null && cursor.level > -1) {

                            // Cut the image according to the level
                            int nOffset = cursor.level * 100;
                            int nHeight = 100;
                            // Level 0 starts at pixel row 1 with height 99, so the strip skips the
                            // image's first pixel row. Level 2 covers rows 200 to 299.
                            if (nOffset < 1) {

                                nOffset = 1;
                                nHeight = 99;

                            }
                            // createBitmap throws when the strip runs past the image; the catch
                            // below reports it, and the row keeps its previous image.
                            Bitmap icon = Bitmap.createBitmap(cachedBitmap, 0, nOffset, 100, nHeight);
                            // Scaled without filtering to 100 times scaledDensity on each side, so
                            // 2.0 gives 200 by 200.
                            icon = Bitmap.createScaledBitmap(icon, (int) (100.0f * scaledDensity), (int) (100.0f * scaledDensity), false);
                            icon = AppHelper.getRoundedCornerBitmap(icon);

                            // Load the bitmap and store for later use
                            holder.badgeImage.setImageBitmap(icon);
                            // Stored under the same Integer level that the lookup above uses.
                            bitmapCache.put(cursor.level, icon);

                            // Set records accordingly
                            holder.imageUrl = fileName;

                        } else {

                            // Set records accordingly
                            holder.imageUrl = null;

                            // Attempt to unset image
                            holder.badgeImage.setImageBitmap(blankIcon);

                        }

                    }

                } catch (Exception e) {

                    showError("Exception in AccountAdapter: File is " + fileName + ". Message is " + e.getMessage());

                }

            } else {

                // Set records accordingly
                holder.imageUrl = null;

                // Set to default image
                holder.badgeImage.setImageBitmap(blankIcon);

            }

        } else {

            // Inactivate entry
            holder.selected = false;

            // Cache IDs
            holder.tourStopId = tourStopId;
            holder.customTourId = customTourId;
            holder.tourId = tourId;

            // Set title
            String name = cursor.title;
            if (name != null) {

                holder.titleText.setText(name);

            }

            // Set the badge image accordingly
            if (cursor.featured) {

                // Set the status
                holder.priceText.setText("[Unavailable]");

                // Attempt to unset image
                holder.badgeImage.setImageBitmap(problemIcon);

            } else if (cursor.expired) {

                // Set the status
                holder.priceText.setText("[Banned]");

                // Attempt to unset image
                holder.badgeImage.setImageBitmap(problemIcon);

            } else if (!cursor.visible) {

                // Set the status
                holder.priceText.setText("[Processing]");

                // Attempt to unset image
                holder.badgeImage.setImageBitmap(processingIcon);

            } else {

                // Attempt to unset image
                holder.badgeImage.setImageBitmap(blankIcon);

            }

            // Set the reason
            String ratings = cursor.code;
            if (ratings != null) {

                holder.pagesText.setText(ratings);

            }

            if (cursor.active) {

                // Show FREE label
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.free_label));

            } else if (cursor.price > 0) {

                // Show cost
                holder.statusText.setVisibility(View.VISIBLE);

                // Format the price
                String formatted = "";
                if ("USD".equals(cursor.currency)) {

                    formatted += "$";

                }
                formatted += new DecimalFormat("0.00").format(cursor.price);

                // Put the text in the holder
                holder.statusText.setText(formatted);

            } else {

                // Hide price label
                holder.statusText.setVisibility(View.GONE);

            }

            // Set format
            String format = cursor.imagePath;
            if (format != null) {

                holder.thumbImage.setVisibility(View.VISIBLE);
                if (format.equalsIgnoreCase("Audio")) {

                    holder.thumbImage.setImageBitmap(audioIcon);

                } else if (format.equalsIgnoreCase("Video")) {

                    holder.thumbImage.setImageBitmap(videoIcon);

                } else if (format.equalsIgnoreCase("Mixed")) {

                    holder.thumbImage.setImageBitmap(bothIcon);

                } else {

                    holder.thumbImage.setVisibility(View.GONE);

                }

            } else {

                holder.thumbImage.setVisibility(View.GONE);

            }

            // Set author text
            String durationString = cursor.subtitle;
            if (durationString != null) {

                holder.durationText.setText(durationString);

            }

            // Cache the row position
            holder.orderIndex = nPosition;

            // Set the checkbox
            holder.checkBox.setChecked(checked[nPosition]);

        }

        // Save holder to view
        view.setTag(holder);

        // Set result
        nResult = view;

        return nResult;

    }

    // Entry point for the row listeners
    static void launchItem(AccountAdapter adapter, ViewHolder holder) {

        // Static entry point used by the row listeners to reach the private openItem.
        adapter.openItem(holder);

    }

    // Open the item of the given row
    private void openItem(ViewHolder holder) {

        int tourId = holder.tourId;
        int customTourId = holder.customTourId;
        int tourStopId = holder.tourStopId;
        // The target follows the same precedence as the tag string: section, then stop, then tour.
        // A row with no positive ID opens nothing.
        if (tourId > 0) {

            Tour.launch(activity, tourStopId, customTourId, tourId, null, false, accountType, null);

        } else if (customTourId > 0) {

            CustomTour.launch(activity, tourStopId, customTourId, tourId, null, false, accountType, null);

        } else if (tourStopId > 0) {

            TourStop.launch(activity, tourStopId, customTourId, tourId, null, false, false, accountType, null);

        }

    }

    // Report a problem
    final void showError(String inErrorMsg) {

        // A null message is dropped without a report.
        if (inErrorMsg != null) {

            // Report for debugging
            new AppHelper().reportError(activity, "Problem in Android.AccountAdapter: Error is " + inErrorMsg);

        }

    }

    final void resetData() {

        // Strips are cut again from cachedBitmap on the next bind because the level cache is
        // replaced.
        super.notifyDataSetChanged();

        // Clear the bitmap cache
        this.bitmapCache = new HashMap();

    }

    // DATA MUTATORS
    // Set account type
    public void setAccountType(String inValue) {

        if (inValue != null) {

            this.accountType = inValue;

        }

    }

    // Set array of booleans
    public void setChecked(boolean[] inArray) {

        if (inArray != null) {

            // Stored without copying, so later changes by the caller show at the next bind.
            this.checked = inArray;

        }

    }

    // DATA ACCESSORS
    // Get array of booleans
    public boolean[] getChecked() {

        // Returns the live array, not a copy.
        return checked;

    }

    // Clear the cache
    public void clearCache() {

        // Stop the background task
        if (loader != null && loader.getStatus() == TaskStatus.RUNNING) {

            loader.cancel(true);

        }
        // Removes the downloaded image from disk; bitmaps already decoded stay in memory.
        this.cache.deleteDir(context, "account");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item
        TourStopInfo cursor = (TourStopInfo) wrapped.getItem(position);
        // A recycled view may have been inflated for a row in the other state.
        View view = convertView;

        // Check the layout
        if (view == null) {

            // Inflate a new view and set it up
            view = newView(cursor);

        }

        // Only the problem layout has a date field
        TextView thumb = (TextView) view.findViewById(R.id.date_added);
        // Only the problem layout has a date_added child, so a view whose layout disagrees with
        // this row's state is replaced by a fresh inflation.
        if (thumb != null) {

            // Available view has different set of children
            if (cursor.visible && !cursor.expired && !cursor.featured) {

                // Return our new view
                view = newView(cursor);

            }

        } else {

            // Available view has different set of children
            if (!cursor.visible || cursor.expired || cursor.featured) {

                // Return our new view
                view = newView(cursor);

            }

        }

        // bindView always returns the same view it was given.
        return bindView(cursor, view, position);

    }

}
