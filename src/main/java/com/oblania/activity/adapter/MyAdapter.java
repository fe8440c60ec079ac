/*
 * Lists ServiceOrg entries in item_serveraddr rows showing name, address, phone, a distance
 * followed by "km", and an icon that is visible for entries whose checked flag is set. Row views
 * are recycled through a ViewHolder tag. The checked state lives in the ServiceOrg objects, so
 * changing the selection means updating those flags and notifying the adapter.
 */
package com.oblania.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.activity.bean.ServiceOrg;

import java.util.List;

/** 
 * @Description:附近服务机构列表，选中的显示勾选标记
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceOrg> list;

	public MyAdapter(Context context, List<ServiceOrg> list) {
		super();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_serveraddr, null);
			viewHolder = new ViewHolder();
			viewHolder.service_name = (TextView) convertView.findViewById(R.id.service_name);
			viewHolder.service_addr = (TextView) convertView.findViewById(R.id.service_addr);
			viewHolder.service_phone = (TextView) convertView.findViewById(R.id.service_phone);
			viewHolder.service_distance = (TextView) convertView.findViewById(R.id.service_distance);
			viewHolder.service_iv = (ImageView) convertView.findViewById(R.id.service_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All five views are rewritten on every bind because a recycled row keeps the values of
		// the position it showed before.
		ServiceOrg org = list.get(position);
		viewHolder.service_name.setText(org.getOrgname());
		viewHolder.service_addr.setText(org.getOrgaddr());
		viewHolder.service_phone.setText(org.getPhone());
		// Prints whatever getDistance returns followed by "km", with no conversion or rounding
		// done here.
		viewHolder.service_distance.setText(org.getDistance() + "km");
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
		// the selection changes.
		viewHolder.service_iv.setVisibility(org.getIschecked() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public class ViewHolder {
		public TextView service_name;
		public TextView service_addr;
		public TextView service_phone;
		public TextView service_distance;
		public ImageView service_iv;
	}
}
