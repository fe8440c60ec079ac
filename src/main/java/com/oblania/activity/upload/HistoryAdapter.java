/*
 * Lists upload history with one row per map holding a "date" string and a "data" list of strings.
 * Each row nests a ListView backed by a new ItemListViewAdapter and sets that list's height to the
 * sum of its measured items plus dividers. This lets every inner item show without the inner list
 * scrolling.
 */
package com.oblania.activity.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oblania.activity.R;

import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mListData;

	public HistoryAdapter(Context context, List<Map<String, Object>> listData) {
		this.mContext = context;
		this.mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup root) {
		Map<String, Object> map = mListData.get(positon);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history, null);
			viewHolder = new ViewHolder();
			viewHolder.itemListView = (ListView) convertView.findViewById(R.id.itemListView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String date = (String) map.get("date");
		@SuppressWarnings("unchecked")
		List<String> list = (List<String>) map.get("data");
		// Built again on each bind, so a recycled row always shows its own day's groups.
		final ItemListViewAdapter itemListViewAdapter = new ItemListViewAdapter(mContext, list, date);
		viewHolder.itemListView.setAdapter(itemListViewAdapter);

		//执行以下代码，使ListView完全显示
		int totalHeight = 0;
		// Each inner item is inflated and measured with zero (unspecified) specs to get its
		// natural height.
		for (int i = 0; i < itemListViewAdapter.getCount(); i++) {
			View listItem = itemListViewAdapter.getView(i, null, viewHolder.itemListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = viewHolder.itemListView.getLayoutParams();
		// Example: three items of 100px with 2px dividers give 300 + 2 × 2 = 304px.
		params.height = totalHeight 
				+ (viewHolder.itemListView.getDividerHeight() * (itemListViewAdapter.getCount() - 1));
		viewHolder.itemListView.setLayoutParams(params);

		return convertView;		
	}

	class ViewHolder {
		ListView itemListView;

	}

}
