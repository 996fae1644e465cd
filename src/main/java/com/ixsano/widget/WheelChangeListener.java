package com.ixsano.widget;

import kankan.wheel.widget.WheelView;

class WheelChangeListener implements kankan.wheel.widget.b
{
	final DistanceSetting setting;
	
	WheelChangeListener(DistanceSetting s)
	{
		setting = s;
	}

	@Override
	public void a(WheelView wheel, int oldVal, int val)
	{
		// While scrolling is set, values are ignored; WheelScrollListener.b supplies the final
		// index.
		if (!setting.scrolling)
		{
			setting.selectedIndex = val;
		}
	}

}
