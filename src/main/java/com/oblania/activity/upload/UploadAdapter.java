/*
 * Builds the rows of the upload page: each entry of the image list becomes one row with a group
 * title, an optional settlement label and a 4-column grid of that row's images. getView splits the
 * row's '#'-joined paths into a list headed by a "+" entry. It hands that list to a new
 * ItemGridViewAdapter, together with the full list, the row index and this adapter. Each row's
 * chosen settlement method is kept in SharedPreferences under the row index as key. It is read
 * when the row is drawn and written from a popup list when the row is tapped.
 */
package com.oblania.activity.upload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.activity.ListViewAdapter;
import com.oblania.activity.R;

import java.util.ArrayList;
import java.util.List;

/** 
 * 生成上传页主界面gridView的adapter,item为4列
 */
public class UploadAdapter extends BaseAdapter{
	private Context mContext;
	private Activity activity;
	private List<String> allImageList; //包含多个明字的字符串list，#为分隔符
	/**
	 * Group labels looked up by row position; getView reads indexChar[position] for the title, so
	 * the array needs at least getCount() entries.
	 */
	private String[] indexChar;
	/**
	 * One Point shared by every row and every grid adapter; each getView call overwrites it with
	 * the current cell size.
	 */
	private Point mPoint = new Point(0, 0);
	private boolean isEdit;//是否可编辑
	public ItemGridViewAdapter itemGridAdapter;
	/**
	 * Reference to this adapter, handed to each row's grid adapter.
	 */
	private UploadAdapter mUploadAdapter;
	private int currentPosition;
	/**
	 * Options shown in the settlement popup; the tapped index picks the text that is both shown
	 * and stored.
	 */
	private List<String> groups;
	// 通过SharedPreferences来进行存储
	SharedPreferences sharedPreferences;
	
	// 一个uploadAdapter内会有多个itemGridAdapter
	public UploadAdapter(Context context,
			List<String> allImageList,
			boolean isEdit,
			SharedPreferences sharedPreferences) {
		// The context must be an Activity: it is cast here and later used for the window manager
		// and resources.
		mContext = context;
		activity = ((Activity)mContext);
		this.allImageList = allImageList;
		indexChar = mContext.getResources().getStringArray(R.array.indexChar);
		this.isEdit = isEdit;
		mUploadAdapter = this;
		this.sharedPreferences = sharedPreferences;
		groups = new ArrayList<String>();
        groups.add("现金");
        groups.add("银行");
        groups.add("其他");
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

	/**
	 * The flag is read when a row's grid adapter is built, so a change shows only once rows are
	 * redrawn.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	
	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setAllImageList(List<String> allImageList) {
		this.allImageList = allImageList;
	}
	
	/**
	 * 绘制uploadAdapter总item的栅格图组成部分，总item包含一个textview，一个栅格图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final  ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_upload, null);
			viewHolder = new ViewHolder();
			viewHolder.btnXH = (TextView) convertView.findViewById(R.id.upload_itemgroup);
			viewHolder.item_upload_fkfs = (TextView) convertView.findViewById(R.id.item_upload_fkfs);//结算方式
			viewHolder.gridView = (GridView) convertView.findViewById(R.id.upload_itemGridView);
			viewHolder.item_upload_ll = (LinearLayout) convertView.findViewById(R.id.item_upload_ll);
			viewHolder.item_upload_tu = (ImageView) convertView.findViewById(R.id.item_upload_tu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 组索引Textview
		viewHolder.btnXH.setText(activity.getResources().getString(R.string.groupname).replace("{num}", indexChar[position]));
		
		//显示结算方式
		boolean isChange = allImageList.get(position).contains("#");
		// Only a row whose entry holds a '#' shows the settlement label and icon; other rows hide
		// both.
		if (isChange) {
			String fffs_temp = sharedPreferences.getString(position + "","结算方式：现金") + "";
			String fkfs = null;
			// A stored empty string is treated like a missing key and shows the cash label, the
			// same as the default in getString.
			if ("".equals(fffs_temp)) {
				fkfs = "结算方式：现金";
			}else {
				fkfs = fffs_temp;
			}
			String temp = allImageList.get(position);
			viewHolder.item_upload_fkfs.setText(fkfs);
			viewHolder.item_upload_tu.setVisibility(View.VISIBLE);
			viewHolder.item_upload_fkfs.setVisibility(View.VISIBLE);
		}else {
			viewHolder.item_upload_fkfs.setVisibility(View.GONE);
			viewHolder.item_upload_tu.setVisibility(View.GONE);
		}
		viewHolder.item_upload_ll.setOnClickListener(new View.OnClickListener() {
			private PopupWindow popupWindow;

			@Override
			public void onClick(View v) {
				//得到当前点击事件发生 所在的位置
				final int currentP = position;
				View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow, null);
				ListView lv_pop = (ListView) contentView.findViewById(R.id.lv_pop);//获取listview
				ListViewAdapter listViewAdapter = new ListViewAdapter(mContext,groups);
				lv_pop.setAdapter(listViewAdapter);
				int width = (activity.getWindowManager().getDefaultDisplay().getWidth());//获取屏幕宽度
				// The popup is a fifth of the screen wide and a third tall, e.g. 216 by 360 px on
				// a 1080 px wide screen; being outside-touchable, a tap elsewhere closes it.
				popupWindow= new PopupWindow(contentView,width/5,width/3, true);
				popupWindow.setTouchable(true);
		        popupWindow.setFocusable(true);
		        popupWindow.setOutsideTouchable(true);
				popupWindow.showAsDropDown(viewHolder.item_upload_tu);
				//添加item的点击时间
				lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// Here position is the popup index while currentP is the row, so the
							// choice is stored under the row's index and read back on the next
							// redraw.
							viewHolder.item_upload_fkfs.setText("结算方式："+groups.get(position));
							sharedPreferences.edit().putString(currentP + "", "结算方式："+groups.get(position)).commit();
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				});
			}
		});

		// gridView的列数是4，屏幕宽度x5/6就是gridview的宽度
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w_screen = display.getWidth();
		int h_screen = display.getHeight();
		// The grid takes 5/6 of the screen width split into 4 columns: 1080 px gives 900 px, then
		// 225 px square cells.
		int w_image = w_screen * 5 / 6 / 4;
		mPoint.set(w_image, w_image);
		
		if (viewHolder.gridView != null) {
			
			//每个item的gridView有一个大的imagelist，然后通过split进行分解后再加入一个新的list中
			String path = allImageList.get(position);
			String[] array = null;
			// An empty entry leaves array null, so the grid gets only the "+" item.
			if (!path.equals("")) {
				array = path.split("#"); 
			}
			
			List<String> imagePathList = new ArrayList<String>();
			// The "+" entry always comes first, ahead of the image paths.
			imagePathList.add("+");
			if (array!= null) {
				int len = array.length;
				for (int i = 0; i < len; i++) {
					String pathItem = array[i];
					// split drops trailing empty parts but keeps leading or inner ones, e.g.
					// "#a##b" gives "", "a", "", "b"; this check keeps only "a" and "b".
					if (!pathItem.equals("") && pathItem != null) {
						imagePathList.add(pathItem);
					}
				}
			}
			
			// 具体控制某一个item里面gridview的适配
			ItemGridViewAdapter itemGridAdapter = new ItemGridViewAdapter(mContext, //表示每一个item里面gridview的adapter
					imagePathList, 
					viewHolder.gridView, 
					allImageList, 
					position, 
					mPoint, 
					isEdit, 
					mUploadAdapter);
			viewHolder.gridView.setAdapter(itemGridAdapter);
			// 列表项里的gridView只量一行，按行数撑开高度
			viewHolder.gridView.getLayoutParams().height = (imagePathList.size() + 3) / 4 * w_image;
		}
		return convertView;
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
        TextView btnXH;//组号
        GridView gridView;
        TextView item_upload_fkfs;//付款方式
        ImageView item_upload_tu;//图
        LinearLayout item_upload_ll;
    }
}
