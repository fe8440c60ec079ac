/*
 * Backs a grid of local image paths in which the user ticks up to nine images, keeping the ticks
 * by grid position in a TreeMap that callers read through getSelectedMap. Each bind dims images
 * whose path appears in the uploaded-history maps and starts a thumbnail load whose callback finds
 * its cell by the path tag on the GridView. It then restores the tick and attaches a listener that
 * records it, warns about re-picking an uploaded image, enforces the limit and rewrites the finish
 * button. Tapping a thumbnail opens the full image screen with that path.
 */
package com.oblania.activity.upload;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblania.activity.Activity_showBigImage;
import com.oblania.activity.R;
import com.oblania.utils.LogUtils;
import com.oblania.utils.NativeImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 每次任务的图片选择页面项Adapter*/

public class AllImagesAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mListData;
	/**
	 * Cap checked in onCheckedChanged and shown in the finish button text as count/9.
	 */
	private static final int selectedMaxNum = 9;
	@SuppressLint("UseSparseArrays")
	private TreeMap<Integer, Boolean> mSelectedMap = new TreeMap<Integer, Boolean>();
	private GridView mGridView;
	private Point mPoint;	
	private Button btnFinish;

	/**
	 * Each map's "data" entry is read as a list of path strings by isUploaded.
	 */
	private List<Map<String, Object>> mAllUploadedUrl;
	
	public AllImagesAdapter(Context context, 
			ArrayList<String> listData,
			List<Map<String, Object>> allUploadedUrl,			
			Button finish,
			GridView gridView) {
		this.mContext = context;
		this.mListData = listData;
		this.mAllUploadedUrl = allUploadedUrl;
		this.btnFinish = finish;
		this.mGridView = gridView;
		LogUtils.i("图片源适配器", "listData=" + mListData);
		
	}

	/**
	 * Counts the entries whose value is true, e.g. {0=true, 3=false, 5=true} gives 2; a null map
	 * gives 0.
	 */
	public int getSelectedNum(TreeMap<Integer, Boolean> treeMap) {
		int selectedNum = 0;
		if (treeMap == null || treeMap.entrySet() == null) {
			return selectedNum;
		}

		Iterator<Map.Entry<Integer, Boolean>> iter = treeMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();

			if (entry.getValue()) {
				selectedNum++;
			}
		}

		return selectedNum;
	}

	public TreeMap<Integer, Boolean> getSelectedMap() {
		return mSelectedMap;
	}

	/**
	 * 判断该图片的路径是否已在已上传的图片列表里*/

	private boolean isUploaded(String url) {
		boolean isUploadedPath = false;
		// Stops at the first hit, and maps without a "data" list are skipped.
		for (Map<String, Object> map : mAllUploadedUrl) {

			@SuppressWarnings("unchecked")
			List<String> list = (List<String>) map.get("data");
			if (list == null) {
				continue;
			}

			for (String str : list) {
				// Substring test, so a stored string counts as a match whenever it contains the
				// path anywhere inside it.
				if (str.contains(url)) {
					isUploadedPath = true;
					break;
				}
			}
			if (isUploadedPath) {
				break;
			}
		}		

		return isUploadedPath;
	}

	@Override
	public int getCount() {
		return mListData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String url = mListData.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_allimages, null);
			viewHolder = new ViewHolder();

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView); 
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox); 

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//判断选择的图片是否已经上传，上传的图片用半透明显示
		if (isUploaded(url)) {
			viewHolder.imageView.setAlpha(0.5f);
		} else {
			viewHolder.imageView.setAlpha(1.0f);
		}

		viewHolder.imageView.setTag(url);
		// Square target size taken from a dimension resource, shared by every cell.
		int thumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mPoint = new Point(thumbnailSize, thumbnailSize);
		// Returns a bitmap at once when one is ready, else null. The callback then looks the view
		// up by path tag, so a cell recycled to another path is not overwritten.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(url, mPoint,
				new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});

		if (bitmap != null) {
			viewHolder.imageView.setImageBitmap(bitmap);
		}
		// The state is restored with no listener, so a rebind neither writes to the position the
		// recycled view last showed nor asks again about an uploaded image.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(mSelectedMap.containsKey(position)? mSelectedMap.get(position) : false);
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton btnView, boolean isChecked) {
				// Written first so that the count below includes this change.
				mSelectedMap.put(position, isChecked);
				// The dialog does not block: the count and button update below run at once with
				// the tick counted. Choosing "no" later unticks the box, which fires this listener
				// again with false and refreshes the button.
				if (isUploaded(url) && isChecked) {
					AlertDialog.Builder builder= new AlertDialog.Builder(mContext);						
					builder.setTitle(R.string.alert_dialog_title);
					builder.setMessage(R.string.alert_dialog_msg);
					builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btnView.setChecked(false);
							mSelectedMap.put(position, false);
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				int selectedNum = getSelectedNum(mSelectedMap);
				// With nine already ticked, a tenth makes the count 10, so the box is unticked
				// again. That nested call stores false, and this call then shows 9/9.
				if (selectedNum > selectedMaxNum) {
					btnView.setChecked(false);
					selectedNum = selectedMaxNum;
					mSelectedMap.put(position, false);
					Toast.makeText(mContext, "你最多只能选择9张图片", Toast.LENGTH_SHORT).show();
				}

				// No ticks disables the finish button and shows its plain text in gray.
				if (selectedNum == 0) {
					btnFinish.setEnabled(false);
					btnFinish.setText(mContext.getResources().getString(R.string.btntext_finish));
					btnFinish.setTextColor(mContext.getResources().getColor(R.color.mygray));
				} else {
					btnFinish.setEnabled(true);
					// Every "0" in the finish string resource is replaced by count/max, e.g. three
					// ticks gives "3/9".
					btnFinish.setText(mContext.getResources().getString(R.string.btntext_finish)
							.replace("0", selectedNum + "/" + selectedMaxNum));
					btnFinish.setTextColor(mContext.getResources().getColor(R.color.myblue));
				}		
			}
		});

		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the path from the tag set during the bind, not from the captured url.
				String fileUrl = v.getTag().toString();
				Intent intent = new Intent(mContext, Activity_showBigImage.class);
				intent.putExtra("fileUrl", fileUrl);
				mContext.startActivity(intent);
			}

		});

		return convertView;
	}

	public class ViewHolder {
		ImageView imageView; //图片显示
		CheckBox checkBox; //图片选择框
	}

}
