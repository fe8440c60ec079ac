/*
 * Feeds a ListView with rows for uploaded archives. Each row shows the filename, filesize and date
 * strings of one map from the given list, and recycled row views are reused through a ViewHolder
 * kept in the view's tag.
 */
package com.oblania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 已完成上传的压缩包列表
 */
public class UploadedAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Stored by reference, not copied, so later changes to the caller's list show only after the
	 * adapter is told its data changed.
	 */
	private List<Map<String, Object>> mList;

	public UploadedAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent; the holder is built only for fresh views and saved as the
			// tag for reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_uploaded, null);
			viewHolder = new ViewHolder();
			viewHolder.filename = (TextView) convertView.findViewById(R.id.filename);
			viewHolder.filesize = (TextView) convertView.findViewById(R.id.filesize);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// Values are cast to String, so each map must hold strings or null under these keys, or
		// ClassCastException is thrown.
		viewHolder.filename.setText((String) map.get("filename"));
		viewHolder.filesize.setText((String) map.get("filesize"));
		viewHolder.date.setText((String) map.get("date"));
		return convertView;
	}

	class ViewHolder {
		TextView filename;
		TextView filesize;
		TextView date;
	}
}
