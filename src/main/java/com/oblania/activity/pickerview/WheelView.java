/*
 * Draws up to five adapter items centred on the current one between two divider lines, and moves
 * the current item each time a vertical drag covers a whole item height. After setAdapter, every
 * change goes through setCurrentItem, which rejects out-of-range indexes and notifies change
 * listeners. Scroll listeners hear only touch down and up or cancel. setAdapter resets the current
 * item to 0 without notifying anyone.
 */
package com.oblania.activity.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮：显示WheelAdapter的条目，上下拖动切换当前条目
 */
public class WheelView extends View {
	/**
	 * Odd, so the current item sits in the middle with two rows above and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 36 dp in pixels. It is both the row height and the drag distance per step.
	 */
	private final int itemHeight;
	private float lastY;
	/**
	 * Finger travel in pixels not yet turned into whole steps. A positive value means upward.
	 */
	private float dragged;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// For example, density 2.0 gives 36 px text and 72 px rows.
		itemHeight = (int) (36 * density);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目，超出范围时不变；改变时通知OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows, e.g. 360 px at density 2.0. resolveSize lowers this when the
		// parent's spec allows less.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int centerY = getHeight() / 2;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		// The baseline that centres text vertically in the middle row. Ascent is negative, so
		// subtracting half of ascent plus descent moves the baseline down.
		float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
		// i runs from -2 to 2. Rows past either end of the list are skipped and left blank.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), getWidth() / 2, baseline + i * itemHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes lastY minus getY positive, which advances to later items.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero and the remainder stays in dragged. With 72 px rows,
			// 150 gives 2 steps and 6 px left, and -150 gives -2 and -6.
			int steps = (int) (dragged / itemHeight);
			if (steps != 0) {
				dragged -= steps * itemHeight;
				// Clamping here stops a fast drag past either end from being rejected by
				// setCurrentItem's range check.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Claims every event so that MOVE and UP keep arriving for the whole gesture.
		return true;
	}
}
