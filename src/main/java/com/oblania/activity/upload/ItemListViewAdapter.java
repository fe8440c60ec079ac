/*
 * Lists one day's groups, each row labelled with the date and a group letter from the indexChar
 * array and holding a GridView of that group's images. Each bind splits the group's "#"-joined
 * string into paths and sizes cells from the screen width. It then gives the grid a new
 * ItemGridViewAdapter with the shared allImageList, the group position and the edit flag. setEdit
 * only affects rows bound after it is called. Any exception during a bind is printed and the row
 * is returned as far as it was built.
 */
package com.oblania.activity.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.oblania.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每天的上传页面的Adapter*/

public class ItemListViewAdapter extends BaseAdapter {
	private Context mContext;
	private Activity activity;
	private List<String> allImageList;
	/**
	 * One Point shared by every row and grid adapter; each bind overwrites it with the current
	 * cell size.
	 */
	private Point mPoint = new Point(0, 0);

	private boolean isEdit = false;
	private String date;	
	private String[] indexChar;	
	public ItemGridViewAdapter itemGridAdapter;

	public ItemListViewAdapter(Context context,
			List<String> allImageList,
			String date) {
		this.mContext = context;
		// The context must be an Activity, or this cast throws.
		this.activity = (Activity) context;
		this.allImageList = allImageList;
		this.date = date;
		indexChar = mContext.getResources().getStringArray(R.array.indexChar);
	}

	@Override
	public int getCount() {
		return allImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		try {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_upload, null);
				viewHolder = new ViewHolder();
				viewHolder.btnXH = (TextView) convertView.findViewById(R.id.upload_itemgroup);
				viewHolder.gridView = (GridView) convertView.findViewById(R.id.upload_itemGridView);
				viewHolder.item_upload_fkfs = (TextView) convertView.findViewById(R.id.item_upload_fkfs);
				viewHolder.item_upload_fkfs.setVisibility(View.GONE);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			// The label is set on every bind, so a recycled row shows its own group. Position
			// indexes indexChar, so a position past the array's end throws, and the catch below handles it.
			viewHolder.btnXH.setText(date + activity.getResources().getString(R.string.groupname).replace("{num}", indexChar[position]));

			Display display = activity.getWindowManager().getDefaultDisplay();
			int screenW = display.getWidth();
			// Cell side is 5/6 of the screen width split into four columns, e.g. 1080px gives 900
			// and then 225px. The grid is as tall as its rows: five images need two rows, so
			// 450px.
			screenW = screenW * 5 / 6;
			int screenH = display.getHeight();
			//每行4张图片显示，除去间隔距离
			screenW = (screenW / 4);
			screenH = screenH / 6;
			mPoint.set(screenW, screenW);
			if (viewHolder.gridView != null) {
				String str = allImageList.get(position);
				String[] strArray = null;
				// An empty group yields no paths. split drops trailing empty strings and the loop
				// skips inner ones, so "a##b#" gives [a, b].
				if (!str.equals("")) {
					strArray = str.split("#");
				}
				List<String> listData = new ArrayList<String>();
				if (strArray != null ) {
					for (String url : strArray) {

						if (!url.equals("") && url != null) {
							listData.add(url);
						}
					}
				}

				// Passes no UploadAdapter to the grid adapter.
				ItemGridViewAdapter itemGridAdapter = new ItemGridViewAdapter(mContext, listData, viewHolder.gridView, allImageList, position, mPoint, isEdit, null);
				viewHolder.gridView.setAdapter(itemGridAdapter);				
				// 列表项里的gridView只量一行，按行数撑开高度
				viewHolder.gridView.getLayoutParams().height = (listData.size() + 3) / 4 * screenW;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 

		return convertView;
	}


	private class ViewHolder {
		TextView btnXH; //作业组
		GridView gridView; 
		TextView item_upload_fkfs; //改变反馈方式
	}

}
