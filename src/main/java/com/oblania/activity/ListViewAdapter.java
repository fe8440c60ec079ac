/*
 * Adapts a list of strings to rows by inflating listview_item and writing the string at each
 * position into its text view. When a recycled convertView is supplied it is reused, so only the
 * rows on screen are ever inflated.
 */
package com.oblania.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出窗口里每行一个文字的列表适配器
 */
public class ListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so edits to the caller's list show up once the adapter is notified.
	 */
	private List<String> list;

	public ListViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.id_item_tv);
		textView.setText(list.get(position));
		return convertView;
	}
}
