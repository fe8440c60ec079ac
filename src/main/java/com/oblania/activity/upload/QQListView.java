/*
 * A ListView where swiping a row left shows a delete button in a popup at the row's right edge.
 * Tapping that button dismisses the popup and passes the row's position to the
 * DelButtonClickListener. dispatchTouchEvent records the down point and the row under it and
 * decides when the gesture counts as sliding. onTouchEvent then shows the popup instead of
 * scrolling. A touch while the popup is visible only closes it.
 */
package com.oblania.activity.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblania.activity.R;

/**
 * 向左滑动一行，在行的右侧弹出删除按钮
 */
public class QQListView extends ListView {
	private int touchSlop;
	private int xDown, yDown;
	private boolean isSliding;
	private PopupWindow mPopupWindow;
	private Button mDelBtn;
	private View mCurrentView;
	private int mCurrentViewPos;
	private DelButtonClickListener mListener;

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum movement in pixels before a touch counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View view = LayoutInflater.from(context).inflate(R.layout.delete_btn, null);
		mDelBtn = (Button) view.findViewById(R.id.id_item_btn);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mListener != null) {
					// mCurrentViewPos is the row from the last down event. That is the swiped row,
					// because a new down while the popup is open returns before updating it.
					mListener.clickHappend(mCurrentViewPos);
				}
			}
		});
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = x;
			yDown = y;
			isSliding = false;
			// 按钮显示时，再按一下只关闭它
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				// Returning false drops the rest of this gesture, so the touch that closes the
				// button cannot also tap or swipe a row.
				return false;
			}
			// Over empty space this gives INVALID_POSITION (-1), and getChildAt then returns null,
			// which onTouchEvent checks.
			mCurrentViewPos = pointToPosition(xDown, yDown);
			// Children are indexed from the first visible row. For example, position 12 with first
			// visible 10 is child 2.
			mCurrentView = getChildAt(mCurrentViewPos - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			// A slide needs more than touchSlop to the left and less than touchSlop vertically.
			// With a slop of 16, moving 40 px left and 5 px down counts, but 40 left and 20 down
			// does not.
			if (xDown - x > touchSlop && Math.abs(y - yDown) < touchSlop) {
				isSliding = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until a slide is detected, the list handles the touch normally, including vertical
		// scrolling.
		if (!isSliding) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && mCurrentView != null
				&& !mPopupWindow.isShowing()) {
			// 取消行的按下状态，抬起时不再当作点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// A cancel copy clears the row's pressed state, so lifting the finger is not taken as
			// a click.
			super.onTouchEvent(cancel);
			cancel.recycle();
			// measure(0, 0) uses UNSPECIFIED specs, giving the button's natural size, which the
			// placement below needs.
			mPopupWindow.getContentView().measure(0, 0);
			int[] location = new int[2];
			mCurrentView.getLocationOnScreen(location);
			// Aligns the button's right edge with the row's right edge and centres it vertically.
			// For example, a row at y 300 and 120 px high with a 60 px button places it at y 330.
			mPopupWindow.showAtLocation(mCurrentView, Gravity.LEFT | Gravity.TOP,
					location[0] + mCurrentView.getWidth() - mPopupWindow.getContentView().getMeasuredWidth(),
					location[1] + (mCurrentView.getHeight() - mPopupWindow.getContentView().getMeasuredHeight()) / 2);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isSliding = false;
		}
		// Consumes every event while sliding, so the list neither scrolls nor selects during the
		// swipe.
		return true;
	}

	public interface DelButtonClickListener {
		void clickHappend(int position);
	}
}
