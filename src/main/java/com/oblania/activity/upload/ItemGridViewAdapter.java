/*
 * Shows one group's entries in a grid, where a "+" entry acts as an add button and the rest are
 * image paths. Tapping "+" opens Activity_AllImages with the group position and the whole group
 * list, or only shows a hint in edit mode. Image cells load thumbnails asynchronously, open the
 * full image on tap, and in edit mode show a checkbox whose change removes that image. Removal
 * rewrites the group's slot in allImageList as "#"-joined paths, drops an emptied group, shifts
 * per-group preference values down, and keeps a trailing empty group while under six before
 * refreshing the UploadAdapter.
 */
package com.oblania.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblania.activity.Activity_showBigImage;
import com.oblania.activity.R;
import com.oblania.utils.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一天的每次作业的选择图片源的GridView的Adapter*/

public class ItemGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private GridView mGridView;
	/**
	 * This group's entries, possibly ending in "+"; changed in place on removal.
	 */
	private List<String> list;
	/**
	 * One "#"-joined path string per group, shared with the caller and changed in place.
	 */
	private List<String> allImageList;
	private Point mPoint;
	/**
	 * Index of this group's slot in allImageList.
	 */
	private int mAtListPosition;
	private boolean isEdit;	

	private UploadAdapter mUploadAdapter;

	public ItemGridViewAdapter(Context context, 
			List<String> list,
			GridView gridView,
			List<String> allImageList,
			int atListPosition,
			Point point,
			boolean isEdit,
			UploadAdapter uploadAdapter) {

		this.mContext = context;
		this.list = list;
		this.mGridView = gridView;
		this.allImageList = allImageList;
		this.mAtListPosition = atListPosition;
		this.mPoint = point;
		this.isEdit = isEdit;
		this.mUploadAdapter = uploadAdapter;
	}

	@Override
	public int getCount() {
		return (list == null ? 0: list.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		final String fileUrl = list.get(position); 
		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

			// Sizing is applied only when a cell is inflated, from mPoint as it stands then.
			ViewGroup.LayoutParams para = viewHolder.imageView.getLayoutParams();
			//设置图片的大小
			para.width = mPoint.x;
			para.height = mPoint.y;

			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			if (isEdit) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tag is set on every bind, so a recycled view carries its new path. Both the click
		// handler and the load callback read it.
		viewHolder.imageView.setTag(fileUrl);
		//对于“+”及其它显示不同的图
		if (fileUrl.equals("+")) {
			viewHolder.imageView.setImageResource(R.drawable.plus_selector);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isEdit) {
						Toast.makeText(mContext, R.string.editTip, Toast.LENGTH_SHORT).show();				
					} else {
						Intent intent = new Intent(mContext, Activity_AllImages.class);					
						intent.putExtra("atListPosition", mAtListPosition);
						// The cast requires the caller to have passed an ArrayList.
						intent.putStringArrayListExtra("allImageList", (ArrayList<String>) allImageList);
						mContext.startActivity(intent);
					}
				}

			});

			viewHolder.checkBox.setVisibility(View.GONE);
		} else {			
			// A recycled "+" view had its checkbox hidden; an image cell shows it in edit mode.
			viewHolder.checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			//=================多线程异步加载图片=========开始
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(fileUrl, mPoint,
					new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					// A late result for a path whose cell was recycled finds no tagged view and is
					// dropped.
					ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
					}

				}
			});

			if (bitmap != null) {
				viewHolder.imageView.setImageBitmap(bitmap);
			}
			//=================多线程异步加载图片===========结束


			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String fileUrl = view.getTag().toString(); 
					Intent intent = new Intent(mContext, Activity_showBigImage.class);	
					intent.putExtra("fileUrl", fileUrl);
					mContext.startActivity(intent);
				}

			});

			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
					// Any state change, tick or untick, removes the entry at the position captured
					// at bind. Example: [a, b, +] with b changed gives [a, +], then [a], stored as
					// "a#".
					list.remove(position);
					//删除“+”占位符，进行重组图片路径
					list.remove("+");
					StringBuffer stringBuffer = new StringBuffer();

					for (String url : list) {
						stringBuffer.append(url + "#");
					}

					allImageList.set(mAtListPosition, stringBuffer.toString());

					// An emptied group leaves "", and its index is recorded before the first "" is
					// removed.
					int removed = allImageList.indexOf("");
					allImageList.remove("");
					// 后面小组的结算方式随组号前移
					for (int i = removed; removed != -1 && i < allImageList.size(); i++) {
						mUploadAdapter.sharedPreferences.edit().putString(i + "", mUploadAdapter.sharedPreferences.getString(i + 1 + "", "")).commit();
					}
					String lastGroup = allImageList.get(allImageList.size() - 1);
					//最后一项不为空且不足6项时，补回一个空白项
					if (lastGroup != null && lastGroup.length() != 0 && allImageList.size() < 6) {
						allImageList.add("");
					}
					mUploadAdapter.setAllImageList(allImageList);					
					mUploadAdapter.notifyDataSetChanged();
				}
			}); 

		} 	

		return convertView;
	}	

	private class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
