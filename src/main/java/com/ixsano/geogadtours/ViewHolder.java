/*
 * Plain holder for one list row's views and the ids and state behind them. The three ids and
 * orderIndex start at -1, and imageUrl, rowLayout and checkBox start at null, until other code
 * fills them in.
 */
package com.ixsano.geogadtours;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	int tourStopId = -1;
	int customTourId = -1;
	int tourId = -1;
	String imageUrl = null;
	TextView titleText;
	TextView subtitleText;
	TextView distanceText;
	TextView ratingText;
	TextView priceText;
	TextView pagesText;
	TextView durationText;
	ImageView thumbImage;
	ImageView badgeImage;
	RelativeLayout rowLayout = null;
	CheckBox checkBox = null;
	boolean selected;
	int orderIndex = -1;
	TextView statusText;

} // end class ViewHolder
