/*
 * A horizontal scroll row that only works inside an HListActivity, since it casts its context to
 * one. A touch marks this row as the activity's mTouchView, and only that row's scroll changes are
 * passed to the activity's onScrollChanged, so rows the activity scrolls itself do not echo back.
 */
package com.oblania.activity.reportforms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 明细表的横向滚动行：被触摸的一行滚动时，表头和其它行跟着滚动（见HListActivity）
 */
public class CHScrollView extends HorizontalScrollView {

	public CHScrollView(Context context) {
		super(context);
	}

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		((HListActivity) getContext()).mTouchView = this;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		HListActivity activity = (HListActivity) getContext();
		if (activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
