/*
 * Turns a list of message maps into rows of the item_backinfo layout. Each row shows a fixed
 * title, the map's "message" and "dealtime" values, and an unread marker when "bread" is "N".
 */
package com.oblania.activity.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.activity.R;

import java.util.List;
import java.util.Map;

public class InfoAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;

	public InfoAdapter(Context context, List<Map<String, Object>> list) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		Map<String, Object> map = list.get(position);
		// Rows are inflated once and their views kept in a ViewHolder tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_backinfo, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.backinfo_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.backinfo_content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.backinfo_date);
			viewHolder.isReaded = (TextView) convertView.findViewById(R.id.backinfo_isReaded);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText("系统退回消息");
		// Every map must contain "message" and "dealtime"; calling toString on a missing value
		// throws.
		viewHolder.content.setText(map.get("message").toString());
		viewHolder.date.setText(map.get("dealtime").toString());
		// Only the exact string "N" shows the marker. INVISIBLE keeps its space, so rows stay
		// aligned either way.
		if ("N".equals(map.get("bread"))) {
			viewHolder.isReaded.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isReaded.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title, content, date, isReaded;
	}

}
