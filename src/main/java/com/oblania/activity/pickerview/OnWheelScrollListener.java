package com.oblania.activity.pickerview;

/**
 * 滑轮开始滚动和结束滚动的监听器
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 滚轮开始滚动的回调方法。
	 * 
	 * @param wheel
	 *            滚动的滚轮视图
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动完成时候的回调。
	 * 
	 * @param wheel
	 *            滚动的滚轮视图
	 */
	void onScrollingFinished(WheelView wheel);
}
