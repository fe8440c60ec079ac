package com.oblania.activity.pickerview;

/**
 * 用于滚轮的适配器接口。
 */
public interface WheelAdapter {

	/**
	 * 返回的条目数
	 */
	int getItemsCount();

	/**
	 * 获取指定条目的内容
	 * 
	 * @param index
	 *            条目索引
	 * @return 条目内容
	 */
	String getItem(int index);

	/**
	 * 节点最大长度
	 * 
	 */
	int getMaximumLength();
}
