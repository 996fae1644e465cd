/*
 * Per-row holder for a deal list's views and ids. CheckClickListener reads position to index the
 * adapter's checked array; position and the ids default to -1.
 */
package com.ixsano.geogadtours;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holder view for specific deals inside a list
 */
public class ViewHolder2 {
	RelativeLayout row;
	TextView titleView;
	TextView subtitleView;
	TextView detailView;
	int campaignId = -1;
	int bannerId = -1;
	int bizPageId = -1;
	int dealId = -1;
	boolean expanded = false;
	CheckBox checkBox = null;
	int position = -1;
}
