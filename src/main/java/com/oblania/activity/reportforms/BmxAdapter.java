/*
 * Binds a list of string-keyed maps to rows of the item_bmx layout. It copies seven values per map
 * ("rq", "km", "zy", "jfmny", "dfmny", "ye", "fx") into matching TextViews. Rows are inflated only
 * when no recycled view is offered, and a ViewHolder kept in the view's tag avoids repeating seven
 * findViewById lookups when a row is reused.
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

public class BmxAdapter extends BaseAdapter {

	private List<Map<String, Object>> mListData;
	private Context mContext;

	public BmxAdapter(Context c, List<Map<String, Object>> list) {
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
		// Using the position as the ID ties the ID to a row's place rather than its data. IDs
		// therefore shift whenever the list is reordered or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent drops any layout parameters declared on the item
			// layout's root element.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bmx, null);
			viewHolder = new ViewHolder();
			viewHolder.rq = (TextView) convertView.findViewById(R.id.rq);
			viewHolder.km = (TextView) convertView.findViewById(R.id.km);
			viewHolder.zy = (TextView) convertView.findViewById(R.id.zy);
			viewHolder.jfmny = (TextView) convertView.findViewById(R.id.jfmny);
			viewHolder.dfmny = (TextView) convertView.findViewById(R.id.dfmny);
			viewHolder.ye = (TextView) convertView.findViewById(R.id.ye);
			viewHolder.fx = (TextView) convertView.findViewById(R.id.fx);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled row keeps its old text until these calls overwrite it, so all seven fields
		// are set on every call. Each key needs a non-null value, or toString throws.
		viewHolder.rq.setText(mListData.get(position).get("rq").toString());
		viewHolder.km.setText(mListData.get(position).get("km").toString());
		viewHolder.zy.setText(mListData.get(position).get("zy").toString());
		viewHolder.jfmny
				.setText(mListData.get(position).get("jfmny").toString());
		viewHolder.dfmny.setText(mListData.get(position).get("dfmny")
				.toString());
		viewHolder.ye.setText(mListData.get(position).get("ye").toString());
		viewHolder.fx.setText(mListData.get(position).get("fx").toString());
		return convertView;
	}

	private class ViewHolder {
		TextView rq;
		TextView km;
		TextView zy;
		TextView jfmny;
		TextView dfmny;
		TextView ye;
		TextView fx;

	}

}
