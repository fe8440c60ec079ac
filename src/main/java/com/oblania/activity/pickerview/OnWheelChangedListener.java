package com.oblania.activity.pickerview;

/**
 * 滑轮改变监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 滑轮值更改时调用
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
