/*
 * Binds a list of string-keyed maps to rows of the item_bzcfz layout, showing "projectname",
 * "qmmny" and "ncmny" from each map. The first call for a row inflates the layout and stores its
 * TextViews in a ViewHolder tag, and later calls with a recycled view reuse that holder.
 */
package com.oblania.activity.reportforms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.activity.R;

import java.util.List;
import java.util.Map;

public class BzcfzAdapter extends BaseAdapter {

	private List<Map<String, Object>> mListData;
	private Context mContext;

	public BzcfzAdapter(Context c, List<Map<String, Object>> list) {
		mContext = c;
		mListData = list;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Passing null as the parent means layout parameters on the item root are not applied
			// when inflating.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bzcfz, null);
			viewHolder = new ViewHolder();
			viewHolder.projectname = (TextView) convertView
					.findViewById(R.id.projectname);
			viewHolder.qmmny = (TextView) convertView.findViewById(R.id.qmmny);
			viewHolder.ncmny = (TextView) convertView.findViewById(R.id.ncmny);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All three texts are rewritten on each call so a reused row shows no stale values. Each
		// map must hold non-null values for these keys, or toString throws NullPointerException.
		viewHolder.projectname.setText(mListData.get(position)
				.get("projectname").toString());
		viewHolder.qmmny.setText(mListData.get(position).get("qmmny")
				.toString());
		viewHolder.ncmny.setText(mListData.get(position).get("ncmny")
				.toString());
		return convertView;
	}

	private class ViewHolder {
		TextView projectname;
		TextView qmmny;
		TextView ncmny;
	}
}
