/*
 * Binds a list of string-keyed maps to rows of the item_blr layout, one map per row. Each row
 * shows the values under "projectname", "bqmny" and "bnmny". getView inflates a row only when the
 * list view offers no recycled view, and it keeps the row's three TextViews in a ViewHolder stored
 * as the view's tag.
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

public class BlrAdapter extends BaseAdapter {

	private List<Map<String, Object>> mListData;
	private Context mContext;

	public BlrAdapter(Context c, List<Map<String, Object>> list) {
		mContext = c;
		// The list is kept by reference, not copied, so the caller's later changes appear once the
		// list view refreshes, for example after notifyDataSetChanged.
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_blr, null);
			viewHolder = new ViewHolder();
			viewHolder.projectname = (TextView) convertView
					.findViewById(R.id.projectname);
			viewHolder.bqmny = (TextView) convertView.findViewById(R.id.bqmny);
			viewHolder.bnmny = (TextView) convertView.findViewById(R.id.bnmny);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every map needs non-null values under all three keys. A missing key returns null, and
		// toString then throws NullPointerException.
		viewHolder.projectname.setText(mListData.get(position)
				.get("projectname").toString());
		viewHolder.bqmny.setText(mListData.get(position).get("bqmny")
				.toString());
		viewHolder.bnmny.setText(mListData.get(position).get("bnmny")
				.toString());
		return convertView;
	}

	private class ViewHolder {
		TextView projectname;
		TextView bqmny;
		TextView bnmny;

	}

}
