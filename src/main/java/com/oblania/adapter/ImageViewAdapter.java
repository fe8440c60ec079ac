/*
 * Feeds a GridView of local image paths, where each cell is a square image one third of the screen
 * wide with a checkbox, and records which positions are checked in a map keyed by position. Images
 * come from NativeImageLoader: a bitmap returned at once is shown directly, otherwise a
 * placeholder is shown and the loader's callback later finds the cell by its path tag. Each
 * checkbox change updates the map, undoes any check beyond nine, and sets the finish button's
 * enabled state, label and color from the count. Tapping an image opens Activity_showBigImage with
 * that path.
 */
package com.oblania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.oblania.utils.NativeImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class ImageViewAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private Button btnfinish;
	private GridView mGridView;
	// The toast text and the "/9" in the button label are written out separately from this value.
	private static int MAXNum = 9;//最多可选择的图片张数
	// Keys are grid positions, not paths, so entries only stay meaningful while the list order is
	// fixed; unchecking stores false rather than removing the key.
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	// Shared by all cells and set whenever a cell is inflated, before that call's image load reads
	// it.
	private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象

	public ImageViewAdapter(Context _context, List<String> list,
			GridView mGridView, Button btnfinish) {
		this.list = list;
		this.context = _context;
		this.mGridView = mGridView;
		this.btnfinish = btnfinish;
	}

	public HashMap<Integer, Boolean> getSelectedMap() {
		return mSelectMap;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.item_allimages, null);

			holder.cBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);//每一个单元格的图片大小
			// 计算图片的宽度和高度
			int width = ((Activity) context)
					.getWindowManager().getDefaultDisplay().getWidth()
					/ 3;
			// ---如果要自定ImageView的宽度的话-------------------------
			ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
			para.width = width;
			para.height = width;
			mPoint.set(width, width);
			// -----自定义imagview的大小结束-----------------------------
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String item = list.get(position);
		// The async callback looks the cell up by this tag; a recycled cell that was retagged with
		// another path no longer matches, so a late bitmap is not put into it.
		holder.imageView.setTag(item);

		// 利用NativeImageLoader类加载本地图片
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(item,
				mPoint, new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});

		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			// The placeholder stays until the loader's callback supplies the bitmap.
			holder.imageView.setImageResource(R.drawable.empty_photo);
		}

		// The listener is replaced before setChecked below, so the state restored for a recycled
		// cell is written under this position and not the cell's previous one.
		holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btnView,
					boolean isChecked) {
				mSelectMap.put(position, isChecked);
				int seletedNum = getSelectedNum(mSelectMap);

				// Example: with nine checked, a tenth check counts 10; unchecking it re-enters
				// this listener with false, the entry is reset and the label shows 9.
				if (seletedNum > MAXNum) {
					btnView.setChecked(false);
					mSelectMap.put(position, false);
					seletedNum = MAXNum;
					Toast.makeText(context, "你最多只能选择9张图片", Toast.LENGTH_SHORT).show();
				}

				if (seletedNum == 0) {
					btnfinish.setEnabled(false);
					btnfinish
							.setText(context.getResources().getString(
									R.string.btntext_finish));
					btnfinish.setTextColor(context.getResources().getColor(
							R.color.mygray));
				} else {
					btnfinish.setEnabled(true);
					btnfinish.setText(context.getResources().getString(
							R.string.btntext_finish).replace("0", seletedNum + "/9"));
					btnfinish.setTextColor(context.getResources().getColor(
							R.color.myblue));
				}
			}
		});
		boolean isChecked = false;
		if (mSelectMap.containsKey(position)) {
			isChecked = mSelectMap.get(position);
		}
		holder.cBox.setChecked(isChecked);

		// 点击图片
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path set as tag when the cell was bound.
				String fileName = v.getTag().toString();// 将path传递给接收端show
				Intent intent = new Intent(context,
						Activity_showBigImage.class);
				intent.putExtra("fileName", fileName);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox cBox;
	}

	// 获取当前选择了几张图片
	private int getSelectedNum(HashMap<Integer, Boolean> mHashMap) {
		// Only true values count, so positions left as false after an uncheck are skipped; a null
		// map gives 0.
		int seletedNum = 0;
		if (mHashMap != null && mHashMap.entrySet() != null) {
			Iterator<Map.Entry<Integer, Boolean>> iter = mHashMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				Boolean value = entry.getValue();

				if (value) {
					seletedNum += 1;
				}
			}
			return seletedNum;
		}
		return seletedNum;
	}
	
	// Clears only the selections; the grid and finish button keep their state until they are
	// redrawn or the next checkbox change.
	public void clearCache(){
		mSelectMap.clear();
	}

}
