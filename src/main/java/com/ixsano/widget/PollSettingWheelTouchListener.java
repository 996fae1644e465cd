package com.ixsano.widget;

import kankan.wheel.widget.WheelView;

/**
 * Listener class for a touch of a wheel
 *
 */
class PollSettingWheelTouchListener implements kankan.wheel.widget.d {

	/** The widget setting activity */
	final PollSetting setting;
	
	/**
	 * Ctor
	 * @param setting The widget setting activity
	 */
	PollSettingWheelTouchListener(final PollSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public void a(WheelView wheel) {
		//scrolling started, indicate that the selection is in flux
		setting.scrolling = true;
	}

	@Override
	public void b(WheelView wheel) {
		//scrolling ended, indicate the selection is final
		setting.scrolling = false;	
		// Reading the current item here catches the resting position, because the change listener
		// ignored values while scrolling was true.
		setting.selectedIndex = wheel.getCurrentItem();
	}

}
