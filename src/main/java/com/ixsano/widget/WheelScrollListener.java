/*
 * Keeps DistanceSetting.scrolling set between a and b; b then stores the wheel's current item as
 * selectedIndex, the value WheelChangeListener skips while scrolling.
 */
package com.ixsano.widget;

import kankan.wheel.widget.WheelView;

class WheelScrollListener implements kankan.wheel.widget.d
{
	final DistanceSetting setting;
	
	WheelScrollListener(DistanceSetting s)
	{
		setting = s;
	}

	@Override
	public void a(WheelView wheel)
	{
		setting.scrolling = true;
	}

	@Override
	public void b(WheelView wheel)
	{
		setting.scrolling = false;
		setting.selectedIndex = wheel.getCurrentItem();
	}
}
