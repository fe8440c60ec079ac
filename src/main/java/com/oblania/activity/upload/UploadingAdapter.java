/*
 * Lists the pending zip packages, each with a progress bar and a state button. A path's upload
 * starts on its own the first time getView binds it, and the button starts it again by hand. Both
 * routes post the file through doUpload with a Handler that moves the row between failed,
 * uploading and finished states. On success the handler copies the record from the pending table
 * to the success table and deletes the zip file. It then rebuilds the uploaded fragment's list and
 * removes the path from mList.
 */
package com.oblania.activity.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.adapter.UploadedAdapter;
import com.oblania.utils.DBHelper;
import com.oblania.utils.DataUtils;
import com.oblania.utils.FileUtil;
import com.oblania.utils.HttpPost;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadingAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList; //zip包的绝对路径集合
	private UploadLoadingFragmentCallBack mUploadLoadingFragmentCallBack;
	private Boolean isIDUpload;
	// 通过SharedPreferences来进行存储
	private SharedPreferences sharedPreferences;
	/**
	 * add returns false for a path already present, so rebinding a row does not restart its
	 * upload; paths stay here after success, so the same path added again will not start on its
	 * own.
	 */
	private Set<String> started = new HashSet<String>(); // 已开始上传的zip包，每个只自动上传一次
	
	public UploadingAdapter(Context context, List<String>list,
			UploadLoadingFragmentCallBack uploadLoadingFragmentCallBack,
			Boolean isIDUpload) {
		mContext = context;
		mList = list;
		mUploadLoadingFragmentCallBack = uploadLoadingFragmentCallBack;
		this.isIDUpload = isIDUpload;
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

	//进行上传动作
	public void doUpload(String needCompress, String zipString, Handler handler) {
		sharedPreferences = getSharedPreferencesUtils.getInstance(mContext);
		if (isIDUpload) {//在身份证影像上传
			Map<String, String> map = new HashMap<String, String>();
			map.put("systype", "0");
			map.put("token", sharedPreferences.getString("token", ""));
			map.put("account_id", sharedPreferences.getString("account_id", ""));
			map.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			map.put("account", sharedPreferences.getString("account", ""));
			map.put("cert", "Y");
			map.put("certtx", sharedPreferences.getString("idupload_suggestion", ""));
			map.put("needCompress", needCompress);
			
			File zipFile = new File(zipString);
			HttpPost.post("http://" + Pub.ip + ":" + Pub.port + "/ynt/uploadServlet", 
					map, zipFile, handler);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("systype", "0");
			map.put("token", sharedPreferences.getString("token", ""));
			map.put("account_id", sharedPreferences.getString("account_id", ""));
			map.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			map.put("account", sharedPreferences.getString("account", ""));
			map.put("needCompress", needCompress);
			
			File zipFile = new File(zipString);
			HttpPost.post("http://" + Pub.ip + ":" + Pub.port + "/ynt/uploadServlet", 
					map, zipFile, handler);
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_uploading, null);
			viewHolder = new ViewHolder();
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.uploadState = (Button) convertView.findViewById(R.id.upload_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final String zipString = mList.get(position);
		final ViewHolder holder ;
		holder = viewHolder;
		// The Handler is created in getView on the UI thread, so handleMessage may touch the row's
		// views.
		if (started.add(zipString)) doUpload("true", zipString, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// A failure resets the bar and re-enables the button as a retry.
				case Pub.UPLOAD_FAIL :
					holder.progressBar.setProgress(0);
					holder.uploadState.setText(R.string.reUpload);
					holder.uploadState.setEnabled(true);
					break;
				case Pub.IS_UPLOADING :
					// arg1 carries the current progress value.
					holder.progressBar.setProgress(msg.arg1);
					holder.uploadState.setText(R.string.isUpLoading);
					holder.uploadState.setEnabled(false);
					break;
				case Pub.UPLOAD_SUCCESS :
					holder.uploadState.setText(R.string.action_finish);
					holder.uploadState.setEnabled(false);

					// 取出原来数据库中的这行数据
					DBHelper dbHelper = DBHelper.getIntance(mContext);
					dbHelper.useDB();
					Date date = new Date();
					// The stored image bytes are read before the pending row is deleted, and the
					// file size before the file, since both are gone afterwards.
					byte[] data = dbHelper.getImageDataWithPathFromZipFail(zipString);
					// The success entry is named from the current time plus ".zip"; format4 and
					// format2 give the two other date-based values.
					dbHelper.zipsuccess_insert(
							Pub.format1.format(date)+".zip", 
							DataUtils.formatFromSize(new File(zipString).length()), 
							Pub.format4.format(date), 
							Pub.format2.format(date), 
							data,
							sharedPreferences.getString("account", ""));
					dbHelper.zipfail_deleteByPath(zipString);
					FileUtil.deleteFile(zipString);
					
					// 每插入一个数据项之后，都要再查询一遍，把改变映射到绑定的数据上去，同步到屏幕上
					mUploadLoadingFragmentCallBack.getActivity().fragment02.listData = dbHelper.getAllZipSuccess();
					mUploadLoadingFragmentCallBack.getActivity().fragment02.mAdapter = new UploadedAdapter(
							mUploadLoadingFragmentCallBack.getActivity(),mUploadLoadingFragmentCallBack.getActivity().fragment02.listData);
					mUploadLoadingFragmentCallBack.getActivity().fragment02.mListView
							.setAdapter(mUploadLoadingFragmentCallBack.getActivity().fragment02.mAdapter);
				
					// mList is the fragment's list, so removing the path and notifying drops the
					// row from both.
					mList.remove(zipString);
					UploadingAdapter.this.notifyDataSetChanged();
					Toast.makeText(mContext, R.string.isUploadSuccess, Toast.LENGTH_SHORT).show();
					dbHelper.close();
					break;
				}
			}
		});
		
		/*上传按钮的OnClickListener*/
		viewHolder.uploadState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedPreferences.getString("account_id", "");
				sharedPreferences.getString("corpname", "");
				// A manual retry is not checked against started, so each tap posts the file again.
				doUpload("true", zipString, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what) {
						case Pub.UPLOAD_FAIL :
							holder.progressBar.setProgress(0);
							holder.uploadState.setText(R.string.reUpload);
							holder.uploadState.setEnabled(true);
							break;
						case Pub.IS_UPLOADING :
							holder.progressBar.setProgress(msg.arg1);
							holder.uploadState.setText(R.string.isUpLoading);
							holder.uploadState.setEnabled(false);
							break;
						case Pub.UPLOAD_SUCCESS :
							holder.uploadState.setText(R.string.action_finish);
							holder.uploadState.setEnabled(false);

							// 取出原来数据库中的这行数据
							DBHelper dbHelper = DBHelper.getIntance(mContext);
							dbHelper.useDB();
							Date date = new Date();
							byte[] data = dbHelper.getImageDataWithPathFromZipFail(zipString);
							dbHelper.zipsuccess_insert(
									Pub.format1.format(date)+".zip", 
									DataUtils.formatFromSize(new File(zipString).length()), 
									Pub.format4.format(date), 
									Pub.format2.format(date), 
									data,
									sharedPreferences.getString("account", ""));
							dbHelper.zipfail_deleteByPath(zipString);
							FileUtil.deleteFile(zipString);
							
							// 每插入一个数据项之后，都要再查询一遍，把改变映射到绑定的数据上去，同步到屏幕上
							mUploadLoadingFragmentCallBack.getActivity().fragment02.listData = dbHelper.getAllZipSuccess();
							mUploadLoadingFragmentCallBack.getActivity().fragment02.mAdapter = new UploadedAdapter(
									mUploadLoadingFragmentCallBack.getActivity(),mUploadLoadingFragmentCallBack.getActivity().fragment02.listData);
							mUploadLoadingFragmentCallBack.getActivity().fragment02.mListView
									.setAdapter(mUploadLoadingFragmentCallBack.getActivity().fragment02.mAdapter);
							dbHelper.close();
							
							mList.remove(zipString);
							UploadingAdapter.this.notifyDataSetChanged();
							Toast.makeText(mContext, R.string.isUploadSuccess, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
			}
		});
		
		return convertView;
	}
	
	/**
	 * Cached views of a row, reused through the convertView tag.
	 */
	class ViewHolder {
		ProgressBar progressBar;
		Button uploadState;
	}
	
}
