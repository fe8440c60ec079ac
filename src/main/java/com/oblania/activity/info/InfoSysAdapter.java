/*
 * Lists InfoSys messages in item_infosys rows and shows an unread marker for each message whose id
 * is not in the list of read ids stored in the local database. Each bind opens the DBHelper, loads
 * all read ids and closes it again, so the marker reflects the database at the moment the row is
 * drawn.
 */
package com.oblania.activity.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.javabean.InfoSys;
import com.oblania.utils.DBHelper;

import java.util.List;

public class InfoSysAdapter extends BaseAdapter {

	private List<InfoSys> list;
	private Context context;

	public InfoSysAdapter(Context context, List<InfoSys> list) {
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
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		InfoSys infoSys = list.get(arg0);
		if (arg1 == null) {
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_infosys, null);
			viewHolder = new ViewHolder();
			viewHolder.isReaded = arg1.findViewById(R.id.isReaded);
			viewHolder.content = (TextView) arg1.findViewById(R.id.content);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) arg1.getTag();
		}
		viewHolder.content.setText(infoSys.getContent());
		// 已读记录在本地表infosys中
		DBHelper dbHelper = DBHelper.getIntance(context);
		dbHelper.useDB();
		List<String> readed = dbHelper.getAllReadedInfoSys();
		dbHelper.close();
		if (readed.contains(infoSys.getId())) {
			// INVISIBLE keeps the marker's space, so the content text does not move between read
			// and unread rows.
			viewHolder.isReaded.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.isReaded.setVisibility(View.VISIBLE);
		}
		return arg1;
	}

	class ViewHolder {
		View isReaded;
		TextView content;
	}

}
