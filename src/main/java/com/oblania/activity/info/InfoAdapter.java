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
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		ViewHolder viewHolder = null;
		Map<String, Object> map = list.get(arg0);
		if (arg1 == null) {
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_backinfo, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) arg1.findViewById(R.id.backinfo_title);
			viewHolder.content = (TextView) arg1.findViewById(R.id.backinfo_content);
			viewHolder.date = (TextView) arg1.findViewById(R.id.backinfo_date);
			viewHolder.isReaded = (TextView) arg1.findViewById(R.id.backinfo_isReaded);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) arg1.getTag();
		}
		viewHolder.title.setText("系统退回消息");
		viewHolder.content.setText(map.get("message").toString());
		viewHolder.date.setText(map.get("dealtime").toString());
		if ("N".equals(map.get("bread"))) {
			viewHolder.isReaded.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isReaded.setVisibility(View.INVISIBLE);
		}
		return arg1;
	}

	class ViewHolder {
		TextView title, content, date, isReaded;
	}

}
