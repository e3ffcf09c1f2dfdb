package com.galsadex.mRescue.wheel.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * Number of items the wheel can request through getItem.
	 */
	public int getItemsCount();
	
	/**
	 * Gets items by index
	 * @param index the item index
	 * @return the wheel items
	 */
	public String getItem(int index);
	public int getMaximumLength();

}
