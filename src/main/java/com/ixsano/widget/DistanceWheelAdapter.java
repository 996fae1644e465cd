/*
 * Supplies DistanceSetting's unitLabels to the kankan wheel superclass, passing it
 * wheel_row_layout and wheel_name at construction.
 */
package com.ixsano.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsano.geogadtours.R;

class DistanceWheelAdapter extends kankan.wheel.widget.a.b
{
	final DistanceSetting setting;
	
	protected DistanceWheelAdapter(DistanceSetting s, Context context)
    {
        super(context, R.layout.wheel_row_layout, 0);
        setting = s;
        b(R.id.wheel_name);
    }
	
	public int a() 
	{
		return setting.unitLabels.length;
	}

    public View a(int index, View cachedView, ViewGroup parent) 
    {
        return super.a(index, cachedView, parent);
    }

	@Override
	protected CharSequence a(int index)
	{
		// index must lie in 0 to unitLabels.length - 1, the range whose size a() reports; anything
		// else throws ArrayIndexOutOfBoundsException.
		return setting.unitLabels[index];
	}
}
