package com.ixsano.widget;

import kankan.wheel.widget.WheelView;

/**
 * Listener class for wheel object
 *
 */
class PollSettingWheelListener implements kankan.wheel.widget.b {

	/** The widget setting activity */
	final PollSetting setting;
	
	/**
	 * Ctor
	 * @param setting The widget setting activity
	 */
	PollSettingWheelListener(final PollSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public void a(WheelView wheel, int oldValue, int newValue) {
		// Values arriving while a touch scroll is under way are ignored; the touch listener
		// records the final item when scrolling ends.
		if (!setting.scrolling) {
    		setting.selectedIndex = newValue;
    	}
	}

}
