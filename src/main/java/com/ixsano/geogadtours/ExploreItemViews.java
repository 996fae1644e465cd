package com.ixsano.geogadtours;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExploreItemViews {
	// Holds the views of one row in the explore list
	TextView nameView;
	ImageView thumbnailView;
	TextView distanceView;
	TextView addressView;
	TextView timeView;
	ImageView iconView;
	TextView statusView;
	TextView descriptionView;
	/**
	 * selected starts false, and label and container start null.
	 */
	boolean selected;
	String label = null;
	RelativeLayout container = null;

}
