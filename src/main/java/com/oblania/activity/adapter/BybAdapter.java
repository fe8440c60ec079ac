/*
 * Binds a list of Reportforms records to list rows, one item_byb layout per record, and reuses
 * recycled rows through a ViewHolder kept as each row's tag.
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
 * @Description:日记表的适配器
 */
public class BybAdapter extends BaseAdapter{

	/**
	 * Held by reference and not copied, so after the caller changes the list the adapter must be
	 * notified to redraw.
	 */
	private List<Reportforms> listData;
	private Context context;
	
	public BybAdapter(Context context, List<Reportforms> listData) {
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
		// The position doubles as the id, so ids do not stay the same when items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// text views cached once; otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_byb, null);
			viewHolder = new ViewHolder();
			viewHolder.byb_repcontent = (TextView) convertView.findViewById(R.id.byb_repcontent);
			viewHolder.byb_corpname = (TextView) convertView.findViewById(R.id.byb_corpname);
			viewHolder.byb_currentdate = (TextView) convertView.findViewById(R.id.byb_currentdate);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Date and content share one text view on two lines, e.g. "X" and "Y" show as "X\nY"; a
		// null field prints as "null".
		viewHolder.byb_repcontent.setText(listData.get(position).getDate()+"\n"+listData.get(position).getRepcontent());
		viewHolder.byb_corpname.setText(listData.get(position).getCorpname());
		viewHolder.byb_currentdate.setText(listData.get(position).getCurrentdate());
		return convertView;
	}

	public class ViewHolder{
		public TextView byb_date;
		public TextView byb_repcontent;
		public TextView byb_corpname;
		public TextView byb_currentdate;
	}
}
