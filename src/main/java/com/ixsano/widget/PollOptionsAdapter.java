package com.ixsano.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsano.geogadtours.R;

/**
 * Adapter for poll wheel objects
 *
 */
class PollOptionsAdapter extends kankan.wheel.widget.a.b {
    
	/** The outer class of this inner class */
	final PollSetting setting;
	
    /**
     * Constructor
     * @param setting The pollSetting dialog which set ups the base view
     * @param context the current context
     */
    protected PollOptionsAdapter(final PollSetting setting, Context context) {
    	super(context,R.layout.wheel_row_layout,0);
        this.setting = setting;
        b(R.id.wheel_name);
    }
    
    @Override
    public int a() {
        // The item count is the number of time labels, so the wheel's index range always matches
        // the labels.
        return setting.timeLabels.length;
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        return super.a(index, cachedView, parent);
    }

    @Override
    protected CharSequence a(int index) {
        // index must be within 0 to timeLabels.length - 1.
        return setting.timeLabels[index];
    }
}
