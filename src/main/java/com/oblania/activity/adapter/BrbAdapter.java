/*
 * Binds a list of Reportforms to item_brb rows that show each entry's date and report content. A
 * ViewHolder stored as the row's tag caches the two TextViews, so recycled rows skip findViewById.
 */
package com.oblania.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.activity.bean.Reportforms;

import java.util.List;

/** 
 * @Description:日报表的适配器
 */
public class BrbAdapter extends BaseAdapter{

	private List<Reportforms> listData;
	private Context context;
	
	public BrbAdapter(Context context, List<Reportforms> listData) {
		super();
		this.context = context;
		this.listData = listData;
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_brb, null);
			viewHolder = new ViewHolder();
			viewHolder.rb_date = (TextView) convertView.findViewById(R.id.rb_date);
			viewHolder.rb_repcontent = (TextView) convertView.findViewById(R.id.rb_repcontent);
			// The else branch reads this tag back and casts it, so every convertView reaching this
			// adapter must have been created here.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call because a recycled row still shows whatever position it
		// displayed last.
		viewHolder.rb_date.setText(listData.get(position).getDate());
		viewHolder.rb_repcontent.setText(listData.get(position).getRepcontent());
		return convertView;
	}

	public class ViewHolder{
		public TextView rb_date;
		public TextView rb_repcontent;
	}
}
