/*
 * A bottom popup holding up to three WheelViews. setPicker fills the wheels from nested string
 * lists and, in linkage mode, refills the lower wheels whenever a wheel above changes. The confirm
 * button reports the wheels' current indexes to the listener, and both buttons dismiss the popup.
 * setPicker must run before setSelectOptions, because WheelView ignores setCurrentItem while it
 * has no adapter.
 */
package com.oblania.activity.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblania.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选择框：最多三级滚轮，确定时返回各级选中的位置
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
	private WheelView wv_option1, wv_option2, wv_option3;
	private ArrayList<String> mOptions1Items;
	private ArrayList<ArrayList<String>> mOptions2Items;
	private ArrayList<ArrayList<ArrayList<String>>> mOptions3Items;
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set so that, together with outside touchable and focusable, a touch
		// outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setFocusable(true);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		wv_option1 = (WheelView) rootView.findViewById(R.id.options1);
		wv_option2 = (WheelView) rootView.findViewById(R.id.options2);
		wv_option3 = (WheelView) rootView.findViewById(R.id.options3);
		setContentView(rootView);
	}

	/**
	 * linkage为true时，上一级改变后下一级换成对应的条目
	 */
	public void setPicker(ArrayList<String> options1Items,
			ArrayList<ArrayList<String>> options2Items,
			ArrayList<ArrayList<ArrayList<String>>> options3Items,
			boolean linkage) {
		mOptions1Items = options1Items;
		mOptions2Items = options2Items;
		mOptions3Items = options3Items;
		this.linkage = linkage;
		wv_option1.setAdapter(new ListWheelAdapter(options1Items));
		// A null second or third list hides that wheel, and updateOption2 and updateOption3 then
		// skip it.
		wv_option2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
		wv_option3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
		// Fills wheels two and three for wheel one's starting item before any change listener
		// exists.
		updateOption2();
		wv_option1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the linkage field when the event fires, so the current setting applies
				// rather than the one at registration.
				if (OptionsPopupWindow.this.linkage) {
					updateOption2();
				}
			}
		});
		wv_option2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (OptionsPopupWindow.this.linkage) {
					updateOption3();
				}
			}
		});
	}

	/**
	 * In linkage mode, picks the sub-list at wheel one's current index, otherwise always sub-list
	 * 0. For example, wheel one at index 2 gives wheel two options2Items.get(2). Setting the
	 * adapter resets wheel two to 0 without notifying its listener, which is why wheel three is
	 * rebuilt explicitly afterwards.
	 */
	private void updateOption2() {
		if (mOptions2Items != null) {
			wv_option2.setAdapter(new ListWheelAdapter(mOptions2Items.get(linkage ? wv_option1.getCurrentItem() : 0)));
		}
		updateOption3();
	}

	private void updateOption3() {
		if (mOptions3Items != null) {
			// Without linkage, wheel three always shows options3Items.get(0).get(0), whatever the
			// upper wheels show.
			int i1 = linkage ? wv_option1.getCurrentItem() : 0;
			int i2 = linkage ? wv_option2.getCurrentItem() : 0;
			wv_option3.setAdapter(new ListWheelAdapter(mOptions3Items.get(i1).get(i2)));
		}
	}

	/**
	 * The order matters in linkage mode. Setting wheel one fires its listener, which rebuilds
	 * wheels two and three at 0, so wheel two must be set after it and wheel three last. An
	 * out-of-range index is ignored and leaves that wheel at 0.
	 */
	public void setSelectOptions(int option1, int option2, int option3) {
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
		wv_option3.setCurrentItem(option3);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		// Cancel, and submit without a listener, only dismiss.
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
			optionsSelectListener.onOptionsSelect(wv_option1.getCurrentItem(),
					wv_option2.getCurrentItem(), wv_option3.getCurrentItem());
		}
		dismiss();
	}

	public interface OnOptionsSelectListener {
		public void onOptionsSelect(int options1, int option2, int options3);
	}

	private static class ListWheelAdapter implements WheelAdapter {
		private List<String> items;

		ListWheelAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getMaximumLength() {
			// Length in characters of the longest item, or 0 for an empty list.
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
