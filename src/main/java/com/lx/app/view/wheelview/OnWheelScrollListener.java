package com.lx.app.view.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when Wheel View is scrolling
 * <p>The onScrollingFinished() method is called when Wheel View is done scrolling
 */
public interface OnWheelScrollListener 
{
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the Wheel View
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the Wheel View
	 */
	void onScrollingFinished(WheelView wheel);
	
}
