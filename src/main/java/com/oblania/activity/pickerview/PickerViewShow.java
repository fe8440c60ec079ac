/*
 * Builds a three-level option popup whose only real choices are the three payment labels, and
 * binds it to a text view. Each call rebuilds the shared option lists, creates a popup, preselects
 * the first entries and wires two listeners. A tap on the text view shows the popup at the bottom
 * of the screen. A confirmed choice writes the label into the text view and into the given
 * preferences, using the position number as the key.
 */
package com.oblania.activity.pickerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * PickerView弹出付款方式选择框
 */
public class PickerViewShow {

	/**
	 * Static, so all instances and calls share these lists; the select listener reads them only
	 * when the user confirms, so it sees the lists built by the latest call.
	 */
	private static ArrayList<String> options1Items;
	private static ArrayList<ArrayList<String>> options2Items;
	private static ArrayList<ArrayList<ArrayList<String>>> options3Items;
	private TextView tvOptions;

	public void showPickerView(final TextView tvOptions, Context context, final SharedPreferences sharedPreferences,
			final int postion) {
			options1Items = new ArrayList<String>();
			options2Items = new ArrayList<ArrayList<String>>();
			options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
			// Each call has its own popup, so each text view opens the one that writes to it.
			final OptionsPopupWindow pwOptions = new OptionsPopupWindow(context);
			
			// Level one has a single blank entry, so option index 0 picks the only group, and the
			// level-two list at index 0 holds the visible choices.
			options1Items.add("");
			
			ArrayList<String> options2Items_01 = new ArrayList<String>();
			options2Items_01.add("现金");
			options2Items_01.add("银行");
			options2Items_01.add("其他");
			options2Items.add(options2Items_01);
			
			ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<ArrayList<String>>();
			ArrayList<ArrayList<String>> options3Items_02 = new ArrayList<ArrayList<String>>();
			ArrayList<String> options3Items_01_01 = new ArrayList<String>();
			options3Items_01_01.add("");
			options3Items_01.add(options3Items_01_01);
			
			ArrayList<String> options3Items_01_02 = new ArrayList<String>();
			options3Items_01_02.add("");
			options3Items_01.add(options3Items_01_02);
			
			ArrayList<String> options3Items_01_03 = new ArrayList<String>();
			options3Items_01_03.add("");
			options3Items_01.add(options3Items_01_03);
			
			options3Items.add(options3Items_01);
			options3Items.add(options3Items_02);

			pwOptions.setPicker(options1Items, options2Items, options3Items, true);
			//设置默认选中的三级项目
			pwOptions.setSelectOptions(0, 0, 0);

			//监听确定选择按钮
			pwOptions.setOnoptionsSelectListener(
					new OptionsPopupWindow.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							//返回的分别是三个级别的选中位置
							String tx = options1Items.get(options1)
									+ options2Items.get(options1).get(option2)
									+ options3Items.get(options1).get(option2).get(options3);
							tvOptions.setText("付款方式："+tx);
							// The key is the position as text, so position 3 stores under "3";
							// commit writes synchronously.
							sharedPreferences.edit().putString(""+postion, tx).commit();
						}
					});

			tvOptions.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							pwOptions.showAtLocation(tvOptions, Gravity.BOTTOM, 0, 0);
						}
					});
	}

}
