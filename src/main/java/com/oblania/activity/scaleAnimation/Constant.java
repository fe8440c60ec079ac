/*
 * Integer keys that name the two animated pages and a layout-ID slot.
 */
package com.oblania.activity.scaleAnimation;

public class Constant {
	
	//第一页
	public static final int KEY_FIRSTPAGE = 1;
	
	//第二页
	public static final int KEY_SECONDPAGE = 2;
	
	//加载View的布局文件
	public static final int KEY_LAYOUT_ID = 3;
	
	
}
